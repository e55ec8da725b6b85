/*
 * Binds OrderManageActivity's annotated fields to views found in a source view and forwards widget
 * events to its handlers until unbind is called. The three tab buttons forward check changes to
 * onCheckChange, and the two apply buttons forward clicks to onClick. The views that carry
 * listeners are also kept here, so unbind can detach those listeners after the activity's fields
 * are cleared.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SearchLayout;

public class OrderManageActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind call is detected.
     */
    private OrderManageActivity target;

    private View btnGzsView;
    private View btnBgzsView;
    private View btnBghView;
    private View btnApplyEvidView;
    private View btnApplyOnlineView;

    /**
     * Searches the whole window from its decor view, so the activity's layout must already be set.
     */
    @UiThread
    public OrderManageActivity_ViewBinding(OrderManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderManageActivity_ViewBinding(final OrderManageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is absent, and castView
        // fails when the view is not the field's type, so a layout mismatch stops binding at once.
        view = Utils.findRequiredView(source, R.id.btn_gzs, "field 'btnGzs' and method 'onCheckChange'");
        target.btnGzs = Utils.castView(view, R.id.btn_gzs, "field 'btnGzs'", RadioButton.class);
        btnGzsView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChange(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bgzs, "field 'btnBgzs' and method 'onCheckChange'");
        target.btnBgzs = Utils.castView(view, R.id.btn_bgzs, "field 'btnBgzs'", RadioButton.class);
        btnBgzsView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChange(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bgh, "field 'btnBgh' and method 'onCheckChange'");
        target.btnBgh = Utils.castView(view, R.id.btn_bgh, "field 'btnBgh'", RadioButton.class);
        btnBghView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChange(buttonView, isChecked);
            }
        });
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchLayout'", SearchLayout.class);
        view = Utils.findRequiredView(source, R.id.apply_evid, "field 'btnApplyEvid' and method 'onClick'");
        target.btnApplyEvid = Utils.castView(view, R.id.apply_evid, "field 'btnApplyEvid'", RadioButton.class);
        btnApplyEvidView = view;
        // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
        // run its re-enable step, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.apply_online, "field 'btnApplyOnline' and method 'onClick'");
        target.btnApplyOnline = Utils.castView(view, R.id.apply_online, "field 'btnApplyOnline'", RadioButton.class);
        btnApplyOnlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutNotaryPaper = Utils.findRequiredView(source, R.id.notary_paper_layout, "field 'layoutNotaryPaper'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the nulling below still reaches
        // the activity.
        OrderManageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnGzs = null;
        target.btnBgzs = null;
        target.btnBgh = null;
        target.mSearchLayout = null;
        target.btnApplyEvid = null;
        target.btnApplyOnline = null;
        target.layoutNotaryPaper = null;

        ((CompoundButton) btnGzsView).setOnCheckedChangeListener(null);
        btnGzsView = null;
        ((CompoundButton) btnBgzsView).setOnCheckedChangeListener(null);
        btnBgzsView = null;
        ((CompoundButton) btnBghView).setOnCheckedChangeListener(null);
        btnBghView = null;
        btnApplyEvidView.setOnClickListener(null);
        btnApplyEvidView = null;
        btnApplyOnlineView.setOnClickListener(null);
        btnApplyOnlineView = null;
    }
}
