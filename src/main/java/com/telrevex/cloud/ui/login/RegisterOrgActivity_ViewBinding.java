/*
 * Links RegisterOrgActivity's annotated fields to views found by id under a root view, and routes
 * clicks on the register button, agreement text, code button, check icon and selector layout to
 * target.onClick. The constructor must run before the activity touches those fields; unbind clears
 * them and drops the click listeners, and a second unbind throws.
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

public class RegisterOrgActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used there as the already-cleared marker.
     */
    private RegisterOrgActivity target;
    /**
     * Views that received click listeners are kept here so unbind can remove them.
     */
    private View btnRegisterView;
    private View tvAgreementView;
    private View countdownView;
    private View ivCheckView;
    private View notaryLayoutView;

    @UiThread
    public RegisterOrgActivity_ViewBinding(com.telrevex.cloud.ui.login.RegisterOrgActivity target) {
        // Uses the window's decor view as the search root, so every id must be present in the
        // inflated layout.
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterOrgActivity target = this.target;
        // Guards against a double unbind, which would otherwise null fields that are already gone.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.etAccountName = null;
            target.etPassword = null;
            target.etPswConfirm = null;
            target.etEmail = null;
            target.etInvitedCode = null;
            target.tvNotary = null;
            target.btnRegister = null;
            target.tvAgreement = null;
            target.etEmailCode = null;
            target.countdownTextView = null;
            target.ivCheck = null;
            // Listeners are removed before the references are dropped so the views no longer call
            // into the activity.
            this.btnRegisterView.setOnClickListener(null);
            this.btnRegisterView = null;
            this.tvAgreementView.setOnClickListener(null);
            this.tvAgreementView = null;
            this.countdownView.setOnClickListener(null);
            this.countdownView = null;
            this.ivCheckView.setOnClickListener(null);
            this.ivCheckView = null;
            this.notaryLayoutView.setOnClickListener(null);
            this.notaryLayoutView = null;
        }
    }

    @UiThread
    public RegisterOrgActivity_ViewBinding(RegisterOrgActivity target, View source) {
        this.target = target;
        // Each lookup throws when the id is absent or the view has a different type, so a layout
        // mismatch fails here rather than later.
        target.etAccountName = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccountName'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.et_password_confirm, "field 'etPswConfirm'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
        target.etInvitedCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etInvitedCode'", EditText.class);
        target.tvNotary = Utils.findRequiredViewAsType(source, R.id.tv_notary, "field 'tvNotary'", TextView.class);
        // One lookup serves both the field and the listener: the view is cast for btnRegister and
        // kept for unbind.
        View view = Utils.findRequiredView(source, R.id.button_register, "field 'btnRegister' and method 'onClick'");
        target.btnRegister = Utils.castView(view, R.id.button_register, "field 'btnRegister'", Button.class);
        this.btnRegisterView = view;
        // Debouncing drops a rapid second tap, adding to onClick's own disabling of the button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view_agreement, "field 'tvAgreement' and method 'onClick'");
        target.tvAgreement = Utils.castView(view, R.id.text_view_agreement, "field 'tvAgreement'", TextView.class);
        this.tvAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.etEmailCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etEmailCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.countdown_tv_code, "field 'countdownTextView' and method 'onClick'");
        target.countdownTextView = Utils.castView(view, R.id.countdown_tv_code, "field 'countdownTextView'", CountdownTextView.class);
        this.countdownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onClick'");
        // The field is a plain View, so no cast is needed.
        target.ivCheck = view;
        this.ivCheckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // layout_notary has no field; the view is kept only so unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.layout_notary, "method 'onClick'");
        this.notaryLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
