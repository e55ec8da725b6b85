/*
 * Shows and toggles an account certificate setting, with tip text that depends on whether the user
 * has an organization account. loadCertificate fetches a NotaryCertificate from ApiService2 and
 * stores it, and showTips then fills in the tip and the check mark from it. Tapping the check row
 * either reloads a missing certificate or asks updateCheck to store the opposite state;
 * updateCheck changes the mark only after the server call succeeds. Event 2 in onEvent discards
 * the stored certificate and loads it again.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.NotaryCertificate;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.login.NotarySelectActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.google.gson.JsonObject;

import java.util.Locale;

public class SetCertificateActivity extends BaseActivity {

    @BindView(R.id.tv_tips) TextView mTvTips;
    @BindView(R.id.iv_cert_check) View mIvCheck;

    private NotaryCertificate certificate;

    @Override
    protected int getLayoutId() {
        return R.layout.set_certificate_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String format = getString(R.string.cert_tips);
        // Until the certificate arrives, the placeholder is removed from the tip text so no raw
        // format marker is shown.
        mTvTips.setText(format.replaceAll("%s", ""));

        loadCertificate();
        registerEvent();
    }

    private void loadCertificate() {
        final String format = getString(R.string.cert_tips);
        // Resets the tip to its empty-filled form before each request, so old organization wording
        // does not remain during a reload.
        mTvTips.setText(String.format(Locale.CHINA, format, ""));

        ApiClient.create(ApiService2.class)
                .getCertificate().compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<NotaryCertificate>() {
                    @Override public void onSuccess(NotaryCertificate data) {
                        certificate = data;
                        showTips();
                    }

                    // hideLoading runs in onFinish, which closes the dialog that onClick opens
                    // before a reload.
                    @Override public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    private void updateCheck(final boolean isCheck) {
        showLoading(getString(R.string.loading));

        ApiClient.create(ApiService2.class)
                .setCertificateOpen(isCheck ? "1" : "0")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override public void onSuccess(JsonObject result) {
                        // The check mark changes only on success, so a failed request leaves it
                        // showing the old state.
                        mIvCheck.setSelected(isCheck);
                    }

                    @Override public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    private void showTips() {
        final String format = getString(R.string.cert_tips);
        boolean isOpen = certificate.defaultOpenBlock();
        boolean isOrgOpen = certificate.orgOpenBlock();

        String price = String.valueOf(!isOrgOpen ? 100 : certificate.getBlockPrice());
        String afterPrice = String.valueOf(!isOrgOpen ? 200 : certificate.getBlockAfterPrice());

        boolean isOrgAccount = OrgBean.isOrgAccount();
        // Personal accounts get the tip immediately. Organization accounts wait for loadUserInfo
        // before the tip is worded with the unit name.
        if (!isOrgAccount) {
            mTvTips.setText(String.format(Locale.CHINA, format, "在您"));

            mIvCheck.setSelected(isOpen);
            return;
        }
        EvidActions.loadUserInfo(new ApiObserver<UserInfoBean>() {
            @Override public void onSuccess(UserInfoBean bean) {
                // Falls back to an empty name when any link in the account chain is null, so the
                // tip can still be formatted.
                String orgName = (App.getAccount() != null && App.getAccount().infoBean != null && App.getAccount().infoBean.unitName != null)
                        ? App.getAccount().infoBean.unitName : "";

                orgName += "的所有子账号进行";

                mTvTips.setText(String.format(Locale.CHINA, format, orgName));

                mIvCheck.setSelected(isOpen);
            }
        });
    }

    @OnClick({R.id.layout_cert_check, R.id.tv_cert_more, R.id.tv_cert_notary })
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_cert_check) {
            // With no certificate loaded yet, a tap reloads it instead of toggling the setting.
            if (certificate == null) {
                showLoading(getString(R.string.loading));

                loadCertificate();
                return;
            }

            // Sends the opposite of what the check mark currently shows; for example, a selected
            // mark sends "0".
            updateCheck(!mIvCheck.isSelected());
        }
        else if (id == R.id.tv_cert_more) {
            // 查看存证公证详情
            new WebActivity.Build("https://h5.evidence-service.example/blockvoucher/publicizeCert/", "")
                    .addToken().show(getActivity());
        }
        else if (id == R.id.tv_cert_notary) {
            // 推荐公证处
            NotarySelectActivity.start(getActivity(), true, true);
        }
    }

    @Override
    public void onEvent(int what, Object obj) {
        // Event code 2 forces a fresh load. The certificate is cleared first, so a tap during the
        // reload retries the load instead of toggling.
        if (what == 2) {
            certificate = null;
            loadCertificate();
        }
    }

}
