/*
 * Runs sign-up for an organization account: the user enters account name, password twice, email,
 * an emailed code and an optional invite code, picks an entry on NotarySelectActivity, and ticks
 * the agreement. Sending the email code and submitting both call ApiService3 through
 * ApiClient.applySchedulers. A successful registration shows a dialog, and dismissing it logs in
 * with the same name and encoded password, then hands the UserBean to
 * LoginActivity.handleLoginResult and closes this screen. notaryId, set in onActivityResult, and
 * the selected state of tvAgreement, set in onClick, are both read by validateForm, so selection
 * and ticking must happen before submit succeeds.
 */
package com.telrevex.cloud.ui.login;

import android.content.DialogInterface;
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

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

/**
 * Registration screen for organization accounts.
 */
public class RegisterOrgActivity extends BaseActivity {
    /**
     * Request code passed to the selector and matched in onActivityResult; any other request code
     * is ignored there.
     */
    private static final int REQUEST_SELECT_NOTARY = 2;
    @BindView(R.id.et_account)
    EditText etAccountName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_confirm)
    EditText etPswConfirm;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_invite_code)
    EditText etInvitedCode;
    @BindView(R.id.tv_notary)
    TextView tvNotary;

    @BindView(R.id.button_register)
    Button btnRegister;

    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;
    @BindView(R.id.et_code)
    EditText etEmailCode;

    @BindView(R.id.countdown_tv_code)
    CountdownTextView countdownTextView;

    @BindView(R.id.iv_check)
    View ivCheck;

    /**
     * Null until a selection returns, and empty if the result carried no Intent; validateForm uses
     * TextUtils.isEmpty, which rejects both.
     */
    private String notaryId;

    @Override
    protected int getLayoutId() {
        return R.layout.register_org_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Styles the agreement text, then attaches the invite-code watcher so checks run while the
        // user types.
        FileUtil.styleAgreementText(tvAgreement);
        etInvitedCode.addTextChangedListener(createInviteCodeWatcher());
    }

    /**
     * Acts only when the text is exactly 6 characters long: a local format check runs first, and
     * only if it passes is the code sent to the server. Typing "AB12C" does nothing; the sixth
     * character triggers the check.
     */
    public TextWatcher createInviteCodeWatcher(){
       return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() == 6){
                    if(!ToastUtils.showIf(!TextUtils.isEmpty(s.toString()) && !FileUtil.isInviteCode(s.toString()), "推荐码格式不正确！")){
                        checkInviteCode(s.toString());
                    }
                }
            }
        };
    }

    /**
     * Sends the code for a server check; the success handler changes nothing on the form, so
     * validateForm does not depend on this result.
     */
    private void checkInviteCode(String code){
        final ApiService3 apiService = ApiClient.create(ApiService3.class);
        apiService.checkInviteCode(code)
                        .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<Object>(){
            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    private void openNotarySelector(){
        ActivityUtils.startForResult(this, NotarySelectActivity.class, REQUEST_SELECT_NOTARY);
    }

    /**
     * Handles only a RESULT_OK reply to REQUEST_SELECT_NOTARY; a null Intent yields an empty name
     * and id, which later fails validation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_NOTARY) {
            String name = data ==null ? "" : data.getStringExtra("ResultNotaryName");
            notaryId = data==null ? "" : data.getStringExtra("ResultNotaryID");

            tvNotary.setText(name);
        }
    }

    /**
     * One handler for all bound clicks, routed by view id; the agreement text and the check icon
     * share one branch.
     */
    @OnClick({R.id.countdown_tv_code, R.id.button_register, R.id.layout_notary, R.id.iv_check, R.id.text_view_agreement})
    void onClick(View view){
        switch (view.getId()){
            case R.id.countdown_tv_code:
                FileUtil.hideKeyboard(this);
                if(!ToastUtils.showIf(etEmail.length() == 0, "请输入邮箱") && !ToastUtils.showIf(!FileUtil.isEmail(etEmail.getText().toString()), "请输入正确邮箱")){
                    // Disabled before the request so repeated taps cannot send twice;
                    // sendEmailCode re-enables it only on failure.
                    countdownTextView.setEnabled(false);
                    sendEmailCode(etEmail.getText().toString());
                }
                break;
            case R.id.layout_notary:
                openNotarySelector();
                break;
            case R.id.button_register:
                // Disabled for the whole submit; re-enabled here at once if validation fails,
                // otherwise in submitRegistration's onFinish.
                btnRegister.setEnabled(false);
                FileUtil.hideKeyboard(this);
                if(validateForm()){
                    submitRegistration();
                }else {
                    btnRegister.setEnabled(true);
                }
                break;
            case R.id.text_view_agreement:
            case R.id.iv_check:
                // The text and the icon toggle to one shared selected value, which keeps them in
                // step; validateForm reads the state from tvAgreement.
                boolean select = !tvAgreement.isSelected();
                tvAgreement.setSelected(select);
                ivCheck.setSelected(select);
                break;
        }
    }

    private void sendEmailCode(String email){
        countdownTextView.setEnabled(false);
        ApiService3 apiService = ApiClient.create(ApiService3.class);
        apiService.sendEmailCode(email)
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<Object>(){

            // Per-request flag: onFinish re-enables the button only when onSuccess did not run, so
            // after a successful send it stays disabled while the countdown starts.
            boolean succeeded = false;
            @Override
            public void onFinish() {
                super.onFinish();
                if(!succeeded){
                    countdownTextView.setEnabled(true);
                }
            }

            @Override
            public void onSuccess(Object o) {
                this.succeeded = true;
                ToastUtils.show("验证码发送成功");
                countdownTextView.startCountdown();
            }
        });

    }

    /**
     * The password is encoded once, and that encoded value is both sent to registerOrg and later
     * passed to login. onFinish restores the button's label and enabled state on success and on
     * error alike.
     */
    private void submitRegistration(){

        btnRegister.setText("注册中...");
        final String name = etAccountName.getText().toString();
        final String pwd =  PasswordEncoder.encode(etPassword.getText().toString());

        ApiService3 apiService = ApiClient.create(ApiService3.class);
        apiService.registerOrg(name, pwd,
                etEmail.getText().toString(), notaryId,
                etInvitedCode.getText().toString(), etEmailCode.getText().toString())
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<Object>(){
            @Override
            public void onFinish() {
                super.onFinish();
                btnRegister.setEnabled(true);
                btnRegister.setText("立即注册");
            }

            @Override
            public void onSuccess(Object o) {
                // The dialog's dismiss listener, not the button, starts the login, so closing the
                // dialog any way proceeds to login.
                new MessageDialog().setTitle("提示")
                        .setMessage("恭喜您，注册成功！\n 若需取证、存证、申请保管函、申请公证书等操作，请立即实名认证。")
                        .setPositiveButton("确定", null)
                        .setOnDismissListener(dialog -> onDialogConfirm(name, pwd, dialog))
                        .show(getActivity());
            }

            @Override
            public void onError(int code, String message) {
                // Shows the server's message; the button is reset by onFinish, so the user can
                // correct the form and resubmit.
                new MessageDialog().setTitle("注册失败")
                        .setMessage(message)
                        .setPositiveButton(null,null)
                        .show(getActivity());
            }
        });
    }

    /**
     * Called when the success dialog is dismissed; forwards the name and encoded password to
     * registerAccount.
     */
    private void onDialogConfirm(String name, String pwd, DialogInterface dialog){
        registerAccount(name, pwd);
    }

    /**
     * Calls login with the new credentials and the fixed argument 4. Code 6 returns early in
     * onError, and onErrorData treats code 6 with its UserBean as a login and goes to goLogin. Any
     * other error shows the default handling, launches RootActivity with 3 and closes this screen.
     */
    private void registerAccount(final String name, final String password){
        btnRegister.setEnabled(false);
        ApiService3 apiService = ApiClient.create(ApiService3.class);
        apiService.login(name, password, 4)
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<UserBean>(){
            @Override
            public void onFinish() {
                super.onFinish();
                btnRegister.setEnabled(true);
            }

            @Override
            public void onError(int code, String message) {
                if(code == 6){
                    return;
                }
                super.onError(code, message);
                RootActivity.launch(RegisterOrgActivity.this, 3);
                finish();
            }

            @Override
            public void onErrorData(int code, String message, UserBean userBean) {
                if(code == 6){
                    goLogin(name, password,  userBean);
                }
            }

            @Override
            public void onSuccess(UserBean userBean) {
                goLogin(name, password,  userBean);
            }
        });
    }

    /**
     * Requires a non-null userBean; marks registerToRealName true before the login handler runs,
     * then finishes this activity.
     */
    private void goLogin(String name, String password, UserBean userBean){
        userBean.registerToRealName = true;
        LoginActivity.handleLoginResult(getActivity(), name, password,  userBean);
        finish();
    }

    /**
     * Returns true only when no check fires. Because of || short-circuiting, only the first
     * failing check shows its toast: empty account and a bad email show only the account message.
     * Emptiness and agreement checks come before format checks. The account name must be 6 to 16
     * letters or digits, the password at least 6 letters or digits, and the two passwords must
     * match. The invite code is checked only when non-empty.
     */
    private boolean validateForm(){
        return !(
                ToastUtils.showIf(etAccountName.length() == 0, "请输入用户名")
                || ToastUtils.showIf( TextUtils.isEmpty(etEmail.getText().toString()) , "请输入邮箱")
                || ToastUtils.showIf(etEmailCode.length() == 0, etEmailCode.getHint().toString())
                || ToastUtils.showIf(etPassword.length() == 0, "请设置密码")
                || ToastUtils.showIf(etPswConfirm.length() == 0, "请再输入一次登录密码")
                || ToastUtils.showIf( TextUtils.isEmpty(notaryId), "请选择公证处")
                || ToastUtils.showIf(!tvAgreement.isSelected(), "请先勾选同意《公证云平台用户服务协议》和《公证云隐私政策》")

                || ToastUtils.showIf( (etAccountName.length() < 6 || etAccountName.length() > 16) || !FileUtil.isLetterOrDigit(etAccountName.getText().toString())
                , "用户名请输入6-16位数字、英文（区分大小写）的组合")
                || ToastUtils.showIf(!FileUtil.isEmail(etEmail.getText().toString()), "请正确输入邮箱，如example@163.com")
                || ToastUtils.showIf( (etPassword.length() < 6) || !FileUtil.isLetterOrDigit(etPassword.getText().toString())
                , "密码请输入6-16位数字、英文（区分大小写）的组合")
                || ToastUtils.showIf( !TextUtils.equals(etPassword.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致！")
                || ToastUtils.showIf(etInvitedCode.length() != 0 && !FileUtil.isInviteCode(etInvitedCode.getText().toString()), "推荐码格式不正确！")
        );
    }



}
