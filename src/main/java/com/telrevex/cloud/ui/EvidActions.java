/*
 * Gathers static helpers that screens call around evidence work; they share no instance, only
 * App's saved account, the database from App.getDb, the top activity and EventCenter. User info
 * always takes one path: ApiService3.getUserInfo, then keepUserInfo copies the profile and
 * real-name state into the saved UserBean, then the observer gets the profile. Permission requests
 * keep their callbacks in static fields until a screen hands the answer to
 * onRequestPermissionsResult, so granted or denied runs only after that hand-over. Results reach
 * the screens as EventCenter codes 3, 11, 12, 13 and 17.
 */
package com.telrevex.cloud.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.NotaryCertificate;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.bean.VideoEvidBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.evid.CallRecordingActivity;
import com.telrevex.cloud.ui.evid.EvidLengthenLifeActivity;
import com.telrevex.cloud.ui.evid.LiveRecordingListActivity;
import com.telrevex.cloud.ui.evid.TakePhotoListActivity;
import com.telrevex.cloud.ui.evid.VideoListActivity;
import com.telrevex.cloud.ui.evid.screen.RecordActivity;
import com.telrevex.cloud.ui.evid.WebListActivity;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.web.MediaActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.zxing.CaptureActivity;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * The evidence and account actions that several screens share: reloading the user's info, the permission,
 * location and error checks before taking evidence, and small changes to stored evidence.
 */
public class EvidActions {
    /**
     * Request codes passed by request(); a screen's own request codes must differ from these,
     * since onRequestPermissionsResult takes these two as its own.
     */
    static final int REQUEST_PERMISSIONS = 110;
    static final int REQUEST_CAMERA = 111;
    /** The camera permission asked for the scan of a web address, and the scan's answer. */
    static final int REQUEST_SCAN = 102;
    /**
     * The callbacks of the one pending request: a new request before the answer replaces both, and
     * onRequestPermissionsResult clears them before it runs one.
     */
    private static Runnable onGranted, onDenied;

    /** Reloads the user's info from the server into the saved user, then hands it to the observer. */
    public static void loadUserInfo(ApiObserver<UserInfoBean> observer) {
        ApiClient.create(ApiService3.class).getUserInfo()
                .map(EvidActions::keepUserInfo)
                .compose(ApiClient.applySchedulers())
                .subscribe(observer);
    }

    /**
     * Only the profile and real-name parts of the saved user are replaced and its other fields
     * stay; with no saved account nothing is stored, but the fresh infoBean still goes to the
     * observer.
     */
    private static UserInfoBean keepUserInfo(UserBean fresh) {
        UserBean user = App.getAccount();
        if (user != null) {
            user.infoBean = fresh.infoBean;
            user.realNameInfo = fresh.realNameInfo;
            App.getInstance().saveUser(user);
        }
        return fresh.infoBean;
    }

    /** Reloads the user's info, with the busy indicator when asked; done runs after success or failure. */
    public static void reloadUserInfo(boolean showLoading, Runnable done) {
        Activity top = App.getTopActivity();
        // The busy dialog appears only when asked and when the top screen is a BaseActivity; the
        // same reference hides it later, even if another screen is on top by then.
        BaseActivity screen = showLoading && top instanceof BaseActivity ? (BaseActivity) top : null;
        if (screen != null) {
            screen.showLoading(null);
        }
        loadUserInfo(new ApiObserver<UserInfoBean>() {
            @Override
            public void onFinish() {
                if (screen != null) {
                    screen.hideLoading();
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** Reloads the user's info and tells the screens (event 3) once it is in. */
    public static void refreshUserInfo() {
        loadUserInfo(new ApiObserver<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean info) {
                EventCenter.getInstance().post(3);
            }
        });
    }

    /** Runs the action once the user's real-name state is known, loading it first when it is not. */
    public static void checkThen(Runnable action) {
        // A known real-name state runs the action at once, on the caller's thread; otherwise the
        // action runs only if the reload succeeds, and a failed reload never runs it.
        if (App.getAccount() != null && App.getAccount().realNameInfo != null) {
            action.run();
        } else {
            loadUserInfo(new ApiObserver<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean info) {
                    action.run();
                }
            });
        }
    }

    /** Runs the action after the user, not yet real-named, agrees to fill in the personal info. */
    public static void confirmThen(Runnable action) {
        // Only the positive button runs the action; the negative button keeps its default text and
        // has no handler.
        new MessageDialog().setTitle("提示")
                .setMessage("您尚未完成实名认证，取证、申请出证均需实名，是否填写个人资料？")
                .setPositiveButton("去填写", (dialog, which) -> action.run())
                .setNegativeButton(null, null)
                .show(App.getTopActivity());
    }

    public static void showCertificateNotOpened(Activity activity) {
        new MessageDialog().setTitle("提示")
                .setMessage("当前公证处未开通存证证明服务，请联系公证处开通")
                .setNegativeButton("我知道了", null)
                .show(activity);
    }

    /** The notary office has no blockchain certificate service. */
    public static void showOpenBlockDialog(Activity activity) {
        new MessageDialog().setTitle("提示")
                .setMessage("当前公证处暂未开通区块链存证服务")
                .setNegativeButton("我知道了", null)
                .show(activity);
    }

    /** Marks the evidence as previewed, here and in the database. */
    public static void markPreviewed(EvidBean evidBean) {
        // Both the in-memory bean and its database row change, so a list holding this bean shows
        // the flag without reloading; the row is matched by evidId.
        evidBean.preview = "1";
        ContentValues values = new ContentValues();
        values.put(EvidBean.PREVIEW, "1");
        App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{evidBean.evidId});
    }

