/*
 * Registers an individual user by phone number with an image code, SMS code, repeated password, a
 * notary office picked in NotarySelectActivity, an optional invite code and the agreement tick
 * box. Asking for an SMS code first checks the phone and image code, then calls sendSmsCode with a
 * key signed by the current minute. Registering checks the whole form, sends registerPerson with
 * the encoded password, and on success logs in with that same encoded value. notaryId is set only
 * by onActivityResult, the agreement state lives on tvAgreement, and the invite code is checked
 * with the server once it reaches six characters.
 */
package com.telrevex.cloud.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

import java.util.Date;

public class RegisterPersonActivity extends BaseActivity {

    /**
     * onActivityResult matches this request code to know the notary selection has come back.
     */
    private static final int REQUEST_NOTARY_SELECT = 1;

    /**
     * Null until a notary is chosen; checkRegisterForm rejects an empty value, so registration
     * cannot go ahead without a choice.
     */
    private String notaryId;

    @BindView(R.id.edit_text_phone)
    EditText etPhone;
    @BindView(R.id.edit_view_check_code)
    EditText etCode;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;
    @BindView(R.id.edit_text_password)
    EditText etPassword;
    @BindView(R.id.edit_text_password2)
    EditText etConfirmPassword;
    @BindView(R.id.et_invite_code)
    EditText etInvitedCode;
    @BindView(R.id.button_get_check_code)
    CountdownTextView btnCode;
    @BindView(R.id.text_view_notary_select)
    TextView tvNotarySelect;
    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;
    @BindView(R.id.iv_check)
    View ivCheck;
    @BindView(R.id.button_register)
    Button btnRegister;

    @OnClick({R.id.button_get_check_code, R.id.text_view_agreement, R.id.iv_check, R.id.button_register, R.id.text_view_notary_select})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_notary_select:
                openNotarySelect();
                break;

            case R.id.text_view_agreement:
            case R.id.iv_check:
                // Both views toggle together, and checkRegisterForm reads tvAgreement's selected
                // flag.
                boolean selected = !tvAgreement.isSelected();
                tvAgreement.setSelected(selected);
                ivCheck.setSelected(selected);
                break;

            case R.id.button_register:
                // 注册
                FileUtil.hideKeyboard(this);
                if (checkRegisterForm()) {
                    String phone = etPhone.getText().toString();
                    String code = etCode.getText().toString();
                    String pwd = etPassword.getText().toString();
                    submitRegister(phone, code, pwd);
                }
                break;

