/*
 * Connects HomeFragment's view fields to the views in its layout, and routes clicks on the notice
 * text and the close icon to HomeFragment.onclick; unbind undoes all of it. The constructor fails
 * through Utils when a required view is missing, and unbind may be called only once.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.LoopViewPager;

public class HomeFragment_ViewBinding implements Unbinder {

    private HomeFragment target;

    private View messageInfoView;

    private View messageCloseView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;
        target.mRecyclerView=Utils.findRequiredViewAsType(source, R.id.recycler_view,"field 'mRecyclerView'",RecyclerView.class);
        target.mViewPager=Utils.findRequiredViewAsType(source, R.id.viewpager,"field 'mViewPager'",LoopViewPager.class);
        View view;
        // The notice text is both a bound field and a click source, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.tvMessageInfo,"field 'mTvMessage' and method 'onclick'");
        target.mTvMessage=Utils.castView(view,R.id.tvMessageInfo,"field 'mTvMessage'",TextView.class);
        messageInfoView = view;
        // DebouncingOnClickListener drops rapid repeated taps before calling onclick.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onclick(p0);
            }

        });
        target.mProgress=Utils.findRequiredView(source, R.id.progress,"field 'mProgress'");
        view = Utils.findRequiredView(source, R.id.ivMessageClose,"method 'onclick'");
        messageCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.onclick(p0);
            }

        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) {
            // A second unbind finds no target left and fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRecyclerView = null;
        target.mViewPager = null;
        target.mTvMessage = null;
        target.mProgress = null;

        // Listeners are removed so the views no longer hold the fragment once unbound.
        messageInfoView.setOnClickListener(null);
        messageInfoView = null;
        messageCloseView.setOnClickListener(null);
        messageCloseView = null;

    }

}
