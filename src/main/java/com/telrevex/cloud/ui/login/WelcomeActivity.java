/*
 * Runs the splash screen. On creation it initializes the app database and migrates data from older
 * storage layouts on an IO thread. Back on the main thread it shows a privacy-policy consent
 * dialog or, when consent is already stored, starts the SDKs and navigates. Navigation tries
 * auto-login when the saved flags and credentials allow it; otherwise, after two seconds, it opens
 * the guide screen on first run or the login screen. The stored consent value, the privacyAccepted
 * flag and the single notificationDialog decide whether showPrivacyDialog initializes, shows the
 * dialog or does nothing, and onResume re-enters it once initialization has ended.
 */
package com.telrevex.cloud.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.baidu.location.LocationClient;
import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LegacyRecordBean;
import com.telrevex.cloud.bean.LiveRecordingBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.http.StartupRequest;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.zenvatro.log.Logger;
import com.zenvatro.table.TableDao;
import com.umeng.commonsdk.UMConfigure;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {
    /**
     * Set only after background initialization has ended, whether it succeeded or not, so onResume
     * never runs the consent logic before the database is ready.
     */
    private boolean privacyAccepted = false;
    /**
     * Kept so that a later showPrivacyDialog call does not stack a second dialog, and so that
     * onDestroy can dismiss it.
     */
    private MessageDialog notificationDialog;

    @Override
    protected int getLayoutId() {
        return com.telrevex.cloud.R.layout.welcome_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Database setup and migration run on an IO thread, and the result comes back on the main
        // thread because the next step shows a dialog.
        Observable.create(emitter -> {
            initInBackground(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Object o) -> {
            onInitDone(o);
        }, throwable -> {
            // Failures take the same path as success, so a migration error, such as a non-numeric
            // legacy userType, still leads to the consent dialog instead of leaving the splash
            // stuck.
            onInitDone(throwable);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationDialog != null) {
            // The dialog is built non-cancelable, so it is made cancelable again before being
            // dismissed with the activity.
            notificationDialog.setCancelable(true);
            notificationDialog.dismiss();
        }
    }

    private void initInBackground(ObservableEmitter<Object> emitter) throws Exception {
        // The database must be initialized before migrateLocalData, which reads and writes through
        // App.getDb().
        App.getDb().init(getApplicationContext(), AppConstants.DATABASE_NAME);
        migrateLocalData();
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onInitDone(Object o) throws Exception {
        // The argument is ignored: it is true on success or the Throwable on failure.
        privacyAccepted = true;
        showPrivacyDialog();
    }

    /**
     * 数据迁移
     */
    private void migrateLocalData() {
        int oldId = PrefUtils.getInt("file_common", "guide_version");
        // 是否自动登录
        boolean isAutomaticLogin = PrefUtils.getBoolean("locBoolean", "isAutomaticLogin");
        if (isAutomaticLogin) {
            PrefUtils.putBoolean("file_user", "isAutomaticLogin", true);
            PrefUtils.remove("locBoolean", "isAutomaticLogin");
        }
        String loginAccount = PrefUtils.getString("locString", "loginAccount");
        if (!TextUtils.isEmpty(loginAccount)) {
            PrefUtils.putString("file_user", "loginAccount", loginAccount);
            PrefUtils.remove("locString", "loginAccount");
        }
        String loginPassword = PrefUtils.getString("locString", "loginPassword");
        if (!TextUtils.isEmpty(loginPassword)) {
            PrefUtils.putString("file_user", "loginPassword", loginPassword);
            PrefUtils.remove("locString", "loginPassword");
        }
        String userType = PrefUtils.getString("locString", "userType");
        if (!TextUtils.isEmpty(userType)) {
            // The legacy type was stored as a string; parseInt throws on a non-numeric value,
            // which ends the migration early and reaches onInitDone through the error path.
            PrefUtils.putInt("file_user", "userType", Integer.parseInt(userType));
            PrefUtils.remove("locString", "userType");
        }

        // Rows from the separate legacy database file are copied into the main database first, so
        // the photo rows copied here are also converted below in the same run.
        File databaseFile = getDatabasePath("test.db");
        if (databaseFile.exists()) {
            TableDao db = new TableDao(this, "test.db");
            if (db.hasTable(PhotoEvidBean.class)) {
                List<PhotoEvidBean> list = db.queryAll(PhotoEvidBean.class);
                App.getDb().save(list.toArray());
                db.dropTable(PhotoEvidBean.class);
            }
            if (db.hasTable(LegacyRecordBean.class)) {
                List<LegacyRecordBean> list = db.queryAll(LegacyRecordBean.class);
                App.getDb().save(list.toArray());
                db.dropTable(LegacyRecordBean.class);
            }
            db.close();
            // The file is deleted after its tables are dropped and the handle is closed, so later
            // launches skip this block.
            databaseFile.delete();
        }

        // Photo and live-recording rows are merged into one EvidBean list with a type code of 5
        // for photos and 8 for recordings. Photos get an empty duration and 0 or 1 depending on
        // isOfflineEvid. Recordings always get 1 and are never offline.
        List<EvidBean> evidBeanList = new ArrayList<>();
        //数据迁移
        TableDao db2 = App.getDb();
        if (db2.hasTable(PhotoEvidBean.class)) {
            List<PhotoEvidBean> list = db2.queryAll(PhotoEvidBean.class);
            Logger.debug("PhotoEvidBean", list.size());
            for (PhotoEvidBean evidBean : list) {
                evidBeanList.add(new EvidBean(evidBean.getCreateTime(), evidBean.getEvidName(), evidBean.evidId,
                        5, "", evidBean.isOfflineEvid ? 0 : 1, evidBean.isOfflineEvid,
                        evidBean.userId, evidBean.orgId, evidBean.localPath, evidBean.fileMd5));
            }
        }
        if (db2.hasTable(LiveRecordingBean.class)) {
            List<LiveRecordingBean> list = db2.queryAll(LiveRecordingBean.class);
            Logger.debug("LiveRecordingBean", list.size());
            for (LiveRecordingBean evidBean : list) {
                evidBeanList.add(new EvidBean(evidBean.getCreateTime(), evidBean.getEvidName(), evidBean.evidId,
                        8, evidBean.duration, 1, false,
                        evidBean.userId, evidBean.orgId, evidBean.filePath, evidBean.md5));
            }
        }
        // Both source tables are dropped after the save, so their rows are converted only once;
        // when neither table exists, an empty array is still saved.
        db2.save(evidBeanList.toArray());
        db2.dropTable(PhotoEvidBean.class);
        db2.dropTable(LiveRecordingBean.class);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the app from the splash; it opens the login/register screen instead.
        ActivityUtils.start(getActivity(), LoginRegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate, so the window is already fullscreen
        // when the base class sets up the content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to this screen, for example from a policy page opened in the dialog, consent
        // is checked again. If consent is stored, initAndNavigate runs again; otherwise the
        // existing dialog makes showPrivacyDialog return early.
        if (privacyAccepted) {
            showPrivacyDialog();
        }
    }

    /**
     * 跳转页面
     */
    private void navigateFromSplash(Long aLong) throws Exception {
        // A guide_version below 2 stores 2 before opening GuideActivity, so the guide appears once
        // and later launches go straight to login.
        int oldId = PrefUtils.getInt("file_common", "guide_version");
        if (oldId >= 2) {
            ActivityUtils.start(getActivity(), LoginRegisterActivity.class);
        } else {
            PrefUtils.putInt("file_common", "guide_version", 2);
            ActivityUtils.start(getActivity(), GuideActivity.class);
        }
    }

    private void initAndNavigate() {
        // The SDKs are started here, only after consent is stored, rather than in initView.
        FileUtils.init();
        // 百度定位
        LocationClient.setAgreePrivacy(true);
        LocationHelper.init(getApplication());
        // 友盟初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                FileUtil.getValue("UMENG_MESSAGE_SECRET"));
        new StartupRequest().send();

        boolean isAutomaticLogin = PrefUtils.getBoolean("file_user", "isAutomaticLogin");
        // isUserSetAutomaticLogin defaults to true when absent, so auto-login depends on
        // isAutomaticLogin alone until this preference is stored as false.
        boolean isUserSetAutomaticLogin = PrefUtils.getBoolean("file_user", "isUserSetAutomaticLogin", true);
        if (isAutomaticLogin && isUserSetAutomaticLogin) {
            String account = PrefUtils.getString("file_user", "loginAccount");
            String password = PrefUtils.getString("file_user", "loginPassword");
            // An auto-login flag without both stored credentials falls back to the login screen at
            // once, without the two-second delay.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ActivityUtils.start(this, LoginRegisterActivity.class);
            } else {
                autoLogin(account, password);
            }
        } else {
            // The timer emits its Long after 2 seconds, keeping the splash visible before
            // navigateFromSplash picks the next screen.
            Observable.timer(2, TimeUnit.SECONDS).subscribe(this::navigateFromSplash);
        }
    }

    private void autoLogin(String account, String password) {
        // When the stored password equals the literal compared below, quickLogin is called without
        // account, password or type; otherwise login sends all three.
        int type = PrefUtils.getInt("file_user", "userType");
        ("====".equals(password)
                ? ApiClient.create(ApiService3.class)
                        .quickLogin()
                : ApiClient.create(ApiService3.class)
                        .login(account, password, type))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<UserBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        // AccountUtil.userForCode can turn an error code into a usable user, in
                        // which case the login is finished as if it had succeeded.
                        UserBean user = AccountUtil.userForCode(code);
                        if (user == null) {
                            // Code 6 stays silent here because onErrorData handles it with the
                            // user data returned alongside the error.
                            if (code == 6) {
                                return;
                            }
                            // Any other unmapped error gets the default ApiObserver handling and
                            // then sends the user to the login screen to sign in by hand.
                            super.onError(code, msg);
                            ActivityUtils.start(getActivity(),
                                    LoginRegisterActivity.class);
                        } else {
                            LoginActivity.handleLoginResult(getActivity(), account, password, user);
                        }
                    }

                    @Override
                    public void onErrorData(int code, String msg,
                                  UserBean data) {
                        // Only code 6 is treated as a login with data; other codes reaching this
                        // callback are ignored.
                        if (code == 6) {
                            LoginActivity.handleLoginResult(getActivity(), account, password, data);
                        }
                    }

                    @Override
                    public void onSuccess(UserBean users) {
                        // Success and both recovered error cases finish through
                        // LoginActivity.handleLoginResult with the same account and password.
                        LoginActivity.handleLoginResult(getActivity(), account, password, users);
                    }
                });
    }

    /**
     * 弹出“隐私政策更新提示”窗口
     */
    private void showPrivacyDialog() {
        // 点击同意后存的2
        int showNotification = PrefUtils.getInt("file_common", "showPrivateNotification");
        // Any stored value of 2 or more skips the dialog and initializes right away.
        if (2 <= showNotification) {
            initAndNavigate();
        } else {
            // Only one dialog is built per activity, so later calls while it exists do nothing.
            if (notificationDialog != null) {
                return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder("        我们根据最新的法律法规要求，更新了" +
                    "《公证云隐私政策》，特向您推送本提示，请您务必谨慎阅读、充分理解“服务协议”和“隐私政策”各条款。\n" +
                    "        本协议内容包括协议正文及其所涵盖其他合同、协议、规则，以及所有有关在本平台已经发布的或将来可能发布的各类规范、规则、服务条款等。\n" +
                    "        所有规则为本协议不可分割的组成成分，与协议正文具有同等法律效力。除另外明确声明外，公证处通过本平台提供的各项服务均受本协议约束。\n" +
                    "        您可阅读《公证云平台用户服务协议》和《公证云隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
            String content = builder.toString();
            final String userAgreement = "公证云平台用户服务协议";
            final String privacyAgreement = "公证云隐私政策";
            // Each link span starts one character before the title and ends two characters past
            // its length, covering the surrounding 《 and 》. For example, an 11-character title
            // found at index 100 gives the range 99 to 112, end exclusive. lastIndexOf picks the
            // privacy title's second occurrence, in the final sentence, so only that occurrence
            // becomes a link.
            int ages = content.indexOf(userAgreement) - 1;
            int preferences = content.lastIndexOf(privacyAgreement) - 1;
            builder.setSpan(createLinkSpan("https://api.notarycloud.example/api/registerGZYApp.action", userAgreement),
                    ages, ages + userAgreement.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(createLinkSpan("https://api.notarycloud.example/api/privacy.action", privacyAgreement),
                    preferences, preferences + privacyAgreement.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Back presses and outside taps cannot close the dialog, so the user has to choose one
            // of the two buttons.
            notificationDialog = new MessageDialog()
                    .setLayout(com.telrevex.cloud.R.layout.dialog_service_notification_layout)
                    .setMessage(builder)
                    .setLinksClickable(true)
                    .setTitle("隐私政策更新提示")
                    .setPositiveButton("同意", (dialog, which) -> {
                        onAgreeClicked(dialog, which);
                    })
                    .setCancelable(false)
                    .setNegativeButton("不同意", (dialog, which) -> {
                        onDisagreeClicked(dialog, which);
                    })
                    .setCanceledOnTouchOutside(false);
            notificationDialog.show(getActivity());
        }
    }

    /**
     * Returns a span that opens the first parameter's page address in WebActivity with the given
     * title, using fixUrlTitle(true).
     */
    private Object createLinkSpan(String fileName,
                                  final String privacyPolicy) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new WebActivity.Build(fileName, privacyPolicy)
                        .fixUrlTitle(true)
                        .show(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Links are drawn in one fixed, fully opaque color without an underline, which
                // replaces the default link styling.
                ds.setColor(0xff64CEFF);
                ds.setUnderlineText(false);
            }
        };
    }

    private void onAgreeClicked(DialogInterface dialog, int which) {
        // Consent is saved as 2, the value showPrivacyDialog checks, before initialization starts,
        // so later launches and onResume skip the dialog.
        dialog.dismiss();
        PrefUtils.putInt("file_common", "showPrivateNotification", 2);
        initAndNavigate();
    }

    private void onDisagreeClicked(DialogInterface dialog, int which) {
        // Declining closes the splash without starting the SDKs or storing anything, so the dialog
        // appears again on the next launch.
        finish();
    }
}
