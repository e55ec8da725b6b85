/*
 * Unlike the activity base, registers with EventCenter in onCreate, so every fragment receives
 * events from creation until onDestroy, even while its view is re-created. The view side follows
 * the view lifecycle: onCreateView inflates, binds and wires the ToolBar, and onDestroyView
 * unbinds and drops the view references, so getTitleBar answers null between views. Loading calls
 * go to the host's dialog when the host is a BaseActivity and are ignored otherwise.
 */
package com.telrevex.cloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.ToolBar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of the app's fragments: the view is the layout of {@link #getLayoutId()}, bound with ButterKnife. The
 * layout's {@link ToolBar} is the title bar, its parts routed to {@link #onNavigationClick}, {@link #onLeftClick}
 * and {@link #onRightClick}. EventCenter's events reach {@link #onEvent(int, Object)} while the fragment lives.
 */
public abstract class BaseFragment extends Fragment implements EventCenter.OnEventListener {
    private Unbinder unbinder;
    private View rootView;
    private ToolBar titleBar;

    protected abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initTitleBar();
        return rootView;
    }

    /** Finds the layout's title bar and routes its clicks. */
    protected void initTitleBar() {
        titleBar = rootView.findViewById(R.id.tool_bar);
        if (titleBar != null) {
            titleBar.setOnClickListener(this::onTitleBarClick);
        }
    }

    /** The layout's title bar, or null. */
    public ToolBar getTitleBar() {
        return titleBar;
    }

    /**
     * Besides the back and right buttons the activity base handles, this also routes the left
     * image (iv_left); clicks with other ids are ignored.
     */
    private void onTitleBarClick(View v) {
        int id = v.getId();
        if (id == android.R.id.home) {
            onNavigationClick(v);
        } else if (id == R.id.iv_left) {
            onLeftClick(v);
        } else if (id == R.id.image_right_actionBar || id == R.id.btn_right_actionBar) {
            onRightClick(v);
        }
    }

    /**
     * By default back is handled as the host's back press; getActivity answers null once the
     * fragment is detached, and then the tap does nothing.
     */
    protected void onNavigationClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    protected void onLeftClick(View v) {
    }

    protected void onRightClick(View v) {
    }

    /** Tells the user that this build talks to a test environment. */
    protected void showTestEnvironmentTip(View tip) {
    }

    /** Loads the fragment's data once its views are set up. */
    protected void initData() {
    }

    /** The host activity's touch events, before its views get them; true consumes one. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false by default leaves every event to the host's views; a fragment overrides
        // this only when it must take events first.
        return false;
    }

    public void showLoading(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    /** Subscribes this fragment to EventCenter's events (once) until it is destroyed. */
    protected void registerEvent() {
        EventCenter.getInstance().register(this);
    }

    @Override
    public void onEvent(int what, Object data) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets onDestroyView run after a view that was never bound, and clearing
        // the fields means the old view tree is not held while the fragment itself lives on.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        titleBar = null;
        rootView = null;
    }

    @Override
    public void onDestroy() {
        EventCenter.getInstance().unregister(this);
        super.onDestroy();
    }
}
