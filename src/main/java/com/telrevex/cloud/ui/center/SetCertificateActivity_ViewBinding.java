/*
 * Binds the check mark and tip views of a SetCertificateActivity layout to its fields. It also
 * wires three tappable views, the check row, the more link and the notary link, to the activity's
 * onClick through debouncing listeners. These three clickable views are kept only in this object,
 * so unbind can detach their listeners after clearing the two activity fields. unbind throws if it
 * is called twice.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SetCertificateActivity_ViewBinding implements Unbinder {
  private SetCertificateActivity target;

  private View layoutCheck;

  private View layoutMore;

  private View tvNotary;

  @UiThread
  public SetCertificateActivity_ViewBinding(SetCertificateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetCertificateActivity_ViewBinding(final SetCertificateActivity target, View source) {
    this.target = target;

    View view;
    target.mIvCheck = Utils.findRequiredView(source, R.id.iv_cert_check, "field 'mIvCheck'");
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    // Looked up only to attach the listener; the description names the method, so a missing id
    // reports which handler lacked its view.
    view = Utils.findRequiredView(source, R.id.layout_cert_check, "method 'onClick'");
    layoutCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cert_more, "method 'onClick'");
    layoutMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cert_notary, "method 'onClick'");
    tvNotary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetCertificateActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mIvCheck = null;
    target.mTvTips = null;

    // Removing the listeners drops their references to the activity, which these views would
    // otherwise keep reachable.
    layoutCheck.setOnClickListener(null);
    layoutCheck = null;
    layoutMore.setOnClickListener(null);
    layoutMore = null;
    tvNotary.setOnClickListener(null);
    tvNotary = null;
  }
}
