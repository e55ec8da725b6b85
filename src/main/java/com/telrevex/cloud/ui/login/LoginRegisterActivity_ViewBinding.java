/*
 * Binds the register overlay to mLayout and gives five views debounced listeners that all call the
 * activity's onClick; only the overlay is also stored as a field. The constructor must run on the
 * UI thread after the layout exists. unbind clears mLayout and removes all five listeners, and it
 * throws if called twice.
 */
package com.telrevex.cloud.ui.login;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class LoginRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated call is detected.
   */
  private LoginRegisterActivity target;

  private View viewRegisterLayout;

  private View viewLogin;

  private View viewRegister;

  private View viewPerson;

  private View viewOrganization;

  @UiThread
  public LoginRegisterActivity_ViewBinding(LoginRegisterActivity target) {
    // Searches the whole window's decor view for each id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
    this.target = target;

    View view;
    // The overlay gets both a field and a listener; the listener lets a tap on it dismiss it.
    view = Utils.findRequiredView(source, R.id.register_layout, "field 'mLayout' and method 'onClick'");
    target.mLayout = view;
    viewRegisterLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The description names only the method because this view is looked up just to attach a
    // listener and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register, "method 'onClick'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_register_person, "method 'onClick'");
    viewPerson = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_register_organization, "method 'onClick'");
    viewOrganization = view;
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
    LoginRegisterActivity target = this.target;
    // A second unbind throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;

    // All five listeners capture the activity, so each one is removed before its reference is
    // dropped.
    viewRegisterLayout.setOnClickListener(null);
    viewRegisterLayout = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewPerson.setOnClickListener(null);
    viewPerson = null;
    viewOrganization.setOnClickListener(null);
    viewOrganization = null;
  }
}
