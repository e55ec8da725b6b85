/*
 * Collects organisation or government registration details on top of a RegisterOrg received
 * through the intent, checks them, submits them and then logs in with the account. initView reads
 * the RegisterOrg extra, and bindOrgInfo sets the labels from its isCompany flag and hides the
 * email rows in perfect-info mode. A tap on the complete button copies the form into registerOrg
 * and runs checkFormInput. It then calls submitNewRegister or submitPerfectInfo, chosen by
 * isOrgPerfectInfo, and each calls loginAfterRegister on success with the encoded password. Every
 * step shares btnRegister's enabled state and text, and each request's onFinish puts them back.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RegisterOrg;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.MaskTransformation;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

public class RegisterOrgInfoActivity extends BaseActivity {

    @BindView(R.id.text_view_info)
    TextView tvOrgInfoTips;
    @BindView(R.id.tv_org_name)
    TextView tvOrgNameTips;
    @BindView(R.id.text_view_contact)
    TextView tvOrgContactTips;
    @BindView(R.id.et_org_name)
    EditText etOrgName;
    @BindView(R.id.edit_text_org_num)
    EditText etOrgNum;
    @BindView(R.id.edit_text_name)
    EditText etContactName;
    @BindView(R.id.edit_text_num)
    EditText etPhone;
    @BindView(R.id.edit_text_phonecode)
    EditText etPhoneCode;
    @BindView(R.id.countdown_tv_phone_code)
    CountdownTextView tvGetPhoneCode;
    @BindView(R.id.text_view_email)
    TextView tvEmail;
    @BindView(R.id.et_email_code)
    EditText etEmailCode;
    @BindView(R.id.button_complete_register)
    Button btnRegister;

    /**
     * Read from the "RegisterOrg" serializable extra and holds the account name, password, email
     * and other values entered before this screen. This screen's form values are written into it.
     * When it is null, bindOrgInfo changes nothing and a tap on the complete button does nothing.
     */
    private RegisterOrg registerOrg;

    @OnClick({R.id.button_complete_register, R.id.countdown_tv_phone_code})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_complete_register: // 提交
                if(registerOrg == null){
                    return;
                }
                // The button is switched off before validation so a second tap cannot start a
                // second request. It is switched back on right here only when validation fails;
                // otherwise the request's onFinish does it.
                btnRegister.setEnabled(false);
                // The form text goes into registerOrg first because checkFormInput and both submit
                // methods read registerOrg's fields, not the views.
                registerOrg.setRegisterOrgInfo(etOrgNum.getText().toString(), etOrgName.getText().toString(), etContactName.getText().toString(),
                        etPhone.getText().toString(), etPhoneCode.getText().toString(), etEmailCode.getText().toString());

                FileUtil.hideKeyboard(this);
                if (checkFormInput()) {
                    // In perfect-info mode the perfectOrgInfo call is sent; otherwise a full
                    // registerOrg request with password, email and invite code is sent.
                    if(!registerOrg.isOrgPerfectInfo()) {
                        submitNewRegister();
                    } else {
                        submitPerfectInfo();
                    }
                } else {
                    btnRegister.setEnabled(true);
                }
                break;

            case R.id.countdown_tv_phone_code: // 获取短信验证码
                FileUtil.hideKeyboard(this);
                if (checkPhoneInput()) {
                    sendPhoneCode();
                }
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // May be null if the extra is missing; bindOrgInfo and onClick both return early in that
        // case.
        registerOrg = (RegisterOrg) getIntent().getSerializableExtra("RegisterOrg");
        bindOrgInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_org_info_activity;
    }

    private void bindOrgInfo() {

        if(registerOrg == null){
            return;
        }

        // isCompany picks the 机构 wording over the 政府 wording for every label and hint below, and
        // checkFormInput uses it again to pick its messages.
        boolean isCompany = registerOrg.isCompany;

        String orgInfo = isCompany ? "机构信息" : "政府信息";
        String orgName = isCompany ? "机构名称" : "政府名称";
        String hint = isCompany ? "输入机构的全称" : "输入政府的全称";
        String contactInfo = isCompany ? "机构联系人" : "政府联系人";

        tvOrgInfoTips.setText(orgInfo);
        tvOrgNameTips.setText(orgName);
        etOrgName.setHint(hint);
        tvOrgContactTips.setText(contactInfo);
        tvEmail.setText(registerOrg.email);

        //如果是完善信息
        if(registerOrg.isOrgPerfectInfo()){
            // A perfect-info submission sends no email code, so the email rows are hidden and the
            // button reads 确定, the same text that submitPerfectInfo's onFinish puts back.
            ActivityUtils.findView(this, R.id.layoutEmailTips).setVisibility(View.GONE);
            ActivityUtils.findView(this, R.id.layoutEmail).setVisibility(View.GONE);
            btnRegister.setText("确定");
        }


        //通过transformation控制证件号码的显示
        etOrgNum.setTransformationMethod(new MaskTransformation());
    }


    private void sendPhoneCode() {

        String phone = etPhone.getText().toString();
        tvGetPhoneCode.setEnabled(false);
    }

    /**
     * 提交表单
     */
    private void submitNewRegister() {

        // The button is already off from onClick, and this text shows progress. onFinish brings
        // back 完成注册 and re-enables the button whether the call worked or failed.
        btnRegister.setText("注册中...");

        // This one encoded string is sent as the registration password and passed on to
        // loginAfterRegister as the login password.
        String pwdEncode = PasswordEncoder.encode(registerOrg.password);

        ApiClient.create(ApiService3.class)
                    .registerOrg(registerOrg.unitName, registerOrg.businessNum, registerOrg.accountName, pwdEncode,
                            registerOrg.email, registerOrg.notaryId, registerOrg.getBusinessType(), registerOrg.contactName,
                            registerOrg.contactPhone, registerOrg.mobileCode, registerOrg.invitedCode, registerOrg.emailCode)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<Object>() {
                        @Override
                        public void onFinish () {
                            super.onFinish();
                            btnRegister.setEnabled(true);
                            btnRegister.setText("完成注册");
                        }
                        @Override
                        public void onSuccess(Object object) {
                            // 注册成功后自动登录
                            loginAfterRegister(registerOrg.accountName, pwdEncode);
                        }
                    });
    }


    /**
     * 提交补充信息
     */
    private void submitPerfectInfo() {

        // Sends only the organisation and contact fields plus the SMS code; this request has no
        // password, email or email code.
        ApiClient.create(ApiService3.class)
                    .perfectOrgInfo(registerOrg.unitName, registerOrg.businessNum, registerOrg.accountName, registerOrg.contactName, registerOrg.contactPhone, registerOrg.mobileCode)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<Object>() {
                        @Override
                        public void onFinish () {
                            super.onFinish();
                            btnRegister.setEnabled(true);
                            btnRegister.setText("确定");
                        }
                        @Override
                        public void onSuccess(Object object) {
                            // This path passes registerOrg.password through
                            // PasswordEncoder.encode, like submitNewRegister, which passes the
                            // encoded form.
                            loginAfterRegister(registerOrg.accountName, PasswordEncoder.encode(registerOrg.password));
                        }
                    });
    }


    /**
     * 注册后登陆
     */
    private void loginAfterRegister(String accountName, String pwdEncode) {

        // The parameter is named pwdEncode, and both callers pass the encoded password.
        showLoading("登录中...");
        // Keeps the button off while the login runs; onSuccess and onFinish below turn it back on.
        btnRegister.setEnabled(false);

        ApiClient.create(ApiService3.class)
                .login(accountName, pwdEncode, 4)
                .compose(ApiClient.<UserBean>applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {

                    // Set by onSuccess and read by onFinish, so onFinish can tell whether the
                    // login went through.
                    boolean succeeded = false;

                    @Override
                    public void onFinish () {
                        super.onFinish();

                        hideLoading();
                        btnRegister.setEnabled(true);

                        // Without a successful login the user goes to RootActivity with argument
                        // 3; this screen closes either way.
                        if(!succeeded) {
                            RootActivity.launch(getActivity(), 3);
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess(UserBean bean) {

                        hideLoading();
                        succeeded = true;
                        btnRegister.setEnabled(true);

                        // The flag is set on the bean before LoginActivity.handleLoginResult gets
                        // it, along with the account name and encoded password.
                        bean.registerToRealName = true;
                        LoginActivity.handleLoginResult(getActivity(), accountName, pwdEncode, bean);
                    }
                });
    }


    /**
     * 手机格式校验校验
     *
     * @return 校验结果
     */
    private boolean checkPhoneInput() {

        String phone = etPhone.getText().toString();
        // The || stops at the first failure, so only one toast appears: the empty check first,
        // then the format check.
        return !(ToastUtils.showIfEmpty(phone, "请输入手机号码！")
                || ToastUtils.showIf(!FileUtil.isPhoneNumber(phone), "手机号格式不正确！"));
    }


    /**
     * 表单提交 校验表单
     *
     * @return 校验结果
     */
    private boolean checkFormInput() {

        // The checks run in order and stop at the first empty field, so at most one toast appears.
        // The name and certificate messages follow isCompany.
        boolean empty = ToastUtils.showIfEmpty(registerOrg.unitName, registerOrg.isCompany ? "请输入企业全称" : "请输入政府全称")
                || ToastUtils.showIfEmpty(registerOrg.businessNum, registerOrg.isCompany ? "请输入营业执照注册号" : "请输入统一社会信用代码")
                || ToastUtils.showIfEmpty(registerOrg.contactName, "请输入联系人姓名")
                || ToastUtils.showIfEmpty(registerOrg.contactPhone, "请输入手机号")
                || ToastUtils.showIfEmpty(registerOrg.mobileCode, "请输入短信验证码");

        if (!registerOrg.isOrgPerfectInfo()){
            // The email code is needed only for a new registration, which matches perfect-info
            // mode hiding the email rows.
            empty =  empty || ToastUtils.showIfEmpty(registerOrg.emailCode, "请输入邮箱验证码");
        }
        if(empty){
            return false;
        }
        // The format checks run only once every required field is filled: the certificate number
        // through isInvalidIdNumber, then the phone number.
        return !(ToastUtils.showIf(FileUtil.isInvalidIdNumber(registerOrg.businessNum), "请输入正确证件号码")
                || ToastUtils.showIf(!FileUtil.isPhoneNumber(registerOrg.contactPhone), "请正确输入手机号"));
    }

}