    /** Drops a screenshot from the evidence, its file and its stored record. */
    public static void removeScreenshot(EvidBean evidBean, EvidShotBean shot) {
        if (evidBean.screenshots != null) {
            evidBean.screenshots.remove(shot);
        }
        // The file is located from the evidence's startTime; delete's result is ignored, so a file
        // that is already gone changes nothing.
        shot.getShotFile(evidBean.startTime).delete();
        // Saved only when the evidence already has a row, so an evidence not yet stored is not
        // written to the database here.
        if (App.getDb().find(EvidBean.class, evidBean.evidId) != null) {
            App.getDb().save(evidBean);
        }
    }

    /** Deletes a local video, its recording files and its record by the recording's name. */
    public static void deleteLocalVideo(String name) {
        // For a recording named "a" this deletes a.mp4, a_aac.txt and a_h264.txt in the record
        // directory; files that are already gone are passed over silently.
        for (String suffix : new String[]{".mp4", "_aac.txt", "_h264.txt"}) {
            new File(FileUtils.getRecordDir(), name + suffix).delete();
        }
        List<VideoEvidBean> records = App.getDb().query(VideoEvidBean.class, "filename=?", new String[]{name});
        // Every row whose filename matches is deleted, so duplicate records go together.
        App.getDb().delete(records.toArray());
    }

    /**
     * Handles the server's refusal of a function the notary office has not opened (code 100, for the
     * function's authority id): tells the user and answers true; any other code answers false.
     */
    public static boolean handleError(Context context, int code, int authorityId) {
        // Any other code, including 0, is left to the caller's usual error handling.
        if (code != 100) {
            return false;
        }
        // A context that is not an activity falls back to the top activity for the dialog.
        Activity activity = context instanceof Activity ? (Activity) context : App.getTopActivity();
        new MessageDialog().setTitle("提示")
                .setMessage("当前公证处未开通本服务！")
                .setNegativeButton(null, null)
                .show(activity);
        return true;
    }

    /** A hardware key as the capture screens read it: 202 focuses, 203 records. */
    public static int mapKeyCode(int keyCode) {
        // Every other key code is returned unchanged, so callers can compare the result with both
        // the mapped codes and KeyEvent constants.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) return 202;
        if (keyCode == KeyEvent.KEYCODE_CAMERA) return 203;
        return keyCode;
    }

    /** A recording now has its local evidence record: the lists show it (event 17). */
    public static void onEvidDigested() {
        EventCenter.getInstance().post(17);
    }

