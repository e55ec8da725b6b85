/*
 * Connects EvidWaitApplyActivity's view fields to views in its layout and routes taps on the
 * select-all, batch and remove buttons to the activity's onClick. The one-argument constructor
 * looks views up in the activity window's decor view. Every listed view is required: a missing id
 * makes the lookup throw, with the field name in the message. unbind undoes all of it and may run
 * only once.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EvidFilterView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidWaitApplyActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as already cleared.
     */
    private EvidWaitApplyActivity target;

    /**
     * Kept only so unbind can detach their click listeners.
     */
    private View selectAllView;
    private View batchView;
    private View waitApplyView;

    @UiThread
    public EvidWaitApplyActivity_ViewBinding(EvidWaitApplyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidWaitApplyActivity_ViewBinding(EvidWaitApplyActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        View view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAll' and method 'onClick'");
        target.mSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
        selectAllView = view;
        // DebouncingOnClickListener drops extra clicks that arrive before the current one is
        // handled, so a rapid double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onClick'");
        target.mBtnBatch = Utils.castView(view, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
        batchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mBtnGroup = Utils.findRequiredViewAsType(source, R.id.btn_group, "field 'mBtnGroup'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_wait_apply, "field 'mBtnWaitApply' and method 'onClick'");
        target.mBtnWaitApply = Utils.castView(view, R.id.btn_wait_apply, "field 'mBtnWaitApply'", TextView.class);
        waitApplyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);

        target.mFilterView = Utils.findRequiredViewAsType(source, R.id.evid_filter, "field 'mFilterView'", EvidFilterView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field nulled, so a second call fails at the
        // check instead of running again.
        EvidWaitApplyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mSelectAll = null;
        target.mSelectNum = null;
        target.mBtnBatch = null;
        target.mBtnGroup = null;
        target.mBtnWaitApply = null;
        target.mEmptyView = null;
        target.mFilterView = null;
        // Removing the listeners means the views no longer reach the activity through the
        // anonymous listener classes.
        selectAllView.setOnClickListener(null);
        selectAllView = null;
        batchView.setOnClickListener(null);
        batchView = null;
        waitApplyView.setOnClickListener(null);
        waitApplyView = null;
    }
}