            case R.id.button_get_check_code:
                // 发送验证码操作
                FileUtil.hideKeyboard(this);
                if (checkPhoneAndImageCode()) {
                    // Switched off before the request so it cannot be tapped again; sendCheckCode
                    // switches it back on after an error or starts its countdown after success.
                    btnCode.setEnabled(false);
                    sendCheckCode();
                }
                break;

        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        FileUtil.styleAgreementText(tvAgreement);
        etInvitedCode.addTextChangedListener(createInviteCodeWatcher());
        // Loads the first image code at start; checkPhoneAndImageCode will not let an SMS be
        // requested until a code key is present.
        imageCodeView.getCode();
    }

    public TextWatcher createInviteCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a value of exactly six characters is checked. Typing the sixth character
                // runs the format check and, if it passes, the server check; shorter or longer
                // text waits until the form is submitted.
                if (s.toString().length() == 6) {
                    if (ToastUtils.showIf(!TextUtils.isEmpty(s.toString()) && !FileUtil.isInviteCode(s.toString()),
                            "推荐码格式不正确！")) {
                        return;
                    }
                    // onSuccess ignores the reply and this observer overrides no error handler.
                    checkInviteCode(s.toString());
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_person_activity;
    }

    private void sendCheckCode() {
        String phone = etPhone.getText().toString();
        // 发送验证码接口
        String time = DateUtils.format("yyyyMMddHHmm", new Date().getTime());
        String productKey = PasswordEncoder.encode("PRODUCT_KEY_SALT_PLACEHOLDER" + time);
        ApiClient.create(ApiService3.class)
                .sendSmsCode(phone, time, productKey, 0.0, 0.0, null, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(ApiClient.<UserBean>applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // On error the label is reset and the button switched on so the user can
                        // try again. On success the countdown widget takes over the button.
                        btnCode.setText("发送验证码");
                        btnCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(UserBean object) {
                        btnCode.startCountdown();
                    }
                });
    }

    private void openNotarySelect() {
        ActivityUtils.startForResult(this, NotarySelectActivity.class, REQUEST_NOTARY_SELECT);
    }

    private void checkInviteCode(String inviteCode) {
        ApiClient.create(ApiService3.class).checkInviteCode(inviteCode)
                .compose(ApiClient.<Object>applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    private void loginAfterRegister(final String phone, final String pwd) {
        // Both outcomes close this screen: a failed login goes to RootActivity with argument 3,
        // and a successful one passes the bean to LoginActivity.handleLoginResult.
        ApiClient.create(ApiService3.class)
                .login(phone, pwd, 2)
                .compose(ApiClient.<UserBean>applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        RootActivity.launch(RegisterPersonActivity.this, 3);
                        finish();
                    }

                    @Override
                    public void onSuccess(UserBean bean) {
                        bean.registerToRealName = true;
                        LoginActivity.handleLoginResult(getActivity(), phone, pwd, bean);
                        finish();
                    }
                });
    }


    /**
     * 提交表单
     */
    private void submitRegister(final String phone, String code, String pwd) {

        // On success the button stays off because the screen closes after login; only the error
        // path turns it back on.
        btnRegister.setEnabled(false);
        btnRegister.setText("注册中...");

        // The account name is the phone number with a gzy prefix, e.g. phone 13800000000 gives
        // gzy13800000000.
        String userName = String.format("gzy%s", phone);
        // The encoded password is used for registration and reused as is for the login that
        // follows.
        String pwdEncode = PasswordEncoder.encode(pwd);
        ApiClient.create(ApiService3.class)
                .registerPerson(phone, code, pwdEncode, notaryId, userName, etInvitedCode.getText().toString())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        // The server's message is shown in a dialog, not a toast.
                        new MessageDialog()
                                .setTitle("注册失败")
                                .setMessage(msg)
                                .setPositiveButton(null, null)
                                .show(getActivity());
                        btnRegister.setEnabled(true);
                        btnRegister.setText("注册");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        btnRegister.setText("登录中...");
                        loginAfterRegister(phone, pwdEncode);
                    }
                });
    }

    /**
     * 注册表单校验
     *
     * @return 校验结果
     */
    private boolean checkRegisterForm() {
        String pwd = etPassword.getText().toString();
        // The chain stops at the first failed check, so only that toast appears;
        // checkPhoneAndImageCode runs first and shows its own. A password shorter than 6 fails
        // before isValidPassword is asked, and the invite code is checked only when it is not
        // empty.
        return !(!checkPhoneAndImageCode()
                || ToastUtils.showIf(TextUtils.isEmpty(etCode.getText().toString()), "请输入短信验证码！")
                || ToastUtils.showIf(TextUtils.isEmpty(notaryId), "请选择公证处！")
                || ToastUtils.showIf(TextUtils.isEmpty(pwd), "请输入密码！")
                || ToastUtils.showIf(!tvAgreement.isSelected(), "请先勾选同意《公证云平台用户服务协议》和《公证云隐私政策》")
                || ToastUtils.showIf(pwd.length() < 6 || !FileUtil.isValidPassword(pwd), "密码为6~16位字母和数字组合！")
                || ToastUtils.showIf(!TextUtils.equals(pwd, etConfirmPassword.getText().toString()), "两次密码输入不一致！")
                || ToastUtils.showIf(!TextUtils.isEmpty(etInvitedCode.getText().toString()) && !FileUtil.isInviteCode(etInvitedCode.getText().toString()),
                "推荐码格式不正确！"));
    }


    /**
     * 手机和图形验证码校验
     *
     * @return 校验结果
     */
    private boolean checkPhoneAndImageCode() {

        String phone = etPhone.getText().toString();
        boolean fail = ToastUtils.showIfEmpty(phone, "请输入手机号码！")
                || (ToastUtils.showIf(!FileUtil.isPhoneNumber(phone), "手机号格式不正确！"))
                || ToastUtils.showIf(!imageCodeView.hasCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // Runs whatever the checks found, so a missing key both fails this check and starts
        // loading a new image code for the next try.
        if (!imageCodeView.hasCodeKey()) {
            imageCodeView.getCode();
        }
        return !fail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the notary request is used; a cancel keeps the earlier choice.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NOTARY_SELECT) {
            String notaryName = data == null ? "" : data.getStringExtra("ResultNotaryName");
            // With no data both the name and the id become empty, and the empty id makes
            // checkRegisterForm ask for a notary again.
            notaryId = data == null ? "" : data.getStringExtra("ResultNotaryID");
            tvNotarySelect.setText(notaryName);
        }
    }
}
