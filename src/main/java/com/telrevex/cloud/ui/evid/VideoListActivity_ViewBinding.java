/*
 * Connects VideoListActivity's annotated fields to the views in its layout by id and routes clicks
 * on the take_video view to its onClick; unbind undoes both.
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

public class VideoListActivity_ViewBinding implements Unbinder {
    private VideoListActivity target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View takeVideoView;

    /**
     * Binds against the window's decor view, so the activity's content must be set before this
     * runs.
     */
    @UiThread
    public VideoListActivity_ViewBinding(VideoListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Clears every bound field and the click listener; a second call throws IllegalStateException
     * because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        VideoListActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mTakeVideo = null;
        target.mEmptyHintView = null;
        target.mStatusSwitch = null;
        target.mEvidApplyNotary = null;
        target.mLayoutTips = null;

        takeVideoView.setOnClickListener(null);
        takeVideoView = null;
    }

    @UiThread
    public VideoListActivity_ViewBinding(VideoListActivity target, View source) {
        this.target = target;

        // Each findRequired call throws if the id is missing or the view has the wrong type,
        // naming the field in its message.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'",
                TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
                RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.take_video, "field 'mTakeVideo' and method 'onClick'");
        target.mTakeVideo = view;
        takeVideoView = view;
        // The debouncing listener ignores further clicks until the first has been handled, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mEmptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyHintView'",
                EmptyHintView.class);
        target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.evid_status_switch, "field 'mStatusSwitch'",
                EvidStatusSwitch.class);
        target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'",
                EvidApplyNotary.class);
        target.mLayoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'mLayoutTips'");
    }
}
