/*
 * Binds the login screen's views into a LoginActivity's fields and sends clicks from seven of them
 * to its single onClick method, using ButterKnife's helpers. The constructor looks up each view by
 * resource id under a source view, which defaults to the window's decor view. It stores each view
 * on the target and keeps a private copy of each clickable view. unbind later clears the target's
 * fields and removes those listeners. The binding must be built on the UI thread after the layout
 * is inflated, and unbind may succeed only once.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private LoginActivity target;

  /**
   * Each view* field keeps one clickable view so unbind can still remove its listener after the
   * matching activity field has been nulled.
   */
  private View viewPerson;

  private View viewBusiness;

  private View viewLogin;

  private View viewCodeMsg;

  private View viewForget;

  private View viewAgreement;

  private View viewCheck;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the decor view, so every id is resolved against the whole window; the content
    // view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception whose message includes this description when the id
    // is absent, so a layout missing the view breaks binding at once.
    view = Utils.findRequiredView(source, R.id.layout_person, "field 'mBtnPerson' and method 'onClick'");
    target.mBtnPerson = view;
    viewPerson = view;
    // The debouncing listener drops a click that arrives while a previous one is still being
    // dispatched, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_business, "field 'mBtnBusiness' and method 'onClick'");
    target.mBtnBusiness = view;
    viewBusiness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two text fields are bound by type only and get no click listener.
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'mEtAccount'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_pwd, "field 'mEtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_login, "field 'mBtnLogin' and method 'onClick'");
    // castView also checks that the view is a Button and fails with the description otherwise; the
    // uncast view is what gets the listener.
    target.mBtnLogin = Utils.castView(view, R.id.button_login, "field 'mBtnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_msg_check_login, "field 'mCodeView' and method 'onClick'");
    target.mCodeView = view;
    viewCodeMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_forget_pwd, "field 'mForgetView' and method 'onClick'");
    target.mForgetView = view;
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    LoginActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a later call hits the check above even if this call stops
    // partway.
    this.target = null;

    target.mBtnPerson = null;
    target.mBtnBusiness = null;
    target.mEtAccount = null;
    target.mEtPassword = null;
    target.mBtnLogin = null;
    target.mCodeView = null;
    target.mForgetView = null;
    target.tvAgreement = null;
    target.ivCheck = null;

    // Each listener captures target, so leaving one attached would keep the activity reachable
    // from its views.
    viewPerson.setOnClickListener(null);
    viewPerson = null;
    viewBusiness.setOnClickListener(null);
    viewBusiness = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewCodeMsg.setOnClickListener(null);
    viewCodeMsg = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewCheck.setOnClickListener(null);
    viewCheck = null;
  }
}
