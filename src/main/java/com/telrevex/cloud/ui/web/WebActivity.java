/*
 * Shows a web page described by a serializable Build passed as the "build" extra; initView throws
 * for any other extra. Build holds the target URL, title, GET/POST mode and a flat key/value list,
 * and loadUrl turns these into a query string or a UTF-8 body. During real-name verification, page
 * navigation and the back key check the URL for status markers. Depending on the marker, it shows
 * a dialog, posts event 9 and closes, or opens the sub-account list. Otherwise back walks the web
 * history, except on the success page or the start URL.
 */
package com.telrevex.cloud.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.center.SubAccountListActivity;
import com.telrevex.cloud.widget.X5WebView;
import com.zenvatro.log.Logger;
import com.tencent.smtt.sdk.WebView;

import common.util.ActivityUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {

    /**
     * A URL containing this path is treated as terminal, so back leaves the activity instead of
     * the web history.
     */
    private final static String PRO_SUCCESS_PATH = "onlineSignature/proSuccess.htm";
    @BindView(R.id.web_view)
    X5WebView x5WebView;
    Build build;

    /**
     * The signature matches a dialog click listener, so it can serve as the negative button's
     * handler.
     */
    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private boolean handleRealNameRedirect(String url) {
        if (url == null)
            return false;
        // Status 13 asks whether to continue. The positive button has no handler and leaves the
        // page as is; the negative one finishes. Returning true makes onBackPressed consume the
        // key.
        if(url.contains("realNameStatus=13")) {
            new MessageDialog().setTitle("提示")
                    .setMessage("取证、申请保管函、申请出证均需实名,未成完实名将无法进行以上操作，是否继续实名认证？")
                    .setPositiveButton("继续认证", null)
                    .setNegativeButton("退出认证", (dialog, which) -> finishOnConfirm(dialog, which))
                    .show(this);

            return true;
        } else if (url.contains("https://h5.records.example/realName")) {
            //回到实名页面时通知刷新并直接关闭WebActivity
            EventCenter.getInstance().post(9);
            finish();
            return true;
        }
        return false;
    }

    private boolean handleRealNameCallback(String url) {
        // Called for every navigation through shouldOverrideUrl. Returning true reports the URL as
        // handled, because the activity is closing or moving to the sub-account list.
        if (url != null && url.contains("realNameStatus=comeback")) {
            EventCenter.getInstance().post(9);
            finish();
            return true;
        } else if (url != null && url.contains("realNameStatus=addSubAccount")) {
            //跳回子账号页面
            ActivityUtils.start(this, SubAccountListActivity.class);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        x5WebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        String url = x5WebView.getUrl();
        if (handleRealNameRedirect(url)) {
            return;
        } else if (x5WebView.canGoBack() && !url.contains(PRO_SUCCESS_PATH) && !url.contains(build.url)) {
            x5WebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        x5WebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void onRightClick(View v) {
        // The right "关闭" text appears only when isShowClose was set, and it finishes the activity
        // whatever the web history holds.
        super.onRightClick(v);
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return handleRealNameCallback(url);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With fixUrlTitle set, the build's own title stays and page titles are ignored.
                if (!build.fixUrlTitle)
                    getTitleBar().setTitle(title);
            }
        });

        Serializable serializable = getIntent().getSerializableExtra("build");
        // The listener is installed before loading so callbacks for the first page are caught.
        if (serializable instanceof Build) {
            build = (Build) serializable;
            build.loadUrl(x5WebView);
            getTitleBar().setTitle(build.title);
            if (getIntent().getBooleanExtra("isShowClose", false)) {
                getTitleBar().setRightText("关闭");
            }
        } else {
            throw new IllegalArgumentException("U input wrong params...." + serializable + ", u must use WebActivity.Build to startActivity");
        }
    }

    /**
     * Serializable so it can travel in an Intent extra. mParms alternates keys and values, and
     * addPart adds them in pairs, keeping the list length even.
     */
    public static class Build implements Serializable {
        String url;
        String title;
        boolean isPost;
        boolean fixUrlTitle = false;
        List<String> mParms = new ArrayList<>();

        public Build(String url, String title) {
            this(false, url, title);
        }

        public Build(boolean isPost, String url, String title) {
            this.isPost = isPost;
            // Anything without "://" is treated as a path on the portal host, so "/H5/x.app"
            // becomes that host plus "/H5/x.app".
            if (!url.contains("://"))
                this.url = "https://h5.portal.example" + url;
            else
                this.url = url;
            this.title = title;
        }

        public Build addPart(String key, String value) {
            // Repeated keys are not replaced, so each one is sent again.
            mParms.add(key);
            mParms.add(value);
            return this;
        }

        public Build addToken() {
            // The same number is sent under two keys. appType is added only when the list has no
            // "appType" entry, and contains checks keys and values alike. Account fields are added
            // only when a user is signed in.
            addPart("appVersion", String.valueOf(4395));
            addPart("version", String.valueOf(4395));
            addPart("deviceType", "8");
            if (!mParms.contains("appType"))
                addPart("appType", "30");
            UserBean user = App.getAccount();
            if (user != null) {
                addPart("token", user.token);
                addPart("userId", user.userId);
                addPart("orgId", user.orgId);
            }
            return this;
        }

        public Build fixUrlTitle(boolean fix) {
            fixUrlTitle = fix;
            return this;
        }

        //参数拼接成key=value形式，POST时作为请求体，GET时拼到url后
        public void loadUrl(X5WebView v) {
            if (v == null) {
                Logger.warn("input x5webview is null....");
                return;
            }
            Logger.debug("webview load url:", isPost ? "POST" : "GET", url);
            StringBuilder urls = new StringBuilder();
            List<String> tmp = mParms;
            int size = tmp.size();
            // Steps by two over the pairs, and i + 1 stays in range because the list length is
            // even.
            for (int i = 0; i < size; i += 2) {
                urls.append('&');
                urls.append(tmp.get(i));
                urls.append('=');
                urls.append(tmp.get(i + 1));
            }
            if (isPost) {
                // For POST the leading '&' is dropped: ["a","1","b","2"] gives "&a=1&b=2", then
                // "a=1&b=2" as the body.
                if (size > 0)
                    urls.deleteCharAt(0);
                v.postUrl(url, urls.toString().getBytes(Charset.forName("utf-8")));
            } else {
                // For GET without a '?', the first '&' becomes '?'. If the URL already has a
                // query, the '&' stays: "/p?x=1" plus "&a=1" gives "/p?x=1&a=1".
                if (url.indexOf('?') == -1 && size > 0)
                    urls.setCharAt(0, '?');
                urls.insert(0, url);
                v.loadUrl(urls.toString());
            }
        }

        public void show(Context context) {
            show(context, false);
        }

        public void show(Context context, boolean showClose) {
            // A null context is ignored silently and no activity is started.
            if (context == null)
                return;
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("build", this);
            intent.putExtra("isShowClose", showClose);
            context.startActivity(intent);
        }
    }
}
