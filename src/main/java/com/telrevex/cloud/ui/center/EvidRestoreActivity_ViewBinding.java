/*
 * Connects EvidRestoreActivity to its layout. Each required view is looked up by id and stored in
 * the matching activity field, and the six clickable views get debouncing listeners that call the
 * activity's onClick. The binding keeps the target and the clickable views so that unbind can
 * clear the fields and detach the listeners. unbind may run only once; a second call throws.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidRestoreActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also uses it to tell whether unbind has already run.
     */
    private EvidRestoreActivity target;

    /**
     * Clickable views are kept only so unbind can remove their listeners.
     */
    private View viewScreen;
    private View viewPicture;
    private View viewLiveRecord;
    private View viewVideo;
    private View viewSelectAll;
    private View viewBatch;

    /**
     * Binds against the activity's decor view, so every id is looked up across the whole window.
     */
    @UiThread
    public EvidRestoreActivity_ViewBinding(EvidRestoreActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidRestoreActivity_ViewBinding(final EvidRestoreActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing; the string names the field and method for
        // that error message.
        view = Utils.findRequiredView(source, R.id.screen, "field 'tvScreen' and method 'onClick'");
        target.tvScreen = view;
        viewScreen = view;
        // DebouncingOnClickListener drops a click that comes too soon after another before it
        // calls the activity's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.picture, "field 'tvPicture' and method 'onClick'");
        target.tvPicture = view;
        viewPicture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.live_record, "field 'tvLiveRecord' and method 'onClick'");
        target.tvLiveRecord = view;
        viewLiveRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.video, "field 'tvVideo' and method 'onClick'");
        target.tvVideo = view;
        viewVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These four views get no click handler. Each lookup also checks the view's class and
        // throws if the layout holds a view of another type.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        // btn_select_all is bound for clicks only and has no field, although initView hides it.
        view = Utils.findRequiredView(source, R.id.btn_select_all, "method 'onClick'");
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_batch, "method 'onClick'");
        viewBatch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidRestoreActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvScreen = null;
        target.tvPicture = null;
        target.tvLiveRecord = null;
        target.tvVideo = null;
        target.refreshLayout = null;
        target.recyclerView = null;
        target.tvEmptyView = null;
        target.tvTips = null;

        // Listeners are removed before the references are dropped, so the views no longer reach
        // the activity through the callbacks.
        viewScreen.setOnClickListener(null);
        viewScreen = null;
        viewPicture.setOnClickListener(null);
        viewPicture = null;
        viewLiveRecord.setOnClickListener(null);
        viewLiveRecord = null;
        viewVideo.setOnClickListener(null);
        viewVideo = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewBatch.setOnClickListener(null);
        viewBatch = null;
    }
}