    /** Whether the camera opens. */
    public static boolean checkCamera() {
        // Opening and releasing at once tests availability: Camera.open throws a RuntimeException
        // when the camera is in use and answers null on a device without a back-facing camera, and
        // both count as false.
        try {
            Camera camera = Camera.open();
            if (camera == null) return false;
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Without a location (when the user wants to be asked) asks whether to take evidence without one and
     * answers that dialog, whose buttons run onContinue or onCancel (either may be null); answers null when
     * there is nothing to ask, and the caller goes on itself.
     */
    public static MessageDialog checkLocation(LocationHelper helper, boolean askWithoutLocation, MessageDialog previous,
                                              Runnable onCancel, Runnable onContinue) {
        // A previous dialog is always dismissed first, even when nothing new is asked, so repeated
        // checks never stack dialogs.
        if (previous != null) {
            previous.dismiss();
        }
        // For example: with asking off, null comes back at once; with asking on and latitude 31.2,
        // null; with asking on and no helper or latitude 0, the dialog is shown.
        if (!askWithoutLocation || helper != null && helper.getLocation().getLatitude() > 0) {
            return null;
        }
        return new MessageDialog().setTitle("提示")
                .setMessage("未获取到定位信息，是否继续取证？")
                .setPositiveButton("继续取证", (dialog, which) -> {
                    if (onContinue != null) onContinue.run();
                })
                .setNegativeButton(null, (dialog, which) -> {
                    if (onCancel != null) onCancel.run();
                })
                .show(App.getTopActivity());
    }

    /** Asks for the storage and location permissions that taking evidence needs. */
    public static void checkPermission(Runnable granted, Runnable denied) {
        // Both permissions must be granted for granted to run; the answer reaches the callbacks
        // only through onRequestPermissionsResult.
        request(REQUEST_PERMISSIONS, granted, denied,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestCameraPermission(Runnable granted, Runnable denied) {
        request(REQUEST_CAMERA, granted, denied, Manifest.permission.CAMERA);
    }

    private static void request(int requestCode, Runnable granted, Runnable denied, String... permissions) {
        Activity activity = App.getTopActivity();
        // all stays true only when every permission is already granted; storage granted but
        // location not gives false, and the system is then asked for both.
        boolean all = true;
        for (String permission : permissions) {
            all &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // When everything is already granted, the callback runs before request returns and nothing
        // is stored.
        if (all) {
            granted.run();
            return;
        }
        onGranted = granted;
        onDenied = denied;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The answers to the permissions asked here; screens hand theirs on. */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes pass through untouched, so a screen may forward all of its results
        // here.
        if (requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_CAMERA) {
            Runnable next = FileUtil.isAllGranted(permissions, grantResults) ? onGranted : onDenied;
            // Cleared before running, so a callback that starts a new request keeps its own
            // callbacks, and a repeated answer finds null and does nothing.
            onGranted = onDenied = null;
            if (next != null) {
                next.run();
            }
        }
    }

    /** The answers of the screens opened here; screens hand theirs on. A scanned web address goes to the address dialog (event 13). */
    public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // A cancelled scan, or one with no data, posts nothing; a missing scanResult extra still
        // posts, with null as the argument.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            EventCenter.getInstance().post(13, data.getStringExtra("scanResult"));
        }
    }

    /** Takes the web page as evidence; the main screen then shows the evidence list (event 12). */
    public static void openWebsite(Fragment fragment, String url) {
        // The host must be a BaseActivity attached to the fragment; otherwise requireActivity or
        // the cast throws.
        BaseActivity screen = (BaseActivity) fragment.requireActivity();
        screen.showLoading("正在提交，请稍候...");
        ApiClient.create(ApiService2.class).submitWebUrl(url, 89)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onError(int code, String message) {
                        // A refusal with code 100 shows the not-opened dialog instead of the
                        // default error handling; every other code goes to ApiObserver's own
                        // onError.
                        if (!handleError(screen, code, 8003)) super.onError(code, message);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("网页取证提交成功");
                        EventCenter.getInstance().post(12);
                    }

                    @Override
                    public void onFinish() {
                        // The busy dialog is hidden here, so it goes away whichever way the call
                        // ends.
                        screen.hideLoading();
                    }
                });
    }

    /** Stops saving the evidence: it goes back to unsaved and leaves the upload queue. */
    public static void cancelSave(EvidBean evidBean) {
        evidBean.setStatus(1);
        ContentValues values = new ContentValues();
        values.put(EvidBean.EVID_STATUS, 0);
        App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{evidBean.evidId});
        // The upload service is reached through its static instance only while one exists; without
        // one, only the database changes.
        if (UploadFileService.instance != null) {
            UploadFileService.instance.removeEvid(evidBean.evidId);
        }
    }

    /** Stops saving the evidence and forgets what of its files was uploaded, so saving starts over. */
    public static void resetLocalCache(EvidBean evidBean) {
        cancelSave(evidBean);
        ContentValues values = new ContentValues();
        // Clears the upload flag of every file row of this evidence, so each file counts as not
        // uploaded the next time saving starts.
        values.put("upload", 0);
        App.getDb().update(FileInfoBean.class, values, "evid_id=?", new String[]{evidBean.evidId});
    }

    /** Shows the evidence's storage certificate (存证证明), once the server has made it. */
    public static void showCertificateApply(Activity activity, EvidBean evidBean) {
        // A null or empty voucher path stops here with the waiting toast, so MediaActivity is only
        // ever opened with a non-empty path.
        if (ToastUtils.showIf(android.text.TextUtils.isEmpty(evidBean.blockVoucherPath), "存证证明生成中，请稍后查看")) {
            return;
        }
        MediaActivity.start(activity, evidBean.blockVoucherPath);
    }

