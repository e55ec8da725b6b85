/*
 * Collects static checks used across the app: the fixed edition flags, the current user's
 * real-name and camera-permission state, the locale, and the offline fallback after a failed
 * login. It also stores camera photos as local evidence. saveEvidence queues storePhoto on a
 * single executor that is created lazily and shared by the whole camera session, and release shuts
 * that executor down so the next session makes a new one. The home-page names, descriptions and
 * icons are parallel arrays read at the same index.
 */
package com.telrevex.cloud;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.zenvatro.log.Logger;
import com.zenvatro.util.HashUtil;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.util.DateUtils;
import common.util.ToastUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** Checks of the app edition and of the current account. */
public final class AccountUtil {

    /** This edition lets people register, switch notary offices and apply for certificates. */
    private static final boolean PERSONAL_VERSION = false;
    /**
     * These are compile-time constants returned unchanged by the edition getters, so an edition
     * can only be changed by changing them.
     */
    private static final boolean LIMITED_VERSION = false;
    private static final boolean NOTARY_FIXED = false;
    /** Saves the photos of a camera session one after another. */
    private static ExecutorService photoSaver;

    /** The personal edition offers login only, no registration. */
    public static boolean isPersonalVersion() {
        return PERSONAL_VERSION;
    }

    /** The limited edition may not apply for notarization or certificates. */
    public static boolean isLimitedVersion() {
        return LIMITED_VERSION;
    }

    /** An edition bound to one notary office has no notary switch. */
    public static boolean isNotaryFixed() {
        return NOTARY_FIXED;
    }

    /** The current user's identity is confirmed (real-name audit passed). */
    public static boolean isConfirmed() {
        UserRealName realName = UserRealName.getInstance();
        // A null instance counts as not confirmed.
        return realName != null && realName.isRealName();
    }

    /** The camera, which every evidence function uses, may be used. */
    public static boolean isAuthorized() {
        // Checks only the CAMERA permission, against the application context, so it says nothing
        // about storage or microphone access.
        return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isInChina() {
        // Reads the default locale's country, not the device's position. A locale such as zh_TW
        // gives "TW" and so answers false.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * The user to go on with when a login fails with this code: a request that reached no server
     * (negative code) goes on offline with the stored user; a server's refusal has none.
     */
    public static UserBean userForCode(int code) {
        // For example, -1 returns App.getAccount(), which is itself null before any login, while
        // 401 returns null.
        return code < 0 ? App.getAccount() : null;
    }

    /**
     * Keeps a photo as the current user's local evidence, not yet saved on the server, with where it was
     * taken: the evidence record (type 5) and the row of the photo list, under one id. Runs off the main
     * thread, one photo after another; onSaved gets the evidence as JSON, onFinish runs after it or a failure.
     */
    public static void saveEvidence(File file, LocationHelper.LocationInfo location, Consumer<JsonObject> onSaved, Action onFinish) {
        // The lock keeps two callers from creating two executors. Because there is a single
        // thread, photos are stored in the order saveEvidence was called.
        synchronized (AccountUtil.class) {
            if (photoSaver == null) photoSaver = Executors.newSingleThreadExecutor();
        }
        // storePhoto runs on photoSaver, and its result or error comes back on the main thread.
        // doFinally runs onFinish after either onSaved or the error handler.
        Observable.fromCallable(() -> storePhoto(file, location))
                .subscribeOn(Schedulers.from(photoSaver))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onFinish)
                .subscribe(onSaved, e -> {
                    // On failure the error is logged and a toast is shown, and onSaved is not
                    // called.
                    Logger.error("save photo evidence", e);
                    ToastUtils.show("照片存储失败");
                });
    }

    /**
     * Builds and saves the evidence record and its photo-list row under one id taken from the file
     * name. A logged-in user is required, because the user's fields are read without a null check.
     */
    private static JsonObject storePhoto(File file, LocationHelper.LocationInfo location) {
        UserBean user = App.getAccount();
        EvidBean evid = new EvidBean();
        // For example, "P123.jpg" gives the name and id "P123". replace removes every ".jpg" in
        // the name, not just a trailing one.
        evid.evidName = file.getName().replace(".jpg", "");
        evid.evidId = evid.evidName;
        evid.evidType = 5;
        evid.localPath = file.getPath();
        evid.fileMd5 = HashUtil.Md5.getFileMd5(file);
        evid.fileSize = file.length();
        // A photo has no duration, so start and finish are both the file's last-modified time.
        evid.startTime = evid.finishTime = file.lastModified();
        evid.lat = String.valueOf(location.getLatitude());
        evid.lon = String.valueOf(location.getLongitude());
        evid.address = location.getAddress();
        evid.userId = user.userId;
        evid.orgId = user.orgId;
        evid.setOrgName(user.getOrgName());
        // The record is saved first; the row below copies its id, name, hash and path, so the two
        // are linked by evidId.
        EvidBean.saveEvidBeanToDB(evid);
        PhotoEvidBean row = new PhotoEvidBean();
        row.evidId = evid.evidId;
        row.userId = user.userId;
        row.orgId = user.orgId;
        row.setEvidName(evid.evidName);
        row.fileMd5 = evid.fileMd5;
        row.localPath = evid.localPath;
        row.setCreateTime(DateUtils.format("yyyy-MM-dd_HH:mm:ss", evid.startTime));
        App.getDb().save(row);
        // The JSON handed to onSaved is a Gson tree of the record as saved.
        return new Gson().toJsonTree(evid).getAsJsonObject();
    }

    /** The camera session is over: the saving thread ends once its photos are stored. */
    public static synchronized void release(Context context) {
        if (photoSaver != null) {
            photoSaver.shutdown();
            photoSaver = null;
        }
    }

    /** Offline evidence is registered on the server by the upload service: it is asked to try now. */
    public static void handleOfflineEvid(Context context) {
        // Only starts the service; nothing here waits for or checks the upload.
        context.startService(new Intent(context, UploadFileService.class));
    }

    /** The evidence functions of the home page; screen recording, shown only to some users, comes last. */
    public static final String[] FUNCTION_NAMES = {"网页取证", "拍照取证", "通话录音", "录像取证", "现场录音", "录屏取证"};
    /**
     * Same order and length as FUNCTION_NAMES and FUNCTION_ICONS: index i of each array describes
     * the same function.
     */
    public static final String[] FUNCTION_INFOS = {"对网页内容进行取证固定", "拍摄照片并实时固定", "通话全程录音取证",
            "使用手机录像取证", "对现场声音进行录音取证", "对手机屏幕操作录像取证"};
    public static final int[] FUNCTION_ICONS = {R.mipmap.home_ic_websave, R.mipmap.home_ic_photosave, R.mipmap.home_ic_callsave,
            R.mipmap.home_ic_phone_video, R.mipmap.home_ic_recordsave, R.mipmap.home_ic_screen_video};
}
