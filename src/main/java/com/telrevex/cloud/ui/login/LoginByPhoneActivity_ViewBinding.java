/*
 * Binds LoginByPhoneActivity's seven views into its fields and routes clicks from four of them
 * (the code countdown, the login button, the agreement text and the check icon) to its onClick
 * method through debounced listeners. The constructor must run on the UI thread after the layout
 * exists. unbind nulls the seven fields and removes the four listeners, and it throws if called a
 * second time.
 */
package com.telrevex.cloud.ui.login;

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
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class LoginByPhoneActivity_ViewBinding implements Unbinder {
  private LoginByPhoneActivity target;

  /**
   * These four references exist only so unbind can remove the click listeners.
   */
  private View viewCountdown;

  private View viewLogin;

  private View viewAgreement;

  private View viewCheck;

  @UiThread
  public LoginByPhoneActivity_ViewBinding(LoginByPhoneActivity target) {
    // Resolves every id against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByPhoneActivity_ViewBinding(final LoginByPhoneActivity target, View source) {
    this.target = target;

    View view;
    // The two input fields are bound by type and have no click handling.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_phone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_text_check_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.countdown_phone_code, "field 'btnCode' and method 'onClick'");
    // castView checks that the view is a CountdownTextView and fails with the description
    // otherwise.
    target.btnCode = Utils.castView(view, R.id.countdown_phone_code, "field 'btnCode'", CountdownTextView.class);
    viewCountdown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.login, "field 'btnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound without a listener; the activity calls it directly for the image-code key and answer.
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    view = Utils.findRequiredView(source, R.id.text_view_agreement, "field 'tvAgreement' and method 'onClick'");
    target.tvAgreement = Utils.castView(view, R.id.text_view_agreement, "field 'tvAgreement'", TextView.class);
    viewAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onClick'");
    target.ivCheck = view;
    viewCheck = view;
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
    LoginByPhoneActivity target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etCode = null;
    target.btnCode = null;
    target.btnLogin = null;
    target.imageCodeView = null;
    target.tvAgreement = null;
    target.ivCheck = null;

    // Each listener captures the activity, so removing them stops the views from keeping it
    // reachable.
    viewCountdown.setOnClickListener(null);
    viewCountdown = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewCheck.setOnClickListener(null);
    viewCheck = null;
  }
}
