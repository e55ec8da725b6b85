/*
 * Connects a WebListActivity's fields to views in its layout and sends clicks on the scan, input
 * and guide views to the activity's single onClick method. The constructor finds every view under
 * a root view. It keeps the three clickable views so that unbind can later remove their listeners.
 * unbind then sets the activity's bound fields back to null. A binding can be unbound only once.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class WebListActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which also records that the bindings have already been cleared.
     */
    private WebListActivity target;

    /**
     * This and the next two fields are kept only so that unbind can remove the click listeners
     * they carry.
     */
    private View viewBtnWebScan;

    private View viewBtnWebInput;

    private View viewGuideWeb;

    @UiThread
    public WebListActivity_ViewBinding(WebListActivity target) {
        // Using the window's decor view as the root lets the lookups reach any view in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebListActivity_ViewBinding(final WebListActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout, or, for the typed
        // lookups, if the view is of another class. The quoted name identifies the field in that
        // error message.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyView'", EmptyHintView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'", EvidApplyNotary.class);
        target.mLayoutBtn = Utils.findRequiredView(source, R.id.layoutBtn, "field 'mLayoutBtn'");
        target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.evid_status_switch, "field 'mStatusSwitch'", EvidStatusSwitch.class);
        target.mLayoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'mLayoutTips'");
        // The single local variable is reused for each clickable view in turn. Each view is saved
        // in its own field before the variable moves on to the next one.
        View view;
        view = Utils.findRequiredView(source, R.id.btn_web_scan, "method 'onClick'");
        viewBtnWebScan = view;
        // The debouncing listener ignores a click that arrives before the main thread re-enables
        // clicks, so a burst of taps reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_web_input, "method 'onClick'");
        viewBtnWebInput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.guide_web, "method 'onClick'");
        viewGuideWeb = view;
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
        WebListActivity target = this.target;
        // Calling unbind a second time fails instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEvidApplyNotary = null;
        target.mLayoutBtn = null;
        target.mStatusSwitch = null;
        target.mLayoutTips = null;

        // Removing the listeners keeps the anonymous classes, which hold the activity, from
        // outliving it through the views.
        viewBtnWebScan.setOnClickListener(null);
        viewBtnWebScan = null;
        viewBtnWebInput.setOnClickListener(null);
        viewBtnWebInput = null;
        viewGuideWeb.setOnClickListener(null);
        viewGuideWeb = null;
    }
}
