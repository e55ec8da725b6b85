/*
 * Connects the views of the RegisterPersonActivity layout to the activity's fields, routes clicks
 * on five of them to its onClick(View), and undoes both in unbind. The constructor looks up each
 * required id in the source tree and casts it to the field's type. It keeps the clickable views in
 * private fields so unbind can detach their listeners later. unbind may run only once; a second
 * call throws.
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

public class RegisterPersonActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value is how a repeated unbind is
   * detected.
   */
  private RegisterPersonActivity target;

  /**
   * Clickable views are held here as well as in the target's fields, so their listeners can still
   * be removed after those fields are nulled.
   */
  private View viewAgreement;

  private View viewGetCode;

  private View viewRegister;

  private View viewCheck;

  private View viewNotarySelect;

  @UiThread
  public RegisterPersonActivity_ViewBinding(RegisterPersonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterPersonActivity_ViewBinding(final RegisterPersonActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.text_view_agreement, "field 'tvAgreement' and method 'onClick'");
    target.tvAgreement = Utils.castView(view, R.id.text_view_agreement, "field 'tvAgreement'", TextView.class);
    viewAgreement = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five clickable views share this single onClick, which has to tell them apart by v's
        // id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_notary_select, "field 'tvNotarySelect' and method 'onClick'");
    target.tvNotarySelect = Utils.castView(view, R.id.text_view_notary_select, "field 'tvNotarySelect'", TextView.class);
    viewNotarySelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These inputs get no listener, so unbind only nulls their fields.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_phone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_view_check_code, "field 'etCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password2, "field 'etConfirmPassword'", EditText.class);
    target.etInvitedCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etInvitedCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_get_check_code, "field 'btnCode' and method 'onClick'");
    // The view under the get-code id must be a CountdownTextView; any other type fails here with
    // an exception naming btnCode.
    target.btnCode = Utils.castView(view, R.id.button_get_check_code, "field 'btnCode'", CountdownTextView.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.button_register, "field 'btnRegister'", Button.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onClick'");
    // ivCheck is stored as a plain View without a cast, so any view type works for this id.
    target.ivCheck = view;
    viewCheck = view;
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
    RegisterPersonActivity target = this.target;
    // Guards against a double unbind, because target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAgreement = null;
    target.tvNotarySelect = null;
    target.etPhone = null;
    target.etCode = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.etInvitedCode = null;
    target.btnCode = null;
    target.btnRegister = null;
    target.imageCodeView = null;
    target.ivCheck = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewNotarySelect.setOnClickListener(null);
    viewNotarySelect = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewCheck.setOnClickListener(null);
    viewCheck = null;
  }
}
