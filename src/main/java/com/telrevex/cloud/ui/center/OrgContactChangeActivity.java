/*
 * Lets the user change an organisation's contact name and phone number, confirmed by password and
 * an SMS code. The SMS code can be requested only after the number passes isPhoneValid, which also
 * needs a loaded and typed image code. Saving runs isFormValid, and then submitChange sends the
 * encoded password with the new details. On success the new number and name go back to the caller
 * as the activity result.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

/**
 * 修改
 */
public class OrgContactChangeActivity extends BaseActivity {
    @BindView(R.id.tv_account)
    TextView tvAccountTips;
    @BindView(R.id.edit_view_password)
    EditText etPassword;
    @BindView(R.id.edit_text_name)
    EditText etContact;
    @BindView(R.id.edit_text_num)
    EditText etNum;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;
    @BindView(R.id.edit_text_phonecode)
    EditText etPhoneCode;

    @BindView(R.id.countdown_phone_code)
    CountdownTextView btnCode;
    @BindView(R.id.button_save)
    Button btnSave;

    /**
     * The caller's current contact number; a new number equal to it is rejected.
     */
    private String orgContactNum;

    @Override
    protected int getLayoutId() {
        return R.layout.org_contact_change_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Prefills the name from the caller. The image code is requested up front because the SMS
        // request and phone validation both need its key.
        String orgContact = getIntent().getStringExtra("orgContact");
        orgContactNum = getIntent().getStringExtra("orgContactNum");
        etContact.setText(orgContact);
        UserBean user = App.getAccount();
        if (user != null) {
            tvAccountTips.setText(String.format("当前账号：%s", user.userAccount));
        }
        ActivityUtils.addClickEffect(btnSave);
        imageCodeView.getCode();
    }

    @OnClick(value = {R.id.button_save, R.id.countdown_phone_code})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:
                if (isFormValid()) {
                    submitChange();
                }
                break;
            case R.id.countdown_phone_code:
                if (isPhoneValid()) {
                    sendPhoneCode(etNum.getText().toString());
                }
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendPhoneCode(String phone) {
        showLoading("请稍后");

        // Disabled before the request so further taps cannot send again. onError re-enables it,
        // and success hands it to the countdown.
        btnCode.setEnabled(false);
        ApiClient.create(ApiService3.class)
                .sendSmsCode(phone, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        btnCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtils.show("验证码发送成功");
                        btnCode.startCountdown();
                    }
                });
    }

    /**
     * phoneNum and contactName are read before the request, so the result carries exactly what was
     * sent. The password is encoded by PasswordEncoder before it is passed to the request.
     */
    private void submitChange() {
        btnSave.setEnabled(false);
        showLoading("请稍后...");
        String password = etPassword.getText().toString();
        password = PasswordEncoder.encode(password);
        String phoneNum = etNum.getText().toString();
        String contactName = etContact.getText().toString();
        String code = etPhoneCode.getText().toString();
        String finalPwd = password;
        ApiClient.create(ApiService.class)
                .changeOrgContact(contactName, finalPwd, phoneNum, code)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    // Re-enables saving and hides loading once the request ends, so a failed save
                    // can be retried.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnSave.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        hideLoading();
                        btnSave.setEnabled(true);
                        ToastUtils.show("手机号已更新");
                        Intent data = new Intent();
                        data.putExtra("orgContactNum", phoneNum);
                        data.putExtra("orgContact", contactName);
                        // Hands the submitted number and name back with RESULT_OK, then closes
                        // through onBackPressed.
                        setResult(RESULT_OK, data);
                        onBackPressed();
                    }
                });
    }

    /**
     * Each check shows its message when it fails, and the || chain stops at the first failure, so
     * only one message appears. For example, an empty password shows the password prompt and the
     * later checks never run. The phone checks come from isPhoneValid, which shows its own
     * messages.
     */
    private boolean isFormValid() {
        String password = etPassword.getText().toString();
        return !(ToastUtils.showIf(TextUtils.isEmpty(password), "请输入密码") ||
                ToastUtils.showIf(!FileUtil.isValidPassword(password), "密码请输入6-16位数字、英文（区分大小写）的组合") ||
                ToastUtils.showIf(TextUtils.isEmpty(etContact.getText().toString()), "请输入联系人姓名") ||
                !isPhoneValid() ||
                ToastUtils.showIf(TextUtils.isEmpty(etPhoneCode.getText().toString()), "请输入短信验证码"));
    }

    /**
     * Checks in order that the number is present, has phone format and differs from orgContactNum,
     * then that the image key is loaded and an image code is typed. The first failure shows its
     * message and ends the chain.
     */
    private boolean isPhoneValid() {
        String phoneNum = etNum.getText().toString();
        boolean invalid = ToastUtils.showIf(TextUtils.isEmpty(phoneNum), "请输入手机号") ||
                ToastUtils.showIf(!FileUtil.isPhoneNumber(phoneNum), "请正确输入手机号") ||
                ToastUtils.showIf(phoneNum.equals(orgContactNum), "手机号已存在") ||
                ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试") ||
                ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // 图形码未加载时重新获取
        if (!imageCodeView.hasCodeKey()) {
            // Runs even when an earlier check failed first, because it tests the key again rather
            // than the chain's result.
            imageCodeView.getCode();
        }
        return !invalid;
    }
}
