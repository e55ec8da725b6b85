/*
 * Butter Knife binding for OptionFeedbackActivity. It fills etOption and btnSubmit and sends
 * submit clicks to target.onClick through a debouncing listener. unbind nulls both fields and
 * removes the listener, and throws on a second call.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class OptionFeedbackActivity_ViewBinding implements Unbinder {
    private OptionFeedbackActivity target;

    private View submitView;

    @UiThread
    public OptionFeedbackActivity_ViewBinding(OptionFeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OptionFeedbackActivity_ViewBinding(final OptionFeedbackActivity target, View source) {
        this.target = target;

        target.etOption = Utils.findRequiredViewAsType(source, R.id.et_option, "field 'etOption'", EditText.class);
        // button_submit is both a field and a click target, so it is found once and then cast to
        // Button.
        View submitView = Utils.findRequiredView(source, R.id.button_submit, "field 'btnSubmit' and method 'onClick'");
        target.btnSubmit = Utils.castView(submitView, R.id.button_submit, "field 'btnSubmit'", Button.class);
        this.submitView = submitView;
        // Debouncing drops a rapid second tap, so one burst of taps reaches onClick only once.
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OptionFeedbackActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOption = null;
        target.btnSubmit = null;

        // The listener is removed so the button no longer refers to the activity.
        this.submitView.setOnClickListener(null);
        this.submitView = null;
    }
}
