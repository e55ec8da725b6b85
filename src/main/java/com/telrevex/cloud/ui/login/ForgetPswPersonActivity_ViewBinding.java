/*
 * Connects ForgetPswPersonActivity's annotated fields to views in its layout and routes clicks on
 * its two buttons to onClick, then undoes all of it in unbind. Construction must happen after the
 * content view exists, because lookups fail for missing views. unbind clears the activity's fields
 * and both listeners and may be called only once.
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

public class ForgetPswPersonActivity_ViewBinding implements Unbinder {
    private ForgetPswPersonActivity target;

    private View btnCodeView;
    private View btnFinishView;

    @UiThread
    public ForgetPswPersonActivity_ViewBinding(ForgetPswPersonActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPswPersonActivity_ViewBinding(final ForgetPswPersonActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is absent or the view is of another type; the quoted
        // text names the field in that error.
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
        target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.button_get_check_code, "field 'btnCode' and method 'onClick'");
        target.btnCode = Utils.castView(view, R.id.button_get_check_code, "field 'btnCode'", CountdownTextView.class);
        // Kept so unbind can detach the listener after the activity's own field has been cleared.
        btnCodeView = view;
        // Debouncing drops a click that follows another too closely, on top of the activity
        // disabling the button during requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_finish, "field 'btnFinish' and method 'onClick'");
        target.btnFinish = Utils.castView(view, R.id.button_finish, "field 'btnFinish'", Button.class);
        btnFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ForgetPswPersonActivity target = this.target;
        // A second unbind call fails here instead of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPhone = null;
        target.etPhoneCode = null;
        target.btnCode = null;
        target.btnFinish = null;
        target.imageCodeView = null;

        btnCodeView.setOnClickListener(null);
        btnCodeView = null;
        btnFinishView.setOnClickListener(null);
        btnFinishView = null;
    }
}
