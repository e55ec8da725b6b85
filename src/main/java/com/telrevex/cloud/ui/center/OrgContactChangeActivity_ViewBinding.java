/*
 * Binds OrgContactChangeActivity's annotated fields to views in a source view and routes clicks on
 * the save and code buttons to its onClick; unbind undoes both.
 */
package com.telrevex.cloud.ui.center;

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

public class OrgContactChangeActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind.
     */
    private OrgContactChangeActivity target;

    private View btnCodeView;
    private View btnSaveView;

    @UiThread
    public OrgContactChangeActivity_ViewBinding(OrgContactChangeActivity target) {
        // Binds against the window's decor view, so the activity's layout must be set before this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrgContactChangeActivity_ViewBinding(final OrgContactChangeActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType fails with the field's description if the id is missing or
        // the view has another type.
        target.tvAccountTips = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccountTips'", TextView.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.edit_view_password, "field 'etPassword'", EditText.class);
        target.etContact = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'etContact'", EditText.class);
        target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
        target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.countdown_phone_code, "field 'btnCode' and method 'onClick'");
        target.btnCode = Utils.castView(view, R.id.countdown_phone_code, "field 'btnCode'", CountdownTextView.class);
        btnCodeView = view;
        // Both buttons share one onClick, which switches on the view id. DebouncingOnClickListener
        // ignores clicks that arrive before the previous one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
        target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes a second unbind throw instead of touching the activity
        // again.
        OrgContactChangeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAccountTips = null;
        target.etPassword = null;
        target.etContact = null;
        target.etNum = null;
        target.etPhoneCode = null;
        target.btnCode = null;
        target.btnSave = null;
        target.imageCodeView = null;

        // The two click views are kept in this class so their listeners can be removed after the
        // activity's fields are nulled.
        btnCodeView.setOnClickListener(null);
        btnCodeView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
    }
}
