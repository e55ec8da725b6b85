/*
 * Connects EvidClearActivity's view fields and click handler to its layout. The constructor finds
 * each required view by id, assigns it to the activity, and gives six views a
 * DebouncingOnClickListener that forwards to target.onClick. Those six views are also kept here so
 * unbind can remove their listeners after the activity's fields are nulled. unbind releases
 * everything once, and a second call throws.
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

public class EvidClearActivity_ViewBinding implements Unbinder {
    private EvidClearActivity target;

    private View screenView;
    private View pictureView;
    private View liveRecordView;
    private View videoView;
    private View selectAllView;
    private View batchView;

    /**
     * Uses the window's decor view as the root for all lookups.
     */
    @UiThread
    public EvidClearActivity_ViewBinding(EvidClearActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidClearActivity_ViewBinding(final EvidClearActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description, naming the field and the method, when the
        // id is absent from the layout.
        view = Utils.findRequiredView(source, R.id.screen, "field 'tvScreen' and method 'onClick'");
        target.tvScreen = view;
        screenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.picture, "field 'tvPicture' and method 'onClick'");
        target.tvPicture = view;
        pictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.live_record, "field 'tvLiveRecord' and method 'onClick'");
        target.tvLiveRecord = view;
        liveRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.video, "field 'tvVideo' and method 'onClick'");
        target.tvVideo = view;
        videoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handling are found and cast in one step.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
        target.tvSelectText = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'tvSelectText'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'tvSelectAll' and method 'onClick'");
        // The uncast view is kept for the listener and its removal, while the field receives it
        // cast to TextView.
        target.tvSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'tvSelectAll'", TextView.class);
        selectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_batch, "field 'tvBtn' and method 'onClick'");
        target.tvBtn = Utils.castView(view, R.id.btn_batch, "field 'tvBtn'", TextView.class);
        batchView = view;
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
        EvidClearActivity target = this.target;
        // Guards against a second unbind, since target is nulled just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvScreen = null;
        target.tvPicture = null;
        target.tvLiveRecord = null;
        target.tvVideo = null;
        target.refreshLayout = null;
        target.recyclerView = null;
        target.tvEmptyView = null;
        target.tvSelectText = null;
        target.tvTips = null;
        target.tvSelectAll = null;
        target.tvBtn = null;

        // Listeners are removed through the views held here, because the activity's fields were
        // already cleared above.
        screenView.setOnClickListener(null);
        screenView = null;
        pictureView.setOnClickListener(null);
        pictureView = null;
        liveRecordView.setOnClickListener(null);
        liveRecordView = null;
        videoView.setOnClickListener(null);
        videoView = null;
        selectAllView.setOnClickListener(null);
        selectAllView = null;
        batchView.setOnClickListener(null);
        batchView = null;
    }
}
