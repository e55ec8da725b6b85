/*
 * Connects EvidLetterStatusActivity's annotated fields and its onClick handler to the views in its
 * layout. The constructor looks up every required view by id, casts it to the field's type and
 * assigns it. For the three clickable views it also attaches a listener that forwards to
 * target.onClick, and unbind later undoes all of this. A missing view or a view of the wrong type
 * fails at binding time with a message naming the field, rather than surfacing later as a null
 * field.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.ScaleImageView;

public class EvidLetterStatusActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private EvidLetterStatusActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners after the activity's
   * fields are nulled.
   */
  private View viewTvShowVoucher;

  private View viewBtnRetry;

  private View viewBtnContinue;

  @UiThread
  public EvidLetterStatusActivity_ViewBinding(EvidLetterStatusActivity target) {
    // When only the activity is given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidLetterStatusActivity_ViewBinding(final EvidLetterStatusActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvStatusTips = Utils.findRequiredViewAsType(source, R.id.tvStatusTips, "field 'tvStatusTips'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvOrderInfo = Utils.findRequiredViewAsType(source, R.id.tvOrderInfo, "field 'tvOrderInfo'", TextView.class);
    // Looked up as a plain View first, so the same reference serves both the field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.tvShowVoucher, "field 'tvShowVoucher' and method 'onClick'");
    target.tvShowVoucher = Utils.castView(view, R.id.tvShowVoucher, "field 'tvShowVoucher'", TextView.class);
    viewTvShowVoucher = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before forwarding to onClick, so a
    // fast double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvRefuseContent = Utils.findRequiredViewAsType(source, R.id.tvRefuseContent, "field 'tvRefuseContent'", TextView.class);
    target.tvLetterTips = Utils.findRequiredViewAsType(source, R.id.tvLetterTips, "field 'tvLetterTips'", TextView.class);
    target.ivLetterStatus = Utils.findRequiredViewAsType(source, R.id.ivLetterStatus, "field 'ivLetterStatus'", ImageView.class);
    target.ivLetter = Utils.findRequiredViewAsType(source, R.id.ivLetter, "field 'ivLetter'", ScaleImageView.class);
    view = Utils.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btnRetry, "field 'btnRetry'", Button.class);
    viewBtnRetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onClick'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", Button.class);
    viewBtnContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layout containers are bound as plain Views because the activity only changes their
    // visibility.
    target.layoutRefuse = Utils.findRequiredView(source, R.id.layoutRefuse, "field 'layoutRefuse'");
    target.layoutWaiting = Utils.findRequiredView(source, R.id.layoutWaiting, "field 'layoutWaiting'");
    target.layoutPass = Utils.findRequiredView(source, R.id.layoutPass, "field 'layoutPass'");
    target.layoutStatus = Utils.findRequiredView(source, R.id.layoutStatus, "field 'layoutStatus'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidLetterStatusActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStatusTips = null;
    target.tvAddress = null;
    target.tvOrderInfo = null;
    target.tvShowVoucher = null;
    target.tvRefuseContent = null;
    target.tvLetterTips = null;
    target.ivLetterStatus = null;
    target.ivLetter = null;
    target.btnRetry = null;
    target.btnContinue = null;
    target.layoutRefuse = null;
    target.layoutWaiting = null;
    target.layoutPass = null;
    target.layoutStatus = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer keep it reachable.
    viewTvShowVoucher.setOnClickListener(null);
    viewTvShowVoucher = null;
    viewBtnRetry.setOnClickListener(null);
    viewBtnRetry = null;
    viewBtnContinue.setOnClickListener(null);
    viewBtnContinue = null;
  }
}
