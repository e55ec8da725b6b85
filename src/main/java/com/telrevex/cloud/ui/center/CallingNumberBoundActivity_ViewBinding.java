/*
 * Binds CallingNumberBoundActivity's two input fields and two buttons to their layout ids. Clicks
 * on either button go to the activity's onClick, which tells them apart by view id. Unbind sets
 * the fields to null and removes both click listeners.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class CallingNumberBoundActivity_ViewBinding implements Unbinder {
  private CallingNumberBoundActivity target;

  /**
   * The two button views are kept apart from target's fields, so unbind can still remove their
   * listeners after target is set to null.
   */
  private View btnCodeSendView;

  private View btnView;

  @UiThread
  public CallingNumberBoundActivity_ViewBinding(CallingNumberBoundActivity target) {
    // With no source given, the window's decor view is the lookup root, so the content view must
    // be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallingNumberBoundActivity_ViewBinding(final CallingNumberBoundActivity target,
      View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    View view;
    // findRequiredView fails with the given description if the layout lacks this id; castView then
    // checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btnSendCode, "field 'btnCodeSend' and method 'onClick'");
    target.btnCodeSend = Utils.castView(view, R.id.btnSendCode, "field 'btnCodeSend'", Button.class);
    btnCodeSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    btnView = view;
    // Each button gets its own DebouncingOnClickListener, which filters rapid repeat taps before
    // they reach onClick.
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
    CallingNumberBoundActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.etCode = null;
    target.btnCodeSend = null;
    target.btn = null;

    btnCodeSendView.setOnClickListener(null);
    btnCodeSendView = null;
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
