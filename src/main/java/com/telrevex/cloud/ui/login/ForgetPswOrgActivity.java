/*
 * Resets an organisation account's password using a code sent to a phone number or email address.
 * validateAccount checks the account, the contact and the image code, and sendResetCode requests
 * the code, with the countdown starting on success. The finish button runs validateReset, which
 * repeats those checks and adds the code and password checks. submitReset then sends the encoded
 * new password and, on success, shows the server's message and opens RootActivity. validateAccount
 * also requests a new image code whenever the key is missing.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;
import com.google.gson.JsonObject;

import common.util.ToastUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;

public class ForgetPswOrgActivity extends BaseActivity {

    @BindView(R.id.edit_text_org)
    EditText etAccount;

    @BindView(R.id.edit_text_num)
    EditText etPhone;

    @BindView(R.id.edit_text_phonecode)
    EditText etCode;

    @BindView(R.id.edit_text_psw)
    EditText etNewPsw;

    @BindView(R.id.edit_text_confirm_psw)
    EditText etPswConfirm;

    @BindView(R.id.tv_countdown)
    CountdownTextView btnSendCode;

    @BindView(R.id.button_finish)
    Button btnForgetPsw;

    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;


    @Override
    protected int getLayoutId() {
        return R.layout.forget_psw_org_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Loaded immediately because validateAccount will not pass without the image code key.
        imageCodeView.getCode();
    }

    private void submitReset() {
        // Only this encoded form of the new password leaves the device.
        final String passwd = PasswordEncoder.encode(etNewPsw.getText().toString());
        showLoading("请稍后");

        ApiClient.create(ApiService3.class)
                .resetOrgPassword(etAccount.getText().toString(),
                        etPhone.getText().toString(),
                        etCode.getText().toString(),
                        passwd)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    // Re-enables the finish button that onClick disabled just before it called
                    // submitReset.
                    @Override
                    public void onFinish() {
                        btnForgetPsw.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        hideLoading();
                        btnForgetPsw.setEnabled(true);
                        // Shows the "message" field read from the JSON result.
                        ToastUtils.show(ApiObserver.getString(result, "message"));

                        RootActivity.launch(ForgetPswOrgActivity.this, 3);
                    }
                });
    }


    /**
     * Runs validateAccount first, then the presence checks for the code, the new password and the
     * confirmation, then the format and match checks. The first check that fails shows its message
     * and returns false.
     */
    private boolean validateReset() {
        if (!validateAccount()
                || ToastUtils.showIfEmpty(etCode.getText().toString(), "请输入验证码")
                || ToastUtils.showIfEmpty(etNewPsw.getText().toString(), "请填写新密码")
                || ToastUtils.showIfEmpty(etPswConfirm.getText().toString(), "请再次输入密码")) {
            return false;
        }

        if (ToastUtils.showIf(!FileUtil.isValidPassword(etAccount.getText().toString().replace("@","")), "机构账号错误")
                || ToastUtils.showIf(!FileUtil.isValidPassword(etNewPsw.getText().toString()), "请输入6-16位数字、英文（区分大小写）的组合")
                || ToastUtils.showIf(!TextUtils.equals(etNewPsw.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致")) {
            return false;
        }
        return true;
    }

    private void sendResetCode() {
        // Disabled before the request. An error restores the button with retry text, and on
        // success the countdown takes it over.
        btnSendCode.setEnabled(false);
        ApiClient.create(ApiService3.class)
                .sendOrgResetCode(etAccount.getText().toString(),
                        etPhone.getText().toString(),
                        imageCodeView.getImageCodeKey(),
                        imageCodeView.getImageCode())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        btnSendCode.setText("重新发送");
                        btnSendCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show("验证码已发送");
                        btnSendCode.startCountdown();
                    }
                });
    }

    /**
     * Checks, in order, the account, a contact that is either a phone number or an email, and the
     * image code, stopping at the first failure. A contact rejected by FileUtil.isPhoneNumber
     * still passes if FileUtil.isEmail accepts it.
     */
    private boolean validateAccount() {
        String userMobile = etPhone.getText().toString();
        if (ToastUtils.showIfEmpty(etAccount.getText().toString(), "请填写机构账号")
                || ToastUtils.showIfEmpty(userMobile, "请输入邮箱或手机号！")
                || ToastUtils.showIf(!FileUtil.isPhoneNumber(userMobile) && !FileUtil.isEmail(userMobile), "请输入正确的邮箱或手机号")
                || ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码")) {
            // On failure a missing key is requested again, so the user's next attempt has an image
            // code to check against.
            if (!imageCodeView.hasCodeKey()) {
                imageCodeView.getCode();
            }
            return false;
        }

        // After the key check above has passed, this reload runs only if the key has been lost
        // since that check.
        if (!imageCodeView.hasCodeKey()) {
            imageCodeView.getCode();
        }
        return true;
    }

    @OnClick({R.id.button_finish, R.id.tv_countdown})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_countdown:
                FileUtil.hideKeyboard(this);
                if (validateAccount()) {
                    sendResetCode();
                }
                break;
            case R.id.button_finish:
                FileUtil.hideKeyboard(this);
                if (validateReset()) {
                    // Disabled here rather than in submitReset; the request's onFinish and
                    // onSuccess turn it back on.
                    btnForgetPsw.setEnabled(false);
                    submitReset();
                }
                break;
            default:
                break;
        }
    }
}
