/*
 * Connects SubAccountAddActivity's bound fields to views found by id, and sends clicks on the
 * delete-state icon and the save button to its onClick. unbind clears those fields and listeners
 * and may be called only once.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SubAccountAddActivity_ViewBinding implements Unbinder {
    private SubAccountAddActivity target;

    private View deleteStateView;
    private View saveButtonView;

    @UiThread
    public SubAccountAddActivity_ViewBinding(SubAccountAddActivity target) {
        // Uses the window's decor view as the root when searching for ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SubAccountAddActivity_ViewBinding(final SubAccountAddActivity target, View source) {
        this.target = target;

        View view;
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
        target.tvPrimaryAccount = Utils.findRequiredViewAsType(source, R.id.tvPrimaryAccount, "field 'tvPrimaryAccount'", TextView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
        // Finds the view first and then casts it, so the same reference can both fill the field
        // and receive the click listener.
        view = Utils.findRequiredView(source, R.id.ivDeleteState, "field 'ivDeleteState' and method 'onClick'");
        target.ivDeleteState = Utils.castView(view, R.id.ivDeleteState, "field 'ivDeleteState'", ImageView.class);
        // Kept so unbind can remove the listener after the activity field has been cleared.
        deleteStateView = view;
        // The debouncing listener drops taps that come too close together before they reach
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
        target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
        saveButtonView = view;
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
        SubAccountAddActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etAccount = null;
        target.tvPrimaryAccount = null;
        target.etName = null;
        target.etNum = null;
        target.ivDeleteState = null;
        target.btnSave = null;

        // Removing the listeners stops them from holding the activity through the closures that
        // capture target.
        deleteStateView.setOnClickListener(null);
        deleteStateView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
    }
}
