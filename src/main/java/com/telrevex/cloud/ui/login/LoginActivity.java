/*
 * Handles account login. The user picks person or business mode, fills in account and password,
 * ticks the agreement and confirms once through a dialog; the encoded password is then sent to the
 * server. handleLoginResult either stops frozen statuses or stores the user and credentials in
 * preferences and opens account activation or the main screen. Mode and account are restored from
 * the same preferences on start. Static helpers also import a local recording folder as an
 * evidence record, read a video's duration, rename local evidence rows and upload a login log.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.evid.screen.RecordActivity;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.zenvatro.log.Logger;
import com.zenvatro.util.ConvertUtil;
import com.zenvatro.util.HashUtil;

import common.util.FileUtils;
import common.util.DateUtils;
import common.util.ToastUtils;
import common.util.FileUtil;
import common.util.ActivityUtils;
import common.util.PasswordEncoder;
import app.media.MetadataRetriever;
import common.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * Works on a new background thread because it hashes every screenshot and the video file. A
     * logged-in account is required, since its userId and orgId are read.
     */
    static void importLocalRecording() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("start reading...");
                File localdir = new File(FileUtils.getRootDir(), "sjlp20230721192531");

                UserBean user = App.getAccount();

                List<EvidShotBean> shotList = new ArrayList<>();
                // listFiles returns null when the folder is missing or unreadable, which leaves
                // the screenshot list empty; only names ending in "jpg" are kept.
                File[] imgFiles = localdir.listFiles(((dir, name) -> name.endsWith("jpg")));

                if (imgFiles != null) {
                    for (File imgFile : imgFiles) {
                        EvidShotBean shotBean = new EvidShotBean();
                        shotBean.md5 = HashUtil.Md5.getFileMd5(imgFile);
                        shotBean.fileName = imgFile.getName();
                        shotBean.fileSize = imgFile.length();

                        // Each screenshot name must begin with a 17-digit yyyyMMddHHmmssSSS
                        // timestamp; a shorter name makes substring throw and ends the thread.
                        shotBean.time = DateUtils.parse("yyyyMMddHHmmssSSS", imgFile.getName().substring(0, 17));
                        shotList.add(shotBean);
                    }
                }

                File videoFile = new File(localdir, "sjlp20230721192531" + ".mp4");
                EvidBean evidBean = new EvidBean();
                evidBean.evidId = "4d36ac7b27b911eeb0a3fa163e51abb9";
                evidBean.userId = user.userId;
                evidBean.orgId = user.orgId;
                evidBean.evidName = videoFile.getName();
                evidBean.startTime = parseStartTime("sjlp20230721192531");
                evidBean.evidType = 15;
                evidBean.screenshots = shotList;
                evidBean.dirName = "sjlp20230721192531";
                evidBean.localPath = videoFile.getPath();
                evidBean.fileMd5 = HashUtil.Md5.getFileMd5(videoFile);
                evidBean.fileSize = videoFile.length();
                evidBean.startTime = parseStartTime("sjlp20230721192531");
                // Adds the duration read from the video's metadata, in milliseconds, or 0 when it
                // cannot be read.
                evidBean.finishTime = evidBean.startTime + getVideoDuration(videoFile.getPath());
                evidBean.micStatus = 0;
                RecordActivity.saveEvidence(evidBean);
                Logger.info("end reading...");
            }
        }).start();
    }

    /**
     * Returns 0 for a null or empty path and also when reading fails, because any exception is
     * logged and swallowed.
     */
    public static long getVideoDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MetadataRetriever();
            retriever.setDataSource(path);
            duration = ConvertUtil.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            FileUtil.logError(App.getInstance(), e);
        }

        return duration;
    }

    @BindView(R.id.layout_person)
    View mBtnPerson;
    @BindView(R.id.layout_business)
    View mBtnBusiness;
    @BindView(R.id.button_login)
    Button mBtnLogin;
    @BindView(R.id.edit_text_account)
    EditText mEtAccount;
    @BindView(R.id.edit_text_pwd)
    EditText mEtPassword;
    @BindView(R.id.text_view_forget_pwd)
    View mForgetView;
    @BindView(R.id.text_view_msg_check_login)
    View mCodeView;
    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;
    @BindView(R.id.iv_check)
    View ivCheck;


    @OnClick({R.id.layout_person, R.id.layout_business,
            R.id.button_login, R.id.text_view_forget_pwd, R.id.text_view_msg_check_login,
            R.id.iv_check, R.id.text_view_agreement})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_agreement:
            case R.id.iv_check:
                // The new state is taken from the text view and applied to both views, so tapping
                // either the text or the checkbox keeps them in step.
                boolean isCheck = !tvAgreement.isSelected();
                tvAgreement.setSelected(isCheck);
                ivCheck.setSelected(isCheck);

                break;
            case R.id.layout_person:
                switchLoginType(2);
                break;
            case R.id.layout_business:
                switchLoginType(4);
                break;
            case R.id.button_login:
                FileUtil.hideKeyboard(this);

                // Checks run in order (account, password, agreement) and stop at the first
                // failure; the account and password toasts reuse each field's hint as the message.
                boolean stopped = ToastUtils.showIf(mEtAccount.length() == 0, mEtAccount.getHint().toString());
                stopped = stopped || ToastUtils.showIf(mEtPassword.length() == 0, mEtPassword.getHint().toString());
                stopped = stopped || ToastUtils.showIf(!tvAgreement.isSelected(), "请先勾选同意《示例平台用户服务协议》和《示例隐私政策》");
                if (stopped) {
                    return;
                }

                // The account field's selected state records that the confirmation dialog was
                // already shown. The first valid tap opens the dialog and sets it, and later taps
                // log in directly.
                if (!mEtAccount.isSelected()) {
                    new MessageDialog()
                            .setTitle("登录确认")
                            .setMessage(getString(R.string.login_check))
                            .setPositiveButton("继续登录", (di, i) -> {
                                onConfirmLogin(di, i);
                            })
                            .show(getActivity());
                    mEtAccount.setSelected(true);
                } else {
                    doLogin(mEtAccount.getText().toString().trim(), mEtPassword.getText().toString().trim());
                }
                break;
            case R.id.text_view_forget_pwd:
                if (mBtnPerson.isSelected()) {
                    ActivityUtils.start(this, ForgetPswPersonActivity.class);
                } else {
                    ActivityUtils.start(this, ForgetPswOrgActivity.class);
                }
                break;
            case R.id.text_view_msg_check_login:
                ActivityUtils.start(this, LoginByPhoneActivity.class);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView(Bundle bundle) {
        // Defaults to 2 (person) when nothing is stored; handleLoginResult later stores the
        // logged-in user's userType under this key.
        int userType = PrefUtils.getInt("file_user", "userType", 2);
        switchLoginType(userType);

        String username = PrefUtils.getString("file_user", "loginAccount");
        mEtAccount.setText(username);
        FileUtil.styleAgreementText(tvAgreement);
    }

    /**
     * 切换页面的登录方式（个人或机构）。
     */
    private void switchLoginType(int userType) {
        // Only 2 selects person mode. Every other value, including 4 from the business button,
        // selects business mode, which also hides the SMS login link.
        if (userType == 2) {
            mBtnPerson.setSelected(true);
            mBtnBusiness.setSelected(false);
            mEtAccount.setHint("账户名/手机");
            mCodeView.setVisibility(View.VISIBLE);
        } else {
            mBtnPerson.setSelected(false);
            mBtnBusiness.setSelected(true);
            mEtAccount.setHint("账户名/邮箱");
            mCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes newName into the name column of every EvidBean row whose evid_id matches, and returns
     * result untouched so it can sit inside an Rx map step. A database exception goes to the
     * subscriber's error path.
     */
    static Object renameLocalEvid(String newName, String evidId, Object result) throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        App.getDb().update(EvidBean.class, values, "evid_id=?", new String[]{evidId});
        return result;
    }

    private void onConfirmLogin(DialogInterface dialog, int which) {
        String account = mEtAccount.getText().toString().trim();
        String pwd = mEtPassword.getText().toString().trim();
        doLogin(account, pwd);
    }

    private void doLogin(String account, String pwd) {
        // Disabling the button and both links blocks a second login or a jump to another screen
        // while the request is pending; onFinish restores all of them.
        mBtnLogin.setText("正在登录...");
        mBtnLogin.setEnabled(false);
        mCodeView.setEnabled(false);
        mForgetView.setEnabled(false);

        // The encoded form is both what the server receives and what handleLoginResult stores, so
        // the saved password matches what was sent.
        String encryptedPsw = PasswordEncoder.encode(pwd);
        int accountType = mBtnBusiness.isSelected() ? 4 : 2;
        ApiClient.create(ApiService3.class)
                .login(account, encryptedPsw, accountType)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mBtnLogin.setText("登录");
                        mBtnLogin.setEnabled(true);
                        mCodeView.setEnabled(true);
                        mForgetView.setEnabled(true);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Code 6 skips the default error handling because onErrorData below
                        // handles it with the returned user.
                        if(errorCode == 6) {
                            return;
                        }
                        super.onError(errorCode, message);
                    }

                    @Override
                    public void onErrorData(int errorCode, String message, UserBean respObj) {
                        // For code 6 the response still carries a UserBean, which goes through the
                        // normal login result handling; other error codes do nothing further here.
                        if(errorCode == 6) {
                            handleLoginResult(getActivity(), account, encryptedPsw, respObj);
                        }
                    }

                    @Override
                    public void onSuccess(UserBean user) {
                        handleLoginResult(getActivity(), account, encryptedPsw, user);
                    }
                });
    }

    private static void uploadLoginLog(String tel, String type) {
        ApiClient.create(ApiService2.class)
                .uploadLog(tel, type)
                .map(result -> renameLocalEvid(type, tel, result))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object respObj) {

                    }
                });
    }

    private static long parseStartTime(String filename) {
        // Drops the first four characters and parses the remaining 14 as yyyyMMddHHmmss.
        return ConvertUtil.parseDate(filename.substring(4), "yyyyMMddHHmmss");
    }

    private static boolean checkBusinessInfo(UserBean user) {
        // Person users without infoBean trigger a refresh, but the method returns true in every
        // case, so login is not held back here.
        if(user.userType == 2 && user.infoBean == null) {
            EvidActions.refreshUserInfo();
        }
        return true;
    }

    public static boolean handleLoginResult(Activity activity, String account, String encryptedPassword, UserBean user) {
        int status = user.getUserStatus();
        // Status 2 goes through the same saving steps as other non-frozen statuses and then opens
        // ActivationAccountActivity instead of the main screen.
        boolean hasTelBound = status == 2;
        switch (status) {
            // Statuses 1 and 3 show the same frozen-account toast and launch RootActivity with 3
            // without saving any user data.
            case 1:
                ToastUtils.show("账号已被冻结，请联系管理员");
                RootActivity.launch(activity, 3);
                return true;
            case 3:
                ToastUtils.show("账号已被冻结，请联系管理员");
                RootActivity.launch(activity, 3);
                return true;
            default:
                PrefUtils.getString("file_user", "loginAccount");

                App.getInstance().saveUser(user);

                // Account, encoded password, user and account types and the auto-login flag are
                // stored so initView and later launches can restore them; show_biz_tips is reset
                // to empty.
                PrefUtils.putMixed("file_user", Pair.create("loginAccount", account), Pair.create("loginPassword", encryptedPassword));
                PrefUtils.putMixed("file_user", Pair.create("userType", user.userType), Pair.create("accountType", user.accountType));
                PrefUtils.putBoolean("file_user", "isAutomaticLogin", true);
                PrefUtils.putString("file_common", "show_biz_tips", "");

                if (hasTelBound) {
                    ActivationAccountActivity.start(activity, user);
                } else {
                    if(checkBusinessInfo(user)) {
                        RootActivity.launch(activity, 1);
                    }
                }

                return true;
        }
    }
}
