/*
 * Activates an account that is not yet active by confirming an SMS code and setting a new
 * password, then signs the user in. Callers open it through start, which packs the user's mobile,
 * account, id and type into intent extras, and initView rebuilds a UserBean from them and loads an
 * image code. The SMS-code button checks the image code before requesting a code. The activate
 * button runs validateForm, submits the encoded password with the SMS code, and on success logs in
 * with that same encoded password. After login the screen hands off to
 * LoginActivity.handleLoginResult, or to RootActivity if login fails, and closes either way.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

import common.util.ToastUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;

/**
 * 激活账号界面
 */
public class ActivationAccountActivity extends BaseActivity {

    @BindView(R.id.text_view_hint)
    TextView tvHint;   // 提示手机号

    @BindView(R.id.edit_text_phonecode)
    TextView etCode;  // 短信验证码

    @BindView(R.id.countdown_phone_code)
    CountdownTextView btnCode;  // 发送短信验证码按钮

    @BindView(R.id.edit_text_psw_new)
    TextView etPswNew;   // 密码

    @BindView(R.id.edit_text_psw_confirm)
    TextView etPswConfirm;   // 二次输入密码

    @BindView(R.id.button_activate)
    Button btnActivate;

    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    /**
     * Holds only what the launch intent carried; the SMS, activation and login requests all read
     * from it.
     */
    private UserBean user;


    @Override
    protected int getLayoutId() {
        return R.layout.activation_account_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        user = new UserBean();
        user.mobile = getIntent().getStringExtra("mobile");
        user.userAccount = getIntent().getStringExtra("account");
        user.userId = getIntent().getStringExtra("userId");
        // Falls back to user type 4 when the intent has no userType extra.
        user.userType = getIntent().getIntExtra("userType", 4);
        tvHint.setText(String.format("提示：您的账号还未激活。短信验证码将会发送到：%s，请正确填写验证码以激活账号。", user.mobile));

        // Requested up front because checkImageCode needs a key before any SMS code can be sent.
        imageCodeView.getCode();
    }

    private void submitActivation() {
        showLoading("请稍后...");
        // Blocks repeat taps while the request runs; onFinish turns the button back on whether the
        // request succeeds or fails.
        btnActivate.setEnabled(false);
        // Encoded once here, and loginAndFinish receives this same encoded value, so the plain
        // text is never sent.
        String passwd = PasswordEncoder.encode(etPswNew.getText().toString());

        ApiClient.create(ApiService3.class)
                .activateAccount(user.userId, user.mobile, etCode.getText().toString(), passwd)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnActivate.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        hideLoading();
                        ToastUtils.show("激活成功");
                        // Logs in with the account name from the intent, not the mobile the code
                        // went to.
                        loginAndFinish(user.userAccount, passwd);
                    }
                });
    }

    /**
     * Sends the mobile with the image code key and the typed image code. The countdown starts only
     * on success, and an error re-enables the button so the user can try again.
     */
    private void requestSmsCode(String mobile) {
        showLoading("请稍后");
        ApiClient.create(ApiService3.class)
                .sendActivationCode(mobile, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        btnCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show("验证码发送成功");
                        btnCode.startCountdown();
                    }
                });
    }

    /**
     * Returns true only when an image code key is loaded and some image code text was typed. If no
     * key is loaded, it first asks for one; if the key is still missing at the next check, the
     * load-failed message is shown.
     */
    private boolean checkImageCode() {
        if (!imageCodeView.hasCodeKey()) {
            imageCodeView.getCode();
        }

        // The || stops at the first check that reports true, so at most one of the two messages
        // appears.
        if (ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码")) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in screen order and stop at the first failure: image code, SMS code, new password
     * present, password format, confirmation present, and finally that both passwords match. For
     * example "abc123" and "abc124" fail at the last step and show the mismatch message.
     */
    private boolean validateForm() {
        if (!checkImageCode()) return false;
        if (ToastUtils.showIf(TextUtils.isEmpty(etCode.getText().toString()), "请输入短信验证码"))
            return false;

        if (ToastUtils.showIf(TextUtils.isEmpty(etPswNew.getText().toString()), "请填写新密码"))
            return false;

        if (ToastUtils.showIf(!FileUtil.isValidPassword(etPswNew.getText().toString()), "请输入6-16位数字、英文（区分大小写）的组合"))
            return false;

        if (ToastUtils.showIf(TextUtils.isEmpty(etPswConfirm.getText().toString()), "请再次输入密码"))
            return false;

        if (ToastUtils.showIf(!TextUtils.equals(etPswNew.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致"))
            return false;

        return true;
    }

    /**
     * Uses the already encoded password and the userType taken from the intent.
     */
    private void loginAndFinish(String account, String psw) {
        showLoading("登录中...");
        ApiClient.create(ApiService3.class)
                .login(account, psw, user.userType)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        super.onError(code, message);
                        // The account is already active at this point, so a failed login still
                        // leaves the screen, going to RootActivity with 3.
                        RootActivity.launch(ActivationAccountActivity.this, 3);
                        finish();
                    }

                    @Override
                    public void onSuccess(UserBean bean) {
                        hideLoading();
                        // Flags the returned bean before LoginActivity.handleLoginResult receives
                        // it along with the account and encoded password.
                        bean.registerToRealName = true;
                        LoginActivity.handleLoginResult(getActivity(), account, psw, bean);
                        finish();
                    }
                });
    }

    /**
     * Both buttons share one handler, and each branch hides the keyboard before it validates.
     */
    @OnClick({R.id.button_activate, R.id.countdown_phone_code})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.countdown_phone_code:
                FileUtil.hideKeyboard(this);
                // The SMS request needs a non-empty mobile from the intent as well as a passing
                // image code check.
                if (user != null && !TextUtils.isEmpty(user.mobile) && checkImageCode())
                    requestSmsCode(user.mobile);
                break;

            case R.id.button_activate:
                FileUtil.hideKeyboard(this);
                if (validateForm()) {
                    submitActivation();
                }

                break;
        }
    }

    /**
     * Writes the four fields that initView reads back, under the same extra keys.
     */
    public static void start(Activity activity, UserBean user) {
        Intent intent = new Intent(activity, ActivationAccountActivity.class);
        intent.putExtra("mobile", user.mobile);
        intent.putExtra("account", user.userAccount);
        intent.putExtra("userId", user.userId);
        intent.putExtra("userType", user.userType);
        activity.startActivity(intent);
    }
}
