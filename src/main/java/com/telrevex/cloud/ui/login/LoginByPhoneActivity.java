/*
 * Logs a user in with a phone number and an SMS code. Asking for a code requires a valid phone
 * number and a filled-in image code. The countdown starts at once, then the server is asked
 * whether the number is registered, and the SMS is requested only when it answers "0"; every
 * failure path resets the countdown. Login also needs a non-empty SMS code and the agreement
 * selected, then submits and passes the returned user to LoginActivity.handleLoginResult. The
 * agreement text and the check icon share one selected state.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;
import com.google.gson.JsonObject;

import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * 手机验证码登录
 */
public class LoginByPhoneActivity extends BaseActivity {
    @BindView(R.id.edit_text_phone)
    EditText etPhone;

    @BindView(R.id.edit_text_check_code)
    EditText etCode;

    @BindView(R.id.countdown_phone_code)
    CountdownTextView btnCode;

    @BindView(R.id.login)
    Button btnLogin;

    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;

    @BindView(R.id.iv_check)
    View ivCheck;

    @OnClick({
            R.id.countdown_phone_code,
            R.id.text_view_agreement,
            R.id.iv_check,
            R.id.login
    })
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdown_phone_code:
                // The keyboard is hidden before validating so error toasts are not hidden behind
                // it.
                FileUtil.hideKeyboard(this);
                if (validateInput()) {
                    checkRegisterAndSendCode();
                }
                break;
            case R.id.login:
                FileUtil.hideKeyboard(this);
                String code = etCode.getText().toString();
                // The checks short-circuit left to right, so only the first failing one shows its
                // toast; login runs only when every helper call returns false.
                if (validateInput() &&
                        !ToastUtils.showIfEmpty(code, "请输入短信验证码...") &&
                        !ToastUtils.showIf(!tvAgreement.isSelected(), "请先勾选同意《公证云平台用户服务协议》和《公证云隐私政策》")) {
                    login();
                }
                break;
            case R.id.text_view_agreement:
            case R.id.iv_check:
                // tvAgreement's selected state decides the outcome and ivCheck mirrors it, so
                // tapping either view flips both together.
                boolean checked = tvAgreement.isSelected();
                tvAgreement.setSelected(!checked);
                ivCheck.setSelected(!checked);
                break;
        }
    }

    private void sendSmsCode(String phoneNumber) {
        ApiService3 service = ApiClient.create(ApiService3.class);
        // The image-code key and answer are read when the request is sent, so they must still
        // match the image that was validated.
        service.sendCode(phoneNumber, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(ApiClient.<Object>applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Resetting the countdown lets the user ask for a code again after a
                        // failed send.
                        btnCode.reset();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("验证码发送成功");
                    }
                });
    }

    /**
     * Returns true only when the phone number is non-empty and well formed, an image-code key
     * exists and the image code is non-empty. The first failing check shows its toast. For
     * example, with an empty phone and no key, only the phone toast appears, but a new image code
     * is still requested below.
     */
    private boolean validateInput() {
        boolean error = false;

        String phone = etPhone.getText().toString();
        if (ToastUtils.showIfEmpty(phone, "请输入手机号码！") ||
                ToastUtils.showIf(!FileUtil.isPhoneNumber(phone), "手机号格式不正确！") ||
                ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试") ||
                ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码")) {
            error = true;
        }

        // Runs whatever the checks above returned, so a missing image code is reloaded even when
        // an earlier check already failed.
        if (!imageCodeView.hasCodeKey()) {
            imageCodeView.getCode();
        }

        return !error;
    }

    private void checkRegisterAndSendCode() {
        // The countdown starts before the registration check returns; each failure branch below
        // calls reset to undo it.
        btnCode.startCountdown();

        final String phone = etPhone.getText().toString();
        ApiService3 service = ApiClient.create(ApiService3.class);
        service.checkRegistered(phone).compose(ApiClient.<JsonObject>applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        btnCode.reset();
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        String isReg = ApiObserver.getString(data, "isReg");
                        // TextUtils.equals accepts null, so a missing isReg value falls into the
                        // not-registered branch instead of throwing.
                        if (TextUtils.equals("0", isReg)) {
                            sendSmsCode(phone);
                        } else {
                            ToastUtils.show("该手机尚未注册!");
                            btnCode.reset();
                        }
                    }
                });

    }

    private void login() {
        btnLogin.setText("正在登录...");
        // Disabled so a second tap cannot submit again while this request runs.
        btnLogin.setEnabled(false);

        final String phone = etPhone.getText().toString();
        final String code = etCode.getText().toString();

        ApiService3 service = ApiClient.create(ApiService3.class);
        service.loginByCode(phone, code, 2)
                .compose(ApiClient.<UserBean>applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    // Restores the label and re-enables the button that login set above.
                    @Override
                    public void onStart() {
                        super.onStart();
                        btnLogin.setText("登录");
                        btnLogin.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(UserBean data) {
                        // Hands the phone, the fixed string "====" and the returned user to the
                        // shared login-result handling.
                        LoginActivity.handleLoginResult(getActivity(), phone, "====", data);
                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Loads the first image code at start so that validateInput can find a key.
        imageCodeView.getCode();
        FileUtil.styleAgreementText(tvAgreement);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_by_phone_activity;
    }
}
