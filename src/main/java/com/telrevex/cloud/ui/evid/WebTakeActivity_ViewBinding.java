/*
 * Connects the fields of a WebTakeActivity for the address input, the change-notary row and the
 * hint text to views in its layout. It also routes clicks on the back, scan, submit and
 * change-notary views to the activity's onClick. The constructor looks everything up under one
 * root view and keeps the four clickable views. unbind uses them to remove the listeners, then
 * sets the activity's fields to null. A binding can be unbound once; a second call throws.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class WebTakeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only while the binding is active. unbind checks this field and then clears it.
     */
    private WebTakeActivity target;

    /**
     * This field and the three after it exist so that unbind can reach the views whose listeners
     * it must remove.
     */
    private View viewIvBack;

    private View viewIvScan;

    private View viewBtnSubmit;

    private View viewTvChangeNotary;

    @UiThread
    public WebTakeActivity_ViewBinding(WebTakeActivity target) {
        // The decor view is used as the root, so any view in the activity's window can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebTakeActivity_ViewBinding(final WebTakeActivity target, View source) {
        this.target = target;

        // Any missing id, or a view whose class does not match, makes the constructor throw. The
        // binding is therefore all or nothing.
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        target.layoutChangeNotary = Utils.findRequiredView(source, R.id.layout_change_notary, "field 'layoutChangeNotary'");
        target.tvNotaryNoSupport = Utils.findRequiredViewAsType(source, R.id.tv_notary_no_support, "field 'tvNotaryNoSupport'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        viewIvBack = view;
        // All four clickable views share one onClick method, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_scan, "method 'onClick'");
        viewIvScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
        viewBtnSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_notary, "method 'onClick'");
        viewTvChangeNotary = view;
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
        WebTakeActivity target = this.target;
        // The target is checked before anything else is cleared, so a repeated call changes
        // nothing before it throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etInput = null;
        target.layoutChangeNotary = null;
        target.tvNotaryNoSupport = null;

        // Without removing these listeners, the views would keep references to the activity
        // through the anonymous classes.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewIvScan.setOnClickListener(null);
        viewIvScan = null;
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
        viewTvChangeNotary.setOnClickListener(null);
        viewTvChangeNotary = null;
    }
}
