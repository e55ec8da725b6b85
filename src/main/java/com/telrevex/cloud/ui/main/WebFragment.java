/*
 * Hosts an embedded web page in a fragment, loading either the WebActivity.Build passed in the
 * arguments or a default certificate-login page that carries the account token parameters. The
 * resultPending flag connects the result callbacks to the reload logic. onActivityResult and
 * onRequestPermissionsResult set it before forwarding to the web view, so the next
 * loadPageIfNeeded call (from onViewCreated or event type 8) skips one reload and then clears it.
 * Each finished page toggles the title bar's up arrow. When the host is an OrderManageActivity, it
 * is also told whether the URL starts with one of three prefixes.
 */
package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.X5WebView;
import com.tencent.smtt.sdk.WebView;

public class WebFragment extends BaseFragment {

    /**
     * Any URL containing this path counts as the home page: back navigation stops there, the up
     * arrow is hidden and no reload happens.
     */
    private final static String indexPagePath = "v_indexMobile.htm";
    //是否存在未处理的加载,表现为否处在结果回传中
    private boolean resultPending;
    @BindView(R.id.web_view)
    X5WebView mWebView;
    private WebActivity.Build build;

    //不在结果回传中且当前不是首页时，重新加载
    private void loadPageIfNeeded() {
        // Reloads only when no result is pending and the URL is either null (nothing loaded yet)
        // or not the home page. The flag is reset in every case, so a pending result suppresses
        // exactly one reload. build must already be set, which onViewCreated does before its call.
        if (!resultPending && (mWebView.getUrl() == null || !mWebView.getUrl().contains(indexPagePath)))
            loadBuild(build);
        resultPending = false;
    }

    @Override
    protected void onNavigationClick(View v) {
        // The boolean result is ignored here, so on the home page the navigation click does
        // nothing.
        goBackIfPossible();
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public boolean goBackIfPossible() {
        // Returns true only when it actually went back, so callers can fall through to their own
        // back handling. On the home page it returns false even when history exists.
        if (!mWebView.getUrl().contains(indexPagePath) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set before forwarding so that the next reload check leaves the current page,
        // which receives this result through the web view, in place.
        resultPending = true;
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    public void loadBuild(WebActivity.Build build) {
        // Delegates to Build.loadUrl, which sends the stored parameters as a POST body or appends
        // them to the URL.
        build.loadUrl(mWebView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the fragment reference given to the web view in onViewCreated; the null check
        // covers a view that was never bound.
        if (mWebView != null)
            mWebView.setFragment(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        resultPending = true;
        mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initTitleBar();

        Bundle argument = getArguments();
        // Without arguments the toolbar stays visible and the default build below is used.
        boolean isHide = argument == null ? false : argument.getBoolean("hiddenToolbar");
        WebActivity.Build tmpBuild = argument == null ? null : (WebActivity.Build) argument.getSerializable("build");
        // With no "build" argument, the Build constructor prefixes this relative path with the
        // portal host and addToken appends the app, device and account parameters.
        build = tmpBuild == null ? new WebActivity.Build("/H5/o_loginOperation.app?pageType=cert", "").addToken() : tmpBuild;
        if (isHide) {
            getTitleBar().setVisibility(View.GONE);
        } else {
            getTitleBar().setTitle("在线申办");
            getTitleBar().setDisplayHomeAsUpEnabled(false);
        }

        mWebView.setFragment(this);
        mWebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The up arrow shows on every page except the home page, the certificate-login
                // entry, the login page and the exit page.
                boolean showHomeAsUp = !url.contains(indexPagePath) && !url.contains("/H5/o_loginOperation.app?pageType=cert")
                                       && !url.contains("H5/v_login.htm") && !url.contains("exit.htm");
                getTitleBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
                FragmentActivity activity = getActivity();
                if (activity instanceof OrderManageActivity) {
                    // isToCourt is true only for URLs beginning with one of these three prefixes;
                    // any other URL reports false.
                    boolean isToCourt = url.startsWith("https://www.records.example/custodyPaperTestify/myApplyList.htm") ||
                                        url.startsWith("https://www.records.example/testify/showMyApply.htm") ||
                                        url.startsWith("https://h5.portal.example") ? true : false;
                    ((OrderManageActivity) activity).updateViewState(isToCourt);
                }
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Returning false leaves every navigation to the web view itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getTitleBar().setTitle(title);
            }
        });
        loadPageIfNeeded();
    }

    @Override
    public void onEvent(int type, Object data) {
        super.onEvent(type, data);
        // Type 8 carries an optional Boolean, with null read as false. A true payload makes the
        // following call skip the reload and clear the flag; false or null runs the normal reload
        // check.
        if (type == 8) {
            resultPending = data == null ? false : (boolean) data;
            loadPageIfNeeded();
        }
    }
}
