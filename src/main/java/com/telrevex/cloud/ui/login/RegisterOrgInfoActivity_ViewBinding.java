/*
 * Connects RegisterOrgInfoActivity's @BindView fields and @OnClick handler to views found under a
 * source view, and undoes that in unbind. The constructor looks up each required view by id, casts
 * it to the field's type and assigns it. The phone-code and complete-register views also get a
 * debouncing listener that forwards to target.onClick. Those two views are kept in fields so
 * unbind can remove their listeners, and unbind may run only once.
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

public class RegisterOrgInfoActivity_ViewBinding implements Unbinder {
  private RegisterOrgInfoActivity target;

  private View viewPhoneCode;

  private View viewCompleteRegister;

  @UiThread
  public RegisterOrgInfoActivity_ViewBinding(RegisterOrgInfoActivity target) {
    // Uses the activity window's decor view as the root, so each id is looked up across the whole
    // window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterOrgInfoActivity_ViewBinding(final RegisterOrgInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, quoting the field description, when the id is missing or the
    // view has another type, so the layout and the fields must match.
    target.tvOrgInfoTips = Utils.findRequiredViewAsType(source, R.id.text_view_info, "field 'tvOrgInfoTips'", TextView.class);
    target.tvOrgNameTips = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgNameTips'", TextView.class);
    target.tvOrgContactTips = Utils.findRequiredViewAsType(source, R.id.text_view_contact, "field 'tvOrgContactTips'", TextView.class);
    target.etOrgName = Utils.findRequiredViewAsType(source, R.id.et_org_name, "field 'etOrgName'", EditText.class);
    target.etOrgNum = Utils.findRequiredViewAsType(source, R.id.edit_text_org_num, "field 'etOrgNum'", EditText.class);
    target.etContactName = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'etContactName'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.countdown_tv_phone_code, "field 'tvGetPhoneCode' and method 'onClick'");
    target.tvGetPhoneCode = Utils.castView(view, R.id.countdown_tv_phone_code, "field 'tvGetPhoneCode'", CountdownTextView.class);
    viewPhoneCode = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling onClick, which helps
    // keep a double tap from sending two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.text_view_email, "field 'tvEmail'", TextView.class);
    target.etEmailCode = Utils.findRequiredViewAsType(source, R.id.et_email_code, "field 'etEmailCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_complete_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.button_complete_register, "field 'btnRegister'", Button.class);
    viewCompleteRegister = view;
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
    RegisterOrgInfoActivity target = this.target;
    // A second unbind call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrgInfoTips = null;
    target.tvOrgNameTips = null;
    target.tvOrgContactTips = null;
    target.etOrgName = null;
    target.etOrgNum = null;
    target.etContactName = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.tvGetPhoneCode = null;
    target.tvEmail = null;
    target.etEmailCode = null;
    target.btnRegister = null;

    // The listeners are removed so these views no longer point back to the activity through the
    // anonymous listener.
    viewPhoneCode.setOnClickListener(null);
    viewPhoneCode = null;
    viewCompleteRegister.setOnClickListener(null);
    viewCompleteRegister = null;
  }
}
