/*
 * Shows the about-app screen: initView fills the version label and turns three phrases in the
 * agreement text into clickable links, each of which opens a web page in WebActivity with a fixed
 * title. The binding class connects the update row to onClick, which runs AppUpdater.checkUpdate.
 * The user agreement and privacy links both go through openLegalPage, while the share-list link
 * builds its own page.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.AppUpdater;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.WebActivity;

import common.util.ActivityUtils;

/**
 * 关于app页面
 */
public class AboutAppActivity extends BaseActivity {

    @BindView(R.id.tv_app_version_name)
    TextView tvAppVersionName;

    @BindView(R.id.about_agreement)
    TextView tvAboutAgreement;

    @OnClick({R.id.layout_app_update})
    void onClick(View v) {
        // Only the update row is bound to this handler, so any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.layout_app_update:
                new AppUpdater().checkUpdate();
                break;
        }
    }

    private void onPrivacyClick(View v) {
        openLegalPage(false);
    }

    private void onShareListClick(View v) {
        new WebActivity.Build("https://api.docsafe.example/api/thirdShareSDK.action", "第三方共享清单")
                .fixUrlTitle(true)
                .show(getActivity());
    }

    /**
     * true opens the user service agreement and returns early; false opens the privacy policy, so
     * each call shows exactly one page.
     */
    private void openLegalPage(boolean isUserAgreement) {
        if (isUserAgreement) {
            new WebActivity.Build("https://api.docsafe.example/api/registerApp.action", "用户服务协议")
                    .fixUrlTitle(true)
                    .show(getActivity());
            return;
        }
        new WebActivity.Build("https://api.docsafe.example/api/privacy.action", "公证云隐私政策")
                .fixUrlTitle(true)
                .show(getActivity());
    }

    /**
     * Reads the label's current text and hands it, with the three phrases, to setClickableText.
     * The phrase array and the listener array are in the same order: user agreement, then privacy
     * policy, then share list.
     */
    private void initAgreementLinks() {
        String text = tvAboutAgreement.getText().toString();
        ActivityUtils.setClickableText(tvAboutAgreement, text,
                new String[]{"《用户服务协议》", "《公证云隐私政策》", "《第三方共享清单》"},
                0xFF3FC2FF,
                new View.OnClickListener[]{v -> onUserAgreementClick(v), v -> onPrivacyClick(v), v -> onShareListClick(v)});
    }

    private void onUserAgreementClick(View v) {
        openLegalPage(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_app_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The format puts "v" in front of the version string, giving "v4.3.95".
        tvAppVersionName.setText(String.format("v%s", "4.3.95"));
        initAgreementLinks();
    }

}
