/*
 * Fixes the order each screen's creation follows: the action bar is hidden, the layout is set and
 * bound, screens without a title bar go full screen, and then initView runs. setContentView calls
 * onContentChanged, which wires the ToolBar's clicks, so a screen that sets its content later is
 * wired the same way. The busy dialog is created on first use and reused afterwards. onDestroy
 * both dismisses it and unregisters from EventCenter.
 */
package com.telrevex.cloud.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.ToolBar;

import butterknife.ButterKnife;

/**
 * The base of the app's screens: the content is the layout of {@link #getLayoutId()} (none for 0), bound
 * with ButterKnife, then {@link #initView(Bundle)} runs. The layout's {@link ToolBar} is the title bar: its
 * back goes to {@link #onBackPressed()}, its right button to {@link #onRightClick(View)}. After
 * {@link #registerEvent()}, EventCenter's events reach {@link #onEvent(int, Object)} until the screen ends.
 */
public abstract class BaseActivity extends AppCompatActivity implements EventCenter.OnEventListener {
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme's action bar stays hidden: the title bar is the layout's ToolBar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A layout id of 0 skips both setContentView and ButterKnife, so nothing annotated is
        // bound for a screen that builds its views in code.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            ButterKnife.bind(this);
        }
        // Subclasses that return false from hasTitleBar get the immersive flags before initView
        // runs.
        if (!hasTitleBar()) {
            enterFullScreen();
        }
        initView(savedInstanceState);
    }

    /** Routes the title bar of each content set, also one a screen builds in code. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ToolBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setOnClickListener(this::onTitleBarClick);
        }
    }

    /** Sets the screen up once its views are bound. */
    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * The right text button and the right image share onRightClick; a click with any other id on
     * the ToolBar passes both checks and is ignored.
     */
    private void onTitleBarClick(View v) {
        if (v.getId() == android.R.id.home) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_right_actionBar || v.getId() == R.id.image_right_actionBar) {
            onRightClick(v);
        }
    }

    /** The title bar's right button. */
    protected void onRightClick(View v) {
    }

    /** A screen without a title bar (a camera) keeps the whole screen. */
    public boolean hasTitleBar() {
        return true;
    }

    /** Hides the status and navigation bars until the user swipes them in. */
    public void enterFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Makes the title bar's title a reset action: a tap on it reaches {@link #onResetClick(View)}. */
    protected void enableResetAction() {
        // Calls getTitleBar without a null check, so the screen's layout must contain the tool_bar
        // view before this is called.
        getTitleBar().getTitleView().setOnClickListener(this::onResetClick);
    }

    protected void onResetClick(View v) {
    }

    /** The layout's title bar, or null. */
    public ToolBar getTitleBar() {
        return findViewById(R.id.tool_bar);
    }

    /** The title bar's back button. */
    public View getBackButton() {
        return findViewById(android.R.id.home);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    /** Shows the busy indicator with the message (a default one for null). */
    public void showLoading(String message) {
        // Each screen has one dialog: later calls only change its message, isShowing prevents a
        // second show, and isFinishing keeps it from appearing on a closing screen.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message == null ? "请稍后..." : message);
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Subscribes this screen to EventCenter's events until it is destroyed. */
    protected void registerEvent() {
        EventCenter.getInstance().register(this);
    }

    @Override
    public void onEvent(int what, Object data) {
    }

    @Override
    protected void onDestroy() {
        // Unregistering does no harm when registerEvent was never called, because removing an
        // absent listener changes nothing; the dialog is dismissed before super so it does not
        // outlive the screen's window.
        EventCenter.getInstance().unregister(this);
        hideLoading();
        super.onDestroy();
    }
}
