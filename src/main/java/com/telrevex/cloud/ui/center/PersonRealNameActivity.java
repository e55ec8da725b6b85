/*
 * Shows the user's real-name status and, when the account is not yet verified, submits a name and
 * ID number for verification. loadRealNameInfo reads the cached account, and a verified one
 * (realnameState "9") gets its fields locked and the submit button hidden. A submit passes through
 * isInputValid and then submitRealName. On success the cached account is updated and saved, event
 * 3 is posted so listening screens reload, and the screen closes.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.EventCenter;
import com.google.gson.JsonObject;

import common.util.FileUtil;
import common.util.ToastUtils;

public class PersonRealNameActivity extends BaseActivity {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.person_real_name_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With no cached info, the status is shown only once onEvent type 3 arrives.
        registerEvent();
        UserBean bean = App.getAccount();
        if (bean == null || bean.infoBean == null) {
            EvidActions.refreshUserInfo();
        } else {
            loadRealNameInfo();
        }
    }

    /**
     * Any state other than "9", including having no account at all, leads to the not-verified
     * prompt.
     */
    private void loadRealNameInfo() {
        UserBean bean = App.getAccount();
        if (bean != null && bean.infoBean != null && "9".equals(bean.infoBean.realnameState)) {
            // Verified accounts become read-only: both inputs are disabled and the submit button
            // is removed.
            getTitleBar().setTitle("已实名");
            etName.setText(bean.infoBean.realName);
            etIdNum.setText(bean.infoBean.IDcard);
            etName.setEnabled(false);
            etIdNum.setEnabled(false);
            btnSubmit.setVisibility(View.GONE);
        }else {
            ToastUtils.show("您还未实名，请立即实名");
        }
    }

    @OnClick({R.id.btnSubmit})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (isInputValid()) {
                    submitRealName();
                }
                break;
        }
    }

    /**
     * The checks run in order (name present, ID number present, ID number format) and stop at the
     * first that fails. Each step counts as passed only when showIf returns false, and empty
     * fields use the input's hint as the message. E.g. an empty name returns false at once without
     * looking at the ID.
     */
    private boolean isInputValid() {
        boolean result = false;
        if (!ToastUtils.showIf(etName.length() == 0, etName.getHint().toString())) {
            if (!ToastUtils.showIf(etIdNum.length() == 0, etIdNum.getHint().toString())) {
                result = !ToastUtils.showIf(!FileUtil.isIdCardNumber(etIdNum.getText().toString()), "请输入正确的身份证号码");
            }
        }
        return result;
    }

    @Override
    public void onEvent(int eventType, Object data) {
        super.onEvent(eventType, data);
        // 3: 用户信息已更新
        if (eventType== 3){
            loadRealNameInfo();
        }
    }

    private void submitRealName() {
        btnSubmit.setEnabled(false);
        showLoading(getString(R.string.loading));
        // The values are captured before the call so onSuccess stores exactly what was sent, even
        // if the fields change while waiting.
        final String realName = etName.getText().toString();
        final String idNumber = etIdNum.getText().toString();
        ApiClient.create(ApiService3.class)
                .realNameAuth(etName.getText().toString(),
                        etIdNum.getText().toString())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnSubmit.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        // Loading is hidden here as well as in onFinish, before the screen closes.
                        hideLoading();
                        UserBean bean = App.getAccount();
                        // The cached user is updated locally when present; otherwise it is
                        // refreshed from the server.
                        if (bean != null && bean.infoBean != null) {
                            bean.infoBean.realnameState = "9";
                            bean.infoBean.realName = realName;
                            bean.infoBean.IDcard = idNumber;
                            App.getInstance().saveUser(bean);
                        } else {
                            EvidActions.refreshUserInfo();
                        }
                        btnSubmit.setEnabled(true);
                        ToastUtils.show("实名成功");
                        // Any registered screen that handles event 3, such as OrgInfoActivity or
                        // PersonalInfoActivity, reloads from the cache, which now holds the
                        // verified state.
                        EventCenter.getInstance().post(3);
                        finish();
                    }
                });
    }
}
