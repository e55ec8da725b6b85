/*
 * Attaches ForgetPswOrgActivity's annotated fields to views in its layout and routes taps on the
 * send-code and finish buttons to its onClick. The one-argument constructor searches the
 * activity's window decor view, so the layout must be set first. unbind nulls every bound field,
 * removes both listeners, and throws if it is called a second time.
 */
package com.telrevex.cloud.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class ForgetPswOrgActivity_ViewBinding implements Unbinder {
    private ForgetPswOrgActivity target;

    /**
     * Kept only so that unbind can remove the listeners from these two clickable views.
     */
    private View view2131297283;
    private View view2131296429;

    @UiThread
    public ForgetPswOrgActivity_ViewBinding(ForgetPswOrgActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPswOrgActivity_ViewBinding(final ForgetPswOrgActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has the wrong type,
        // and the quoted text names the field in that error.
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_org, "field 'etAccount'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etCode'", EditText.class);
        target.etNewPsw = Utils.findRequiredViewAsType(source, R.id.edit_text_psw, "field 'etNewPsw'", EditText.class);
        target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.edit_text_confirm_psw, "field 'etPswConfirm'", EditText.class);
        // findRequiredView is used here so that the same view can both fill btnSendCode and
        // receive the click listener.
        view = Utils.findRequiredView(source, R.id.tv_countdown, "field 'btnSendCode' and method 'onClick'");
        target.btnSendCode = Utils.castView(view, R.id.tv_countdown, "field 'btnSendCode'", CountdownTextView.class);
        view2131297283 = view;
        // DebouncingOnClickListener drops rapid repeat taps before forwarding the click to
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_finish, "field 'btnForgetPsw' and method 'onClick'");
        target.btnForgetPsw = Utils.castView(view, R.id.button_finish, "field 'btnForgetPsw'", Button.class);
        view2131296429 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ForgetPswOrgActivity target = this.target;
        // target is cleared before the fields, so any later call to unbind fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAccount = null;
        target.etPhone = null;
        target.etCode = null;
        target.etNewPsw = null;
        target.etPswConfirm = null;
        target.btnSendCode = null;
        target.btnForgetPsw = null;
        target.imageCodeView = null;

        // Removing the listeners drops their references to the activity once the bindings are
        // released.
        view2131297283.setOnClickListener(null);
        view2131297283 = null;
        view2131296429.setOnClickListener(null);
        view2131296429 = null;
    }
}
