/*
 * Binds the views of InvitedAttendActivity's invite-code screen into its fields, and sends clicks
 * on the confirm button and the no_parter_tips view to its onClick. The constructor looks up each
 * required view in the source tree. It keeps the two clickable views so that unbind can detach
 * their listeners later. unbind clears the activity's fields once and throws if it is called
 * again.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class InvitedAttendActivity_ViewBinding implements Unbinder {
  private InvitedAttendActivity target;

  private View sureView;
  private View tipsView;

  @UiThread
  public InvitedAttendActivity_ViewBinding(InvitedAttendActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitedAttendActivity_ViewBinding(final InvitedAttendActivity target, View source) {
    this.target = target;

    View view;
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_invited_code, "field 'etCode'", EditText.class);
    target.tvErrorTips = Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'tvErrorTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_sure, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.button_sure, "field 'btnSure'", Button.class);
    sureView = view;
    // The listener is debounced, so rapid repeated taps do not each reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_parter_tips, "field 'noPartView' and method 'onClick'");
    target.noPartView = Utils.castView(view, R.id.no_parter_tips, "field 'noPartView'", TextView.class);
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitedAttendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail with the exception above rather than run
    // the cleanup twice.
    this.target = null;

    target.etCode = null;
    target.tvErrorTips = null;
    target.btnSure = null;
    target.noPartView = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // classes.
    sureView.setOnClickListener(null);
    sureView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
  }
}