    /** Applies for the evidence's storage certificate at its price, after the user agrees; the lists reload (event 11). */
    public static void applyCertificate(Activity activity, EvidBean evidBean, NotaryCertificate certificate) {
        // The checks run in order: service opened, then enough balance, then the user's
        // confirmation. Only the last step calls the server, and both dialogs show the price from
        // getBlockPrice.
        if (!certificate.orgOpenBlock()) {
            showOpenBlockDialog(activity);
            return;
        }
        if (!certificate.enoughMoney(false)) {
            new MessageDialog().setTitle("余额不足")
                    .setMessage(String.format("申请存证证明需%d水晶币，您的余额不足，请先充值", certificate.getBlockPrice()))
                    .setNegativeButton("我知道了", null)
                    .show(activity);
            return;
        }
        new MessageDialog().setTitle("申请存证证明")
                .setMessage(String.format("本次申请将扣除%d水晶币，是否继续？", certificate.getBlockPrice()))
                .setNegativeButton(null, null)
                .setPositiveButton(null, (dialog, which) -> ApiClient.create(ApiService2.class)
                        .applyBlockCertificate(evidBean.evidId)
                        .compose(ApiClient.applySchedulers())
                        .subscribe(new ApiObserver<JsonObject>() {
                            @Override
                            public void onSuccess(JsonObject data) {
                                ToastUtils.show("存证证明申请成功");
                                EventCenter.getInstance().post(11);
                            }
                        }))
                .show(activity);
    }

    /** Opens the renewal of the evidence behind detailUrl (for requestCode), once its detail has loaded. */
    public static void renewEvid(Activity activity, String detailUrl, String downloadUrl, String duration, int requestCode) {
        ApiClient.create(ApiService2.class).getEvidDetail(detailUrl)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<EvidBean>() {
                    @Override
                    public void onSuccess(EvidBean bean) {
                        // detailUrl is set on the parsed bean before it is handed on, so the
                        // renewal screen has the URL the detail was loaded from.
                        bean.detailUrl = detailUrl;
                        EvidLengthenLifeActivity.start(activity, bean, downloadUrl, duration, requestCode);
                    }
                });
    }

    /** Deletes evidence on the server by the delete URL of its list row; onDeleted runs once it is gone. */
    public static void deleteEvid(Activity activity, String deleteUrl, Runnable onDeleted) {
        ApiClient.create(ApiService2.class).deleteEvid(deleteUrl)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("删除成功");
                        // onDeleted must not be null, since it runs unchecked after success; a
                        // failed delete never calls it.
                        onDeleted.run();
                    }
                });
    }

    /** Opens the real-name authentication page of the account (an organisation's, for its sub-accounts). */
    public static void startOrgRealNameAuth() {
        // The account type from UserRealName and the token are attached to the page request, and
        // the page opens over the top activity.
        new WebActivity.Build("https://h5.service.example/realName/realName.html", "实名认证")
                .addPart("accountType", UserRealName.getH5RealNameType())
                .addToken()
                .show(App.getTopActivity());
    }

    /** Applies for the notarization of the evidence of these ids, once the user confirms. */
    public static void applyNotary(Activity activity, String... evidIds) {
        // Each bean carries only its evidId: two ids give two beans with nothing else set for the
        // launcher.
        EvidBean[] beans = new EvidBean[evidIds.length];
        for (int i = 0; i < evidIds.length; i++) {
            beans[i] = new EvidBean();
            beans[i].evidId = evidIds[i];
        }
        CertifyLauncher.start(activity, beans);
    }

    /**
     * Opens the screen of an evidence function from the home page: web 1, call recording 4, photo 5, phone video 6,
     * live audio 8, screen recording 15. (Each list screen's case comes with that screen into the build.)
     */
    public static void startFunction(Fragment fragment, int functionType) {
        Class<?> screen = null;
        // Any other function type, for example 2 or 7, matches no case, so screen stays null and
        // nothing opens.
        switch (functionType) {
            case 1:
                screen = WebListActivity.class;
                break;
            case 4:
                screen = CallRecordingActivity.class;
                break;
            case 5:
                screen = TakePhotoListActivity.class;
                break;
            case 6:
                screen = VideoListActivity.class;
                break;
            case 8:
                screen = LiveRecordingListActivity.class;
                break;
            case 15:
                screen = RecordActivity.class;
                break;
        }
        if (screen != null) {
            ActivityUtils.start(fragment.requireContext(), screen);
        }
    }
}
