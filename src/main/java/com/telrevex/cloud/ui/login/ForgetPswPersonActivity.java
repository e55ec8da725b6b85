/*
 * Runs password recovery for personal accounts. The phone number and image code are checked
 * locally, the server confirms the phone is registered, an SMS code is requested, and the SMS code
 * is then sent for verification. The image code key is loaded in initView and reloaded whenever
 * validation finds it missing; both the SMS request and the finish step need it. Each button is
 * disabled while its request runs and re-enabled by that request's callbacks, so a second tap
 * cannot start an overlapping request.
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

import common.util.DateUtils;
import common.util.ToastUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;

/**
 * 个人忘记密码界面
 */

public class ForgetPswPersonActivity extends BaseActivity {
    @BindView(R.id.edit_text_num)
    EditText etPhone;
    @BindView(R.id.edit_text_phonecode)
    EditText etPhoneCode;
    @BindView(R.id.button_get_check_code)
    CountdownTextView btnCode;
    @BindView(R.id.button_finish)
    Button btnFinish;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    @OnClick({R.id.button_finish, R.id.button_get_check_code})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_get_check_code:
                FileUtil.hideKeyboard(this);

                if (!isPhoneAndImageCodeValid()) {
                    return;
                }

                // Disabled before the network call so repeated taps cannot queue several
                // registration checks. Every failure path below turns it back on, and a successful
                // send hands it to startCountdown instead.
                btnCode.setEnabled(false);
                checkRegisteredAndSendCode();
                break;
            case R.id.button_finish:
                FileUtil.hideKeyboard(this);

                if(!isFinishInputValid()){
                    return;
                }
                btnFinish.setEnabled(false);
                submitPasswordReset();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_psw_person_activity;
    }

    @Override
    protected void initView(Bundle bundle) {
        imageCodeView.getCode();
    }

    private void checkRegisteredAndSendCode(){
        String tel = etPhone.getText().toString();
        ApiClient.create(ApiService3.class)
                .checkRegistered(tel)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>(){
                    @Override
                    public void onError(int code,String msg) {
                        super.onError(code,msg);
                        btnCode.setEnabled(true);
                    }
                    @Override
                    public void onSuccess(JsonObject respObj) {
                        // Any value other than "0", including a missing field, counts as not
                        // registered, and no SMS is requested.
                        String isReg = ApiObserver.getString(respObj,"isReg");
                        if(TextUtils.equals("0",isReg)){ //已经注册
                            sendCheckCode(tel);
                        }else{
                            ToastUtils.show("该手机尚未注册!");
                            btnCode.setEnabled(true);
                        }
                    }
                });
    }

    private void sendCheckCode(String tel) {
        showLoading("请稍后");

        // The same 12-digit timestamp (year through minute) is sent in clear and folded into the
        // token, so both values always describe the same minute.
        String formattedDate = DateUtils.formatNow("yyyyMMddHHmm");
        String token = PasswordEncoder.encode("SIGN_SALT_PLACEHOLDER" + formattedDate);
        // The image code key and the user's answer travel with the SMS request, which is why the
        // image check must pass before this call.
        ApiClient.create(ApiService3.class)
                .getCheckCode(tel, formattedDate, token, 0, imageCodeView.getImageCodeKey(),imageCodeView.getImageCode())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        super.onError(errorCode, message);
                        btnCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object respObj) {
                        ToastUtils.show("验证码发送成功");
                        btnCode.startCountdown();
                    }
                });
    }

    private void submitPasswordReset() {
        showLoading("正在加载...");

        // Only the phone number and SMS code are sent. On success the server's message is shown
        // and RootActivity is launched with 3; onFinish restores the finish button whatever the
        // outcome.
        ApiClient.create(ApiService3.class)
                .verifyCode(etPhone.getText().toString(), etPhoneCode.getText().toString())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        btnFinish.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JsonObject respObj) {
                        hideLoading();
                        ToastUtils.show(ApiObserver.getString(respObj,"message"));
                        RootActivity.launch(ForgetPswPersonActivity.this, 3);
                    }
                });
    }

    private boolean isFinishInputValid(){
        // Reruns the phone and image-code checks first, so a missing image code also blocks the
        // finish step; the SMS code check runs only if those passed.
        boolean isValid = isPhoneAndImageCodeValid();
        String code = etPhoneCode.getText().toString();
        // The code needs at least four characters, all digits: "123" fails the length test and
        // "12a4" fails the pattern, and both show the same toast.
        isValid = isValid && !ToastUtils.showIf(code.length() < 4 || !code.matches("[0-9]+"),
                "请检查验证码输入");
        return isValid;
    }

    private boolean isPhoneAndImageCodeValid(){
        String tel = etPhone.getText().toString();
        boolean stopped = ToastUtils.showIfEmpty(tel, "请输入手机号码！");
        // Each later check runs only while stopped is still false, so evaluation ends at the first
        // failure, in the order empty phone, phone format, image key, image answer.
        stopped = stopped || ToastUtils.showIf(!FileUtil.isPhoneNumber(tel), "手机号格式不正确！");
        stopped = stopped || ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试");
        stopped = stopped || ToastUtils.showIf(imageCodeView.getImageCode().length()==0, "请输入图形码");

        // Runs whatever the other checks found, so a failed image load is retried on every
        // validation attempt until a key arrives.
        if(!imageCodeView.hasCodeKey())
            imageCodeView.getCode();

        return !stopped;
    }
}
