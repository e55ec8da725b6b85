/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit the number
 * with that code. Both requests map the server's response code to a fixed message before
 * ApiObserver sees it, and each outcome is read from the code passed to onError. Sending is
 * followed by a 60-second countdown that keeps the send button disabled. Binding with code 5
 * notifies CallingNumberListActivity and closes the screen with RESULT_OK. timerDisposable links
 * startCountdown to onDestroy, so the ticks stop when the screen does.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.FileUtil;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallingNumberBoundActivity extends BaseActivity {

    @BindView(R.id.et_input) EditText etInput;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btnSendCode)
    Button btnCodeSend;
    @BindView(R.id.btn)
    Button btn;

    private Disposable timerDisposable;
    //短信验证码倒计时
    private int countdown;

    /**
     * An empty field and a number that FileUtil.isPhoneNumber rejects each show their own toast
     * and fail the check.
     */
    private boolean checkPhoneValid() {
        if (ToastUtils.showIf(etInput.length() == 0, "请输入手机号")) {
            return false;
        }
        if(ToastUtils.showIf(!FileUtil.isPhoneNumber(etInput.getText().toString()), "请输入正确手机号码")) {
            return false;
        }
        return true;
    }

    /**
     * intervalRange(1, 60, 0, 1s) emits 60 ticks, the first one at once, so the label shows 59
     * straight away. It reaches 0 on the last tick, about 59 seconds later, and then the button is
     * enabled again. setSendCodeEnabled resets the text, so the retry label is written after it.
     */
    private void onCountdownTick(Long aLong) throws Exception {
        countdown--;
        if (countdown <= 0) {
            setSendCodeEnabled(true);
            btnCodeSend.setText("重新获取");
        } else {
            btnCodeSend.setText(String.format(Locale.CHINESE, "%d 秒后重新获取", countdown));
        }
    }

    /**
     * Copies the code and replaces the server's message for codes 1, 5 and 6; any other code keeps
     * the server's message. Code 6 also starts the countdown during this mapping.
     */
    private ApiResponse convertSendCodeResponse(ApiResponse res) throws Exception {
        ApiResponse result = new ApiResponse();
        result.code = res.code;
        String msg = res.message;
        switch (res.code) {
            case 1:
                msg = "请求失败，请重试！";
                break;
            case 6://sendcode_success
                startCountdown();
                msg = "验证码发送成功";
                break;
            case 5:
                msg = "该号码已被绑定！";
                break;
        }
        result.message = msg;
        return result;
    }


    private void startCountdown() {
        this.countdown = 60;
        btnCodeSend.setSelected(true);
        // Ticks are observed on the main thread, because onCountdownTick changes the button's text
        // and enabled state.
        this.timerDisposable = Observable.intervalRange(1, countdown, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> onCountdownTick(o));
    }

    /**
     * 请求短信验证码
     */
    private void sendVerifyCode(String phone) {
        showLoading("请稍后...");
        // The button is disabled before the request, so further taps cannot send again. onError
        // enables it again for every code except 6, which leaves that to the countdown.
        setSendCodeEnabled(false);
        ApiClient.create(ApiService.class).sendCode(phone).compose(ApiClient.applySchedulers())
                .map(r -> {
                    return convertSendCodeResponse(r);
                })
                .subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        if (code != 6) {//非短信发送成功状态码，使发送验证码按钮可重新点击
                            setSendCodeEnabled(true);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {}
                });
    }

    private void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            btnCodeSend.setEnabled(true);
            btnCodeSend.setText("获取验证码");
        } else {
            btnCodeSend.setEnabled(false);
        }
    }

    /**
     * Runs the phone checks first, then requires a code of at least 4 characters.
     */
    private boolean checkBindInput() {
        if (!checkPhoneValid()) {
            return false;
        }
        if (ToastUtils.showIf(etCode.length() == 0, "请输入验证码")) {
            return false;
        }
        if (ToastUtils.showIf(etCode.length() < 4, "请检查验证码输入")) {
            return false;
        }
        return true;
    }

    private void bindPhone(final String phone, String code) {
        showLoading("正在验证...");
        // The bind button stays disabled until onFinish, which enables it again whatever the
        // outcome.
        btn.setEnabled(false);

        ApiClient.create(ApiService.class).bindPhone(phone, code)
                .map(r -> {
                    ApiResponse result = new ApiResponse();
                    result.code = r.code;
                    String msg = r.message;
                    // Code 1 is a failed request, 5 a successful bind and 3 a wrong code; other
                    // codes keep the server's message.
                    switch (r.code) {
                        case 1:
                            msg = "请求失败，请重试！";
                            break;
                        case 5:
                            msg = "绑定成功！";
                            break;
                        case 3:
                            msg = "验证码错误,请重新输入!";
                            break;
                    }
                    result.message = msg;
                    return result;
                })
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btn.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        // A successful bind arrives as code 5 here. The number is passed to
                        // CallingNumberListActivity before the screen returns RESULT_OK and
                        // finishes.
                        if (code == 5) {
                            CallingNumberListActivity.onNumberBound(phone);

                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the ticks from writing to the button after the activity is destroyed.
        if (this.timerDisposable != null) {
            this.timerDisposable.dispose();
        }
        this.timerDisposable = null;
    }

    @OnClick({R.id.btn, R.id.btnSendCode})
    void onClick(View view) {
        // Both buttons share this handler, and a failed validation stops before any request is
        // sent.
        switch (view.getId()) {
            case R.id.btnSendCode:
                if (checkPhoneValid()) {
                    sendVerifyCode(etInput.getText().toString());
                }
                break;
            case R.id.btn:
                if (checkBindInput()) {
                    bindPhone(etInput.getText().toString(), etCode.getText().toString());
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.calling_number_bound_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }
}
