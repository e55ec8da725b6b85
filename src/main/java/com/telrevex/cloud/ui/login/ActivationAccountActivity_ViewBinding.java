/*
 * Attaches ActivationAccountActivity's annotated fields to views in its layout and routes taps on
 * the SMS-code and activate buttons to its onClick. The one-argument constructor searches the
 * activity's window decor view. unbind clears every field and removes both listeners, and it can
 * succeed only once.
 */
package com.telrevex.cloud.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class ActivationAccountActivity_ViewBinding implements Unbinder {
    private ActivationAccountActivity target;

    /**
     * These two clickable views are kept so that unbind can remove their listeners after the
     * activity's fields are nulled.
     */
    private View view2131296485;
    private View view2131296425;

    @UiThread
    public ActivationAccountActivity_ViewBinding(ActivationAccountActivity target) {
        // Searches from the decor view, so the activity's layout must already be set when binding
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivationAccountActivity_ViewBinding(final ActivationAccountActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, and the quoted text names the field in that error.
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.text_view_hint, "field 'tvHint'", TextView.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etCode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.countdown_phone_code, "field 'btnCode' and method 'onClick'");
        target.btnCode = Utils.castView(view, R.id.countdown_phone_code, "field 'btnCode'", CountdownTextView.class);
        view2131296485 = view;
        // DebouncingOnClickListener drops rapid repeat taps before forwarding the click to
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etPswNew = Utils.findRequiredViewAsType(source, R.id.edit_text_psw_new, "field 'etPswNew'", TextView.class);
        target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.edit_text_psw_confirm, "field 'etPswConfirm'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_activate, "field 'btnActivate' and method 'onClick'");
        target.btnActivate = Utils.castView(view, R.id.button_activate, "field 'btnActivate'", Button.class);
        view2131296425 = view;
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
        ActivationAccountActivity target = this.target;
        // A second unbind throws here instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHint = null;
        target.etCode = null;
        target.btnCode = null;
        target.etPswNew = null;
        target.etPswConfirm = null;
        target.btnActivate = null;
        target.imageCodeView = null;

        // Removing the listener drops its reference to the activity, which could otherwise outlive
        // the screen through the view.
        view2131296485.setOnClickListener(null);
        view2131296485 = null;
        view2131296425.setOnClickListener(null);
        view2131296425 = null;
    }
}
