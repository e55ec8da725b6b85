/*
 * Screen where the user enters a web page address, types it or fills it from a QR scan, and
 * submits it for capture. A scan needs the camera permission first. Request code 102 is used both
 * for the permission request and for the scanner activity, so both callbacks check for it.
 * Submitting validates the text, posts it with a loading dialog, and on success shows a toast,
 * leaves the screen and posts event 12 to EventCenter. The "change notary" row and the
 * org-specific hint are refreshed from the current account.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.login.NotarySelectActivity;
import com.telrevex.zxing.CaptureActivity;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * 网页取证
 */
public class WebTakeActivity extends BaseActivity {

    @BindView(R.id.et_input)
    EditText etInput;

    @BindView(R.id.layout_change_notary)
    View layoutChangeNotary;

    @BindView(R.id.tv_notary_no_support)
    TextView tvNotaryNoSupport;

    @Override
    protected int getLayoutId() {
        return R.layout.web_take_activity;
    }

    /**
     * The address is sent with the fixed argument 89. onFinish hides the loading dialog for every
     * outcome, and onSuccess also hides it before closing the screen.
     */
    private void submitWebUrl(String webUrl) {
        showLoading("正在提交，请稍候...");
        ApiClient.create(ApiService2.class)
                .submitWebUrl(webUrl, 89)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // If EvidActions.handleError reports code 8003 as handled, the default
                        // error handling in ApiObserver is skipped.
                        if (EvidActions.handleError(App.getContext(), code, 8003))
                            return;
                        super.onError(code, msg);
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        hideLoading();
                        ToastUtils.show("网页取证提交成功");
                        // The screen is left first, then event 12 is posted so that other
                        // subscribers can react to the new submission.
                        onBackPressed();
                        EventCenter.getInstance().post(12);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the code given to the scanner in onRequestPermissionsResult. A cancelled scan
        // returns no data and is ignored.
        if (requestCode == 102) {
            if (data == null)
                return;
            String result = data.getStringExtra("scanResult");
            // A scan result that is empty or not a URL according to DateUtils.isUrl is rejected
            // with a toast, and the input keeps its current text.
            if (TextUtils.isEmpty(result) || !DateUtils.isUrl(result) || (result == null)) {
                ToastUtils.show("扫描出来的信息不是可用的网址");
                return;
            }
            if (etInput != null) {
                etInput.setText(result);
                etInput.setSelection(result.length());
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_scan, R.id.btn_submit, R.id.tv_change_notary})
    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            FileUtil.hideKeyboard(this);
            onBackPressed();
        } else if (id == R.id.iv_scan) {
            // The scanner is not opened here. It opens only from onRequestPermissionsResult once
            // the request with code 102 returns.
            FileUtil.requestPermissions(this, getString(R.string.take_web), 102, Manifest.permission.CAMERA);
        } else if (id == R.id.tv_change_notary) {
            /*重新选择公证处*/
            NotarySelectActivity.start(getActivity(), true, true);
        } else if (id == R.id.btn_submit) {
            String url = etInput.getText().toString();
            // ToastUtils.showIf returns true when it shows the message, so an empty field stops
            // here before the URL check runs.
            if (ToastUtils.showIf(TextUtils.isEmpty(url), "请输入网址"))
                return;
            if (ToastUtils.showIf(!DateUtils.isUrl(url), "请输入正确的网址"))
                return;
            submitWebUrl(url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FileUtil receives the result first, before this screen decides whether to open the
        // scanner.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            // The scanner opens only when every requested permission is granted and
            // EvidActions.checkCamera passes. Otherwise a dialog says the camera permission is not
            // enabled.
            if (FileUtil.isAllGranted(permissions, grantResults) && EvidActions.checkCamera())
                ActivityUtils.startForResult(this, CaptureActivity.class, 102);
            else {
                new MessageDialog()
                        .setTitle("提示")
                        .setMessage("相机权限未开启")
                        .setPositiveButton(null, null)
                        .show(getActivity());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the row reflects an account change made in NotarySelectActivity.
        // With no account the row is shown, and it is hidden only when the account has save
        // certificates open.
        layoutChangeNotary.setVisibility(App.getAccount() != null && App.getAccount().isOpenSaveCertificate() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Focus starts in the address field.
        etInput.requestFocus();
        // A null account or an empty org name leaves only the resource tip. An org name "X" gives
        // "X" followed by the tip.
        String orgName = App.getAccount() == null ? null : App.getAccount().getOrgName();
        String text;
        if (TextUtils.isEmpty(orgName))
            text = "";
        else
            text = orgName;
        text += getString(R.string.notary_not_support_tips);
        tvNotaryNoSupport.setText(text);
    }

}
