/*
 * Runs a screen recording session for one task at a time, for a client bound through the
 * ScreenService interface. startRecord stores the session settings and starts the permission
 * check. Once a MediaProjection reaches onProjectionGranted, startRecorder creates the video file
 * and virtual displays, starts a per-second timer and shows a check dialog; capture fully begins
 * only after that dialog is dismissed. Progress, errors and a final JSON summary go to the single
 * registered callback. The static instance links the binder, static entry points and helper
 * classes to the live session, and stopRecording tears it all down.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.ui.EventCenter;
import com.google.gson.Gson;
import com.zenvatro.log.Logger;
import com.zenvatro.util.HashUtil;

import remote.screen.record.aidl.ScreenCallback;
import remote.screen.record.aidl.ScreenCallbackHolder;
import remote.screen.record.aidl.ScreenService;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ToastUtils;

import app.recorder.BatteryWatcher;
import capture.ScreenRecorder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ScreenRecordService extends Service {
    /**
     * The live service as seen by static callers. It is set in onCreate and startRecord and
     * cleared by stopRecording and onDestroy, so every static method must cope with null.
     */
    private static ScreenRecordService instance;
    public static final int CODE_WIFI_CHANGE = 14;
    public static final int CODE_VPN_CHANGE = 15;

    /**
     * Binder returned by onBind. Its calls may arrive on binder threads, so starting and stopping
     * work is posted to handler.
     */
    private final ScreenService.Stub binder = new ScreenService.Stub() {
        @Override
        public boolean isRecording(String taskId) {
            // True only while recording and only for the same task id; any id gives false when
            // idle.
            if (recording) {
                return Objects.equals(taskId, ScreenRecordService.this.taskId);
            }
            return false;
        }

        @Override
        public void registerCallback(String taskId, ScreenCallbackHolder holder) throws RemoteException {
            // Accepts the holder while no task is set or when it is for the current task,
            // replacing any earlier callback. A holder for another task is dropped. The holder
            // must actually be a ScreenCallback, or the cast throws.
            if (ScreenRecordService.this.taskId == null || Objects.equals(ScreenRecordService.this.taskId, taskId)) {
                callback = (ScreenCallback) holder;
            }
        }

        @Override
        public void onRecordStop(String taskId) {
            // Only the task being recorded can stop it, and that stop reports the result with code
            // 0.
            if (isRecording(taskId)) {
                handler.post(() -> stopRecordingRemote());
            }
        }

        @Override
        public int startRecord(String taskId, String dir, int duration, long startTime, boolean landscape, boolean report, int mode, String evidId) {
            Logger.debug(dir, duration, startTime, landscape, report, mode);
            if (recording) {
                if (Objects.equals(ScreenRecordService.this.taskId, taskId)) {
                    try {
                        if (callback == null) {
                            Logger.warn("ScreenRecordService.callback is null...");
                        } else {
                            // A client that re-attaches to its own running task gets the current
                            // shot count at once.
                            int count = (shotState == null || shotState.shots == null) ? 0 : shotState.shots.size();
                            callback.onProgress(count, 0, "");
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    return 0;//suc: watch
                }
                return 10;//fail: recording other task
            }
            // All settings are stored before permission is requested, because onProjectionGranted
            // and startRecorder later read them through the instance.
            ScreenRecordService.this.taskId = taskId;
            saveDir = dir;
            totalSeconds = duration;
            recordStartTime = DateUtils.toTimestamp(startTime);
            reportMode = report;
            ScreenRecordService.this.mode = mode;
            // Set again here because an earlier stopRecording clears it, while a still-bound
            // service can receive a new startRecord.
            instance = ScreenRecordService.this;
            handler.post(() -> startPermissionCheck());
            return 0;//suc: record
        }

        private void startPermissionCheck() {
            // A battery at 5% or less ends the session with code 7.
            projectionHelper.guardAction(getApplicationContext(), () -> openScreenPermission(), () -> stopWithCode(7));
        }

        private void stopRecordingRemote() {
            stopRecording(true, 0);
        }

        private void openScreenPermission() {
            ForceActivity.start(getApplication(), 3);
        }
    };
    /**
     * Created during service construction, which happens on the main thread, so posted work runs
     * on the main looper.
     */
    private final Handler handler = new Handler();
    private ScreenCallback callback;
    private String taskId, saveDir;
    /**
     * Holds the shot list and the elapsed-time text; it stays null until startRecorder succeeds.
     */
    private ShotRecordState shotState;
    private BatteryWatcher projectionHelper;
    private MediaProjection mediaProjection;
    /**
     * Receives frames mirrored onto the Shut display, separately from the video recorder.
     */
    ImageReader imageReader;
    private VirtualDisplay shutDisplay, screenDisplay;
    private ScreenRecorder recorder;
    private boolean recording;
    private Disposable timerDisposable;
    /**
     * recordStartTime is the client's start time passed through DateUtils.toTimestamp.
     * recordStartMillis is the device clock when recording began. Shot file names depend on both.
     */
    private long recordStartTime, recordStartMillis;
    /**
     * Session limit in seconds; it sets both the recorder's limit and the number of timer ticks.
     */
    private int totalSeconds;
    String videoPath;
    boolean reportMode;
    int mode;
    private NetworkChangeReceiver networkReceiver;

    //------------------------------------------------------------------------------------------//

    /**
     * 检查对话框关闭后开始录制
     */
    private void startCapture() {
        // Reached only from the dialog's dismiss listener. It rechecks the recording flag and
        // taskId, so a session stopped in the meantime goes to stopWithCode(9) instead of
        // capturing.
        if (isSameTask(taskId)) {
            try {
                if (callback != null) callback.onStart("");
            } catch (Exception e) {
                FileUtil.showError(this, e);
            }
            ToastUtils.show("屏幕录制操作开始");
            ScreenRecorder.register(this);
            // Report mode skips the network watch, so Wi-Fi or VPN changes end only non-report
            // sessions.
            if (!reportMode)
                // 注册广播，提供网络变化监听
                networkReceiver = new NetworkChangeReceiver(this);
        } else {
            stopWithCode(9);
        }
    }

    //------------------------------------------------------------------------------------------//

    /**
     * 检查对话框结果：未通过时停止录制并删除文件
     */
    private void onCheckConfirmed(ScreenRecordService service, CheckDialog dialog, boolean upload) {
        // Declining stops without a summary, since stopRecording(false, ...) skips reportResult;
        // the session's files are then removed.
        if (!upload) {
            service.stopRecording(false, 0);
            List<EvidBean> evidBeans = App.getDb() == null ? null
                    : App.getDb().query(EvidBean.class, "path=?", new String[]{videoPath});
            if (evidBeans != null && !evidBeans.isEmpty()) {
                // The first matching record for this video path is forgotten before its files go.
                EvidDetailHelper.of(evidBeans.get(0)).removeLocal();
            }
            // Removes the video's parent folder, which also holds this session's shots and any
            // report.txt.
            FileUtils.deleteDir(new File(videoPath).getParentFile(), true);
        }
    }

    //------------------------------------------------------------------------------------------//

    /**
     * 创建录屏文件，开始录屏
     */
    @SuppressLint("WrongConstant")
    private void startRecorder(boolean timedRecording) {
        // The folder and the video file share a name built from recordStartTime, so each session
        // gets its own folder under saveDir.
        File dir = new File(saveDir, EvidBean.getEvidDirName(recordStartTime));
        dir.mkdirs();
        File file = new File(dir, String.format("%s.mp4", EvidBean.getEvidDirName(recordStartTime)));
        int width, height, density;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so capture covers the full physical screen.
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        density = displayMetrics.densityDpi;
        try {
            // The Shut display mirrors into this ImageReader, which holds at most two frames. The
            // Screen display starts with no surface and is passed to the recorder's start call.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            shutDisplay = mediaProjection.createVirtualDisplay("Shut", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
            screenDisplay = mediaProjection.createVirtualDisplay("Screen", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
            videoPath = file.getPath();
            recorder = new ScreenRecorder(width, height, videoPath, totalSeconds);
            // A recorder error ends the session, passing the recorder's own error code as the stop
            // code.
            recorder.setOnErrorListener((mr, what, extra) -> stopWithCode(what));
            recorder.start(timedRecording, screenDisplay);
        } catch (IOException e) {
            Logger.error(e);
            // Returning here leaves recording false, so the timer, notification and dialog never
            // start.
            stopWithCode(2);
            return;
        }
        // Set before the dialog so that isSameTask in startCapture sees this task as recording.
        recording = true;
        // 状态管理：截屏计数 , 录屏计时
        shotState = new ShotRecordState(this);
        recorder.startRecording();
        recordStartMillis = System.currentTimeMillis();// 计时
        // intervalRange emits 0 up to totalSeconds - 1, one per second starting at once, on the
        // main thread. For example, 300 seconds gives ticks 0 to 299.
        timerDisposable = Observable.intervalRange(0, totalSeconds, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
        // Swaps the idle notification (100) for the recording one (1).
        FileUtil.cancelNotification(this, 100);
        FileUtil.showNotification(this, 1, "录屏录制中");
        showCheckDialog(file.getParent());
    }

    //------------------------------------------------------------------------------------------//

    /**
     * 触发主动停止录屏，或因为错误造成录屏异常退出
     */
    public static void stopWithCode(int code) {
        // Static so receivers and helpers can end the session; it does nothing once no instance is
        // live.
        if (instance == null) {
            Logger.warn("ScreenRecordService is null...");
            return;
        }
        try {
            if (instance.callback == null) {
                Logger.warn("ScreenRecordService.callback is null...");
            } else {
                instance.callback.onError(code);
            }
        } catch (Exception e) {
            // If the callback throws, handleError stops the session with code 11 and clears
            // instance; the null check below then prevents a second stop.
            instance.handleError(e);
        }
        // Every code except 1 shows a toast.
        if (code != 1) {
            FileUtil.showToast(App.getContext(), "screen fail. code : " + code);
        }
        // Code 10 only notifies the client and shows the toast; recording goes on.
        if (code != 10 && instance != null) {
            instance.stopRecording(true, code);
        }
    }

    //------------------------------------------------------------------------------------------//

    /**
     * 显示录屏检查对话框
     */
    private void showCheckDialog(String saveDir) {
        showDialogThen(saveDir, this, () -> startCapture());
    }

    /**
     * 显示检查对话框，对话框关闭后执行 runnable
     */
    private void showDialogThen(String saveDir, ScreenRecordService service, Runnable runnable) {
        // The result listener decides whether the files are kept, and the dismiss listener then
        // runs startCapture.
        CheckDialog.ResultListener listener = (dialog, result) -> onCheckConfirmed(service, dialog, result);
        Dialog dialog = new CheckDialog(service, saveDir, service.reportMode).setup(service.getStartTime(), listener);
        // 等待用户点击取消或确定后，再开始录制
        dialog.setOnDismissListener(dialogInterface -> runnable.run());
        dialog.show();
    }

    /**
     * Called once the permission flow yields a projection. With no live instance, nothing happens.
     */
    public static void onProjectionGranted(MediaProjection projection) {
        if (instance != null) {
            instance.mediaProjection = projection;
            // Mode 1 records the microphone too.
            instance.startRecorder(instance.mode == 1);
        }
    }

    //------------------------------------------------------------------------------------------//

    /**
     * 录制结束提交凭证和摘要信息
     */
    private void reportResult(int code) {
        // No summary is sent when no video path is set or the file is missing or empty. The
        // callback is left in place in that case, because the finally block below is never
        // reached.
        if (TextUtils.isEmpty(videoPath)) {
            FileUtil.showToast(this, "video path is null");
            return;
        }
        File file = new File(videoPath);
        if (!file.exists() || file.length() == 0) {
            FileUtil.showToast(this, "video file  is empty. " + videoPath);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("file", videoPath);
        map.put("name", file.getName());
        map.put("startTime", getStartTime());
        // End time is the start time plus the duration read from the video file, passed through
        // DateUtils.toTimestamp like the start time.
        map.put("endTime", DateUtils.toTimestamp(videoDuration()));
        map.put("code", code);// 结束原因
        map.put("array", shotState.shots);
        // A report.txt beside the video is described by its name, MD5 and size under the report
        // key.
        File report = new File(file.getParent(), "/report.txt");
        if (report.exists()) {
            Map<String, String> subMap = new ArrayMap<>();
            subMap.put("fileName", report.getName());
            subMap.put("md5", HashUtil.Md5.getFileMd5(report));
            subMap.put("fileSize", String.valueOf(report.length()));
            map.put("report", subMap);
        }
        try {
            if (callback != null)
                callback.onFinish(new Gson().toJson(map), code);
        } catch (Exception e) {
            FileUtil.showError(this, e);
        } finally {
            // Cleared even when delivery fails, so this client gets no further events after the
            // summary.
            callback = null;
        }
    }

    private int elapsedSeconds() {
        // Measured from the device clock rather than the tick count, so a delayed tick still shows
        // the real elapsed time.
        return (int) ((System.currentTimeMillis() - recordStartMillis) / 1000);
    }

    private long videoDuration() {
        return FileUtil.getVideoDuration(videoPath) + recordStartTime;
    }

    public static ScreenRecordService getInstance() {
        //返回录屏操作的实例
        return instance;
    }

    /**
     * Used when a callback throws; it stops with code 11 and sends no summary.
     */
    private void handleError(Exception e) {
        FileUtil.showError(this, e);
        stopRecording(false, 11);
    }

    public static boolean isRecording() {
        return instance != null && instance.recording;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isRecordingApp() {
        // True only when the session's task id is the app's own package name.
        return instance != null && instance.isSameTask("com.telrevex.cloud");
    }

    // 判断是否正在录制
    private boolean isSameTask(String taskId) {
        try {
            // Goes through the binder's isRecording so the rule is the same one clients see.
            return binder.isRecording(taskId);
        } catch (Exception e) {
            return false;
        }
    }

    private void onTick(Long elapsedSec) throws Exception {
        // Example with totalSeconds 300. At tick 245, remaining is 55, a multiple of 5 under 60,
        // so the toast shows 0h 4m 5s recorded and 55s left. At tick 299, remaining is 1 and the
        // session stops with code 3.
        int remainingTime = (int) (totalSeconds - elapsedSec);
        if (remainingTime > 0 && remainingTime < 60 && (remainingTime % 5) == 0) {
            int hours = (int) (elapsedSec / 3600);
            int minutes = (int) ((elapsedSec % 3600) / 60);
            int seconds = (int) (elapsedSec % 60);
            String tip = String.format(Locale.CHINESE, "当前已录制%d时%d分%d秒，剩余%d秒", hours, minutes, seconds, remainingTime);
            FileUtil.showLongToast(getApplicationContext(), tip);
        } else if (remainingTime <= 1) {
            stopWithCode(3);
        }
        int elapsedSeconds = elapsedSeconds();
        String elapsedText = DateUtils.formatDuration(elapsedSeconds);
        if (shotState != null)
            shotState.setElapsedText(elapsedText);
        try {
            // If the callback throws, handleError stops the session.
            if (callback != null) callback.onTick(elapsedSeconds, elapsedText);
        } catch (Exception e) {
            handleError(e);
        }
        // A battery at 5% or less ends the session with code 7.
        projectionHelper.warnIfLowBattery(this, () -> stopWithCode(7), () -> {
        });
    }

    /**
     * Forwards pause or resume to the client. Errors are only printed, so unlike onTick a failing
     * callback does not stop recording here.
     */
    void notifyPaused(boolean pause) {
        //暂停录屏
        if (callback == null) return;
        try {
            if (pause) {
                callback.onPause(null);
            } else {
                callback.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void notifyStatus(int status) {
        if (callback == null) return;
        try {
            callback.onStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until startRecorder has created the shot state.
     */
    boolean tryAddShot(EvidShotBean shot) {
        if (shotState == null)
            return false;
        return shotState.addShot(shot);
    }

    void stopRecording(boolean isForce, int code) {
        Logger.warn("screen stop ... code: " + code);
        // Order matters: the timer is disposed early so no tick runs during teardown, and the
        // recorder stops before reportResult reads the file's size and duration.
        ScreenRecorder.unregister(this);
        //停止录屏操作
        timerDisposable = EventCenter.dispose(timerDisposable);
        recording = false;
        if (shotState != null) shotState.reset();
        // Displays are released only with the recorder, because startRecorder creates them
        // together.
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
            screenDisplay.setSurface(null);
            screenDisplay.release();
            screenDisplay = null;
            shutDisplay.release();
        }
        if (mediaProjection != null) mediaProjection.stop();
        mediaProjection = null;
        // 停止前台服务--参数：表示是否移除之前的通知
        stopForeground(true);
        if (isForce) reportResult(code);
        stopSelf();
        // From here on, every static entry point treats the service as gone, even while a client
        // is still bound.
        instance = null;
    }

    //------------------------------------------------------------------------------------------//

    @Override
    public
    @Nullable
    IBinder onBind(Intent intent) {
        Logger.debug("ScreenRecordService onBind", toString());
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on creation so stopWithCode works during the permission check, before startRecord
        // has finished.
        instance = this;
        projectionHelper = new BatteryWatcher(this);
        FileUtil.showNotification(this, 100, "使用录屏功能");
    }

    @Override
    public void onDestroy() {
        FileUtil.cancelNotification(this, 100);
        FileUtil.cancelNotification(this, 1);
        Logger.debug("ScreenRecordService onDestroy", toString());
        super.onDestroy();
        // A session still running when the service is destroyed is stopped and reported with code
        // 0.
        if (recording) stopRecording(true, 0);
        taskId = null;
        instance = null;
        projectionHelper = ActivityUtils.recycle(this, projectionHelper);
        // 取消广播注册
        networkReceiver = ActivityUtils.recycle(this, networkReceiver);
    }

    //------------------------------------------------------------------------------------------//

    long getStartTime() {
        return recordStartTime;
    }

    //截屏存放文件
    File getShotFile(long shotTime) {
        // Shots sit beside the video. The name is recordStartTime plus the shot's offset from
        // recordStartMillis, formatted as yyyyMMddHHmmssSSS; for example, a shot 2500 ms in is
        // named from recordStartTime + 2500. shotTime must use the same clock as
        // recordStartMillis, and videoPath must be set by startRecorder first.
        int i = videoPath.lastIndexOf('/') + 1;
        long temp = shotTime - recordStartMillis;
        return new File(String.format("%s%s.jpg", videoPath.substring(0, i),
                DateUtils.format("yyyyMMddHHmmssSSS", temp + recordStartTime)));
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {
        //监听网络变化
        public NetworkChangeReceiver(Context context) {
            // Registers itself on creation. The connectivity broadcast is sticky, so the current
            // state can arrive at once, and a session that starts on Wi-Fi may end right after
            // capture begins.
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            Logger.debug("screen record，NetworkBroadcast", action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Wi-Fi is checked first, so Wi-Fi together with a VPN ends with CODE_WIFI_CHANGE.
                if (FileUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                    Logger.info("terminate screen record，for reason wifi open");
                    stopWithCode(CODE_WIFI_CHANGE);
                } else if (CheckDialog.isVpnUsed()) {
                    Logger.info("terminate screen record ，for reason vpn open");
                    stopWithCode(CODE_VPN_CHANGE);
                }
            }
        }
    }
}
