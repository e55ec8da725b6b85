/*
 * Runs Android screen recording as a bound service and reports its progress to one remote IPC
 * callback. A client registers that callback, then calls startRecord, which stores the settings,
 * shows a notification and runs a battery guard before asking the plugin for screen capture. The
 * plugin's projection arrives through onProjectionReady and starts startScreenRecord; a per-second
 * timer then reports progress and may stop the recording. Every stop path ends in stopRecording,
 * which tears down in a fixed order and may send a JSON report. The static instance, set in
 * onCreate and cleared on unbind or destroy, lets static callbacks reach the live service.
 */
package com.zenvatro.flutter_screen_recording;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import capture.ScreenRecorder;
import ipc.IRecordCallback;
import ipc.IRecordService;
import app.recorder.AppUtil;
import app.recorder.BatteryWatcher;
import app.recorder.CountdownTimer;
import app.recorder.FileInfo;
import app.recorder.RecordControlView;
import app.recorder.RecordingCallbackHandler;
import com.tencent.log.FlutterLogPlugin;
import com.zenvatro.log.Logger;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONStringer;

public class ScreenRecordService extends Service {
    /**
     * Shared handle used by static callbacks. Each static helper either checks it for null or
     * dereferences it, so it must be set before a projection or dialog result arrives.
     */
    public static ScreenRecordService instance;

    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public ScreenRecorder recorder;

    public boolean audioEnabled;
    public NetworkReceiver networkReceiver;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the service, so
     * posted work runs on that thread rather than on a binder thread.
     */
    public final Handler handler = new Handler();

    public int duration;
    public String dirPath;
    /**
     * Only the value 1 makes onProjectionReady start the recorder with the microphone on.
     */
    public int micStatus;

    public long startTime;
    public long baseTime;

    public RecordControlView checker;
    public CountdownTimer timer;
    public String videoPath;

    public IRecordCallback callback;
    public BatteryWatcher startChecker;
    public String reportInfo;

    /**
     * Set only after the recorder has started, and cleared first in stopRecording. isRecording,
     * checkPermission and isServiceRunning all read it.
     */
    public boolean recording;

    public final IRecordService.Stub binder = new IRecordService.Stub() {

        @Override
        public boolean isRecording(String packageName) {
            return recording;
        }

        @Override
        public void registerCallback(String packageName, IRecordCallback callback) {
            // Only one callback is kept, and a later registration replaces the earlier one.
            ScreenRecordService.this.callback = callback;
        }

        @Override
        public int startRecord(String packageName, String recordPath, int duration1, long baseTime1, boolean audioEnabled1, boolean addMic, int micStatus1, String reportInfo1) {
            String sss = String.format(Locale.CHINESE, "Dir=%s, Duration=%d, Time=%d, Mic=%d", recordPath, duration1, baseTime1, micStatus1);
            Logger.debug(sss);
            FlutterLogPlugin.w(sss, Log.DEBUG);

            // A second start while recording does not restart anything. It reports the current
            // shot count, or 0 when there is no checker, and still returns 0.
            if (recording) {
                try {
                    if (callback == null) {
                        Logger.warn("ScreenRecordService.callback is null...");
                    } else {
                        int file = checker == null || checker.shots == null ? 0 : checker.shots.size();
                        callback.onRecordingState(file, 0, "");
                    }
                } catch (RemoteException e) {
                    Logger.error(e);
                }
                return 0;
            }

            ScreenRecordService.this.dirPath = recordPath;
            ScreenRecordService.this.duration = duration1;
            // The raw base time passes through DateUtils.toTimestamp. Later arithmetic in
            // getFramePath and getTotalDuration uses this converted value.
            ScreenRecordService.this.baseTime = DateUtils.toTimestamp(baseTime1);
            ScreenRecordService.this.audioEnabled = addMic;
            ScreenRecordService.this.micStatus = micStatus1;
            ScreenRecordService.this.reportInfo = reportInfo1;
            // Notification id 100 matches the id that onDestroy cancels.
            FileUtil.showNotification(ScreenRecordService.getInstance(), 100, "录屏录制中");

            // The guard runs on the handler thread. Its first action asks the plugin for capture,
            // and the answer comes back through onProjectionReady. Its second action stops the
            // service with code 7.
            handler.post(() -> startChecker.guardAction(getApplicationContext(), () -> {
                FlutterScreenRecordingPlugin.instance.requestScreenCapture();
            }, () -> {
                reportErrorAndStop(7);
            }));
            return 0;
        }

        @Override
        public void stopRecord(String packageName) {
            // The stop is posted only while recording, so a stop with nothing running does
            // nothing.
            if (isRecording(packageName)) {
                handler.post(() -> stopRecording(true, 0));
            }
        }

    };

    /**
     * Runs when the result dialog is dismissed. checkPermission simply returns the recording flag,
     * so the directory is reported only while recording is still active. The keep flag sent is the
     * negation of the argument, so autoUpload true gives keep false.
     */
    private void prepareRecording(boolean deleteDirWhileError) {
        if (checkPermission("")) {
            try {
                final File path = new File(this.videoPath);
                if(callback != null){
                    callback.onRecordDir(path.getParentFile().getPath(), !deleteDirWhileError);
                }
            } catch (RemoteException e) {
                Logger.error(e);
            }
            if (!audioEnabled) {
                // The network watcher is created only when the microphone flag is off. Its
                // constructor registers it at once.
                networkReceiver  = new NetworkReceiver(this);
            }
        } else {
            // Code 9 stops the service, but stopRecording skips the video report for this code.
            reportErrorAndStop(9);
        }
    }

    /**
     * A failed check stops the recording without a report and then deletes the whole parent
     * directory of the video, including any files saved beside it.
     */
    public static void checkRecordingResult(CheckDialog dialog, boolean valid) {
        if (!valid) {
            instance.stopRecording(false, 0);
            final File file = new File(instance.videoPath);
            FlutterLogPlugin.w("Screend Check Fail." + instance.videoPath, Log.DEBUG);
            FileUtils.deleteDir(file.getParentFile(), true);
        }
    }

    /**
     * Has no effect when no callback is registered. A failed remote call is only reported and does
     * not stop recording.
     */
    public void reportStatus(int code) {
        if(callback == null){ return;}
        try{
            callback.onStatus(code);
        }catch (RemoteException e){
            RecordingCallbackHandler.reportError(callback, e);
        }
    }

    public static class NetworkReceiver extends BroadcastReceiver {

        /**
         * Registration happens in the constructor, so every new instance listens at once.
         * onDestroy passes the field to ActivityUtils.recycle.
         */
        public NetworkReceiver(final Context context) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            Logger.info("screen record，NetworkBroadcast", action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Network type 1 stops the recording with code 14, which the log line ties to
                // Wi-Fi. Otherwise an active VPN stops it with code 15. Other network changes are
                // only logged.
                if (FileUtil.getNetworkType(context) == 1) {
                    Logger.info("terminate screen record，for reason wifi open");
                    reportErrorAndStop(14);
                } else if (CheckDialog.isVpnUsed()) {
                    Logger.info("terminate screen record ，for reason vpn open");
                    reportErrorAndStop(15);
                }
            }
        }
    }

    public static ScreenRecordService getInstance() {
        return instance;
    }

    public static int currentElapsedSeconds() {
        // Returns 0 when no service exists, so callers need no null check.
        return instance == null ? 0 : instance.elapsedSeconds();
    }

    /**
     * The projection is dropped if the service is already gone.
     */
    public static void onProjectionReady(MediaProjection mediaProjection) {
        final ScreenRecordService service = ScreenRecordService.instance;
        if (service != null) {
            service.projection = mediaProjection;
            service.startScreenRecord(service.micStatus == 1);
        }
    }

    @SuppressLint("WrongConstant")
    public final void startScreenRecord(boolean addMic) {
        // The directory and the file share a name built from the base time. For the pattern
        // yyyyMMddHHmmss, the result is <dirPath>/sjlp<time>/sjlp<time>.mp4, created with mkdirs.
        final String time = DateUtils.format("yyyyMMddHHmmss", baseTime);
        final File dir = new File(dirPath, "sjlp" + time);
        dir.mkdirs();
        final File file = new File(dir, String.format("sjlp%s.mp4", time));
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(metrics);

        int[] screenSize = AppUtil.getScreenSize(metrics);
        int width = screenSize[0];
        int height = screenSize[1];
        // The virtual display is created before the recorder. Because of this, stopRecording can
        // release it whenever the recorder field is non-null.
        virtualDisplay = projection.createVirtualDisplay("Screen", width, height, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
        videoPath = file.getPath();

        FlutterLogPlugin.w(String.format(Locale.CHINESE, "Prepare path=%s, width=%d, height=%d, V=%d", videoPath, width, height, Build.VERSION.SDK_INT), Log.DEBUG);
        try {
            recorder = new ScreenRecorder(width, height, videoPath, duration);
            recorder.setOnErrorListener((mediaRecorder, what, extra) -> ScreenRecordService.onRecorderError(mediaRecorder, what, extra));
            recorder.start(addMic, virtualDisplay);
        } catch (Throwable err) {
            final String errinfo = Logger.getStackTrace(err);
            Logger.error(errinfo);
            FlutterLogPlugin.w(errinfo, Log.DEBUG);
            reportErrorAndStop(2);
            return;
        }
        recording = true;
        checker = new RecordControlView(this);
        recorder.startRecording();
        startTime = System.currentTimeMillis();
        timer = new CountdownTimer() {

            @Override
            public void onTick(int millisUntilFinished) {
                // remain is the duration minus the tick value. For example, with duration 600,
                // tick 545 gives remain 55, which shows a toast because 55 is a multiple of 5.
                // Tick 599 gives remain 1, which stops the service with code 3.
                final int remain = duration - millisUntilFinished;
                // During the last minute, announce the remaining time every 5 seconds.
                if (remain > 0 && remain < 60 && remain % 5 == 0) {
                    final int hour = millisUntilFinished / 3600;
                    final int minute = millisUntilFinished % 3600 / 60;
                    final int second = millisUntilFinished % 60;
                    String info = String.format(Locale.CHINESE, "当前已录制%d时%d分%d秒，剩余%d秒", hour, minute, second, remain);
                    ToastUtils.show(info);
                } else if (remain <= 1) {
                    reportErrorAndStop(3);
                }

                // Progress uses wall-clock time since startTime, not the tick value, so the text
                // shown and the callback agree with elapsedSeconds.
                final int elapsedSeconds = elapsedSeconds();
                String timeText = CountdownTimer.formatTime(elapsedSeconds);
                if(checker != null){ checker.setTimeText(timeText);}
                try{
                    if(callback != null){ callback.onProgress(elapsedSeconds, timeText);}
                }catch (RemoteException e){
                    // A remote failure while reporting progress stops the recording without a
                    // report, through handleError.
                    handleError(e);
                }
                // The battery watcher can stop the recording with code 7 on any tick.
                startChecker.warnIfLowBattery(ScreenRecordService.this, () -> ScreenRecordService.reportErrorAndStop(7), () -> {});
            }
        };
        // Progress, warnings and time-limit stops all come from this timer.
        timer.start(duration, 1);
        ToastUtils.show("屏幕录制操作开始");
        FlutterLogPlugin.w("Screen Record Start", Log.DEBUG);

        ScreenRecorder.register(this);
        if(this.callback instanceof RecordingCallbackHandler){
            ((RecordingCallbackHandler)this.callback).checkApp();
        }
    }

    public boolean checkFileValid(File file) {
        return checker == null ? false : checker.deleteShot(file);
    }

    public final void showRecordDialog(long duration, Runnable onDismiss, String identification, String ds, String fxjx, boolean autoUpload) {
        final CheckDialog.ResultListener listener = ScreenRecordService::checkRecordingResult;
        final File file = new File(videoPath);
        final Dialog dialog = new CheckDialog(instance, file.getParent(), instance.audioEnabled, identification, ds, fxjx).configure(duration, autoUpload, listener);
        dialog.setOnDismissListener(dialog1 -> runOnDismiss(onDismiss, dialog1));
        dialog.show();
    }

    public void showResultDialog(long duration, boolean autoUpload, String identification, String ds, String fxjx) {
        showRecordDialog(duration, () -> prepareRecording(autoUpload), identification, ds, fxjx, autoUpload);
    }

    /**
     * Teardown order is: unregister, stop the timer, clear the flag, remove the overlay, stop the
     * recorder, then detach and release the display, and finally stop the projection. The recorder
     * is stopped while its surface is still attached. Every path ends in stopSelf.
     */
    public void stopRecording(boolean sendReport, int reason) {
        Logger.warn("screen stop ... code: " + reason);
        FlutterLogPlugin.w("screen stop ... code: " + reason, Log.DEBUG);
        ScreenRecorder.unregister(this);
        if (timer != null) {
            timer.stop();
        }
        recording = false;
        if (checker != null) {
            checker.removeOverlay();
        }

        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
        }

        projection = null;
        stopForeground(true);
        // The report is sent only when asked for, and never for code 9.
        if (sendReport && reason != 9) {
            sendVideoReport(reason);
        }
        stopSelf();
    }

    public final void sendResult(String file, int code) throws RemoteException {
        if (callback != null) {
            callback.onResult(file, code);
        }
    }

    public static boolean isServiceRunning() {
        // Says whether a live instance is recording, not whether the service object exists.
        return instance != null && instance.recording;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("ScreenRecordService onBind", this.toString());
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScreenRecordService.instance = this;
        startChecker = new BatteryWatcher(this);
    }



    @Override
    public void onDestroy() {
        FileUtil.cancelNotification(this, 100);
        Logger.debug("ScreenRecordService onDestroy", this.toString());
        super.onDestroy();
        // A service destroyed mid-recording still sends its report with reason 0.
        if (recording) {
            stopRecording(true, 0);
        }
        ScreenRecordService.instance = null;
        startChecker = ActivityUtils.recycle(this, startChecker);
        networkReceiver = ActivityUtils.recycle(this, networkReceiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Once unbound, static callbacks such as reportErrorAndStop and onProjectionReady see no
        // instance and do nothing.
        ScreenRecordService.instance = null;
        return super.onUnbind(intent);
    }

    public static void onRecorderError(MediaRecorder mediaRecorder, int what, int extra) {
        // The recorder's "what" value is reused directly as the error code.
        reportErrorAndStop(what);
    }

    public static void runOnDismiss(Runnable runnable, DialogInterface dialogInterface) {
        runnable.run();
    }

    /**
     * Every error goes to the callback first. Code 1 is not logged as a failure. Code 10 is
     * reported but leaves the recording running. Every other code stops with a report.
     */
    public static void reportErrorAndStop(int code) {
        final ScreenRecordService service = instance;
        if (service == null) {
            Logger.warn("ScreenRecordService is null...");
            return;
        }
        try {
            if(service.callback == null){
                Logger.warn("ScreenRecordService.callback is null...");
            }else{
                service.callback.onError(code);
            }
        } catch (RemoteException e) {
            service.handleError(e);
        }
        if (code != 1) {
            final String errinfo = "screen fail. code : " + code;
            Logger.error(errinfo);
            FlutterLogPlugin.w(errinfo, Log.DEBUG);
        }
        if(code != 10){
            service.stopRecording(true, code);
        }
    }

    /**
     * Three cases send an empty result with the reason and then log why: no path, a missing file,
     * or a zero-length file. Otherwise the result is a JSON object with the file details, the
     * start and end times, the shots, and the report read from report.txt next to the video. Any
     * exception goes to the callback instead.
     */
    public final void sendVideoReport(int reason) {
        try {
            if (TextUtils.isEmpty(videoPath)) {
                sendResult("", reason);
                RecordingCallbackHandler.sendLog(callback, "video path is null");
                return;
            }
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                sendResult("", reason);
                RecordingCallbackHandler.sendLog(callback, "video file no exits. " + videoPath);
                return;
            }
            if(videoFile.length() == 0){
                sendResult("", reason);
                RecordingCallbackHandler.sendLog(callback, "video file is empty. " + videoPath);
                return;
            }

            JSONStringer output = new JSONStringer();
            output.object()
                    .key("micStatus").value(micStatus)
                    .key("file").value(videoPath)
                    .key("fileSize").value(videoFile.length())
                    .key("name").value(videoFile.getName())
                    .key("startTime").value(getBaseTime())
                    .key("endTime").value(DateUtils.toTimestamp(getTotalDuration()))
                    .key("array").value(FileInfo.toJsonArray(checker.shots));
            File reportFile = new File(videoFile.getParent(), "/report.txt");
            output.key("report").value(FileInfo.toJsonObject(reportFile, reportInfo));
            output.endObject();
            sendResult(output.toString(), reason);
        } catch (Exception err) {
            RecordingCallbackHandler.reportError(callback, err);
        }
    }

    public final int elapsedSeconds() {
        // Uses integer division, so 2999 ms counts as 2 seconds.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public final long getTotalDuration() {
        // Adds the media duration of the recorded file to the converted base time. sendVideoReport
        // converts this sum again to produce endTime.
        return FileUtil.getVideoDuration(videoPath) + baseTime;
    }

    public long getBaseTime() {
        return baseTime;
    }

    /**
     * Names a frame by the base time shifted by the real time elapsed since start. For example,
     * startTime 1000 and now 6000 give baseTime + 5000, formatted to milliseconds, in the same
     * directory as the video.
     */
    public File getFramePath(long now) {
        final int index = videoPath.lastIndexOf('/');
        final long base = now - startTime + baseTime;
        return new File(String.format("%s%s.jpg", videoPath.substring(0, index + 1), DateUtils.format("yyyyMMddHHmmssSSS", base)));
    }

    public final void handleError(RemoteException e) {
        RecordingCallbackHandler.reportError(callback, e);
        stopRecording(false, 11);
    }

    /**
     * Ignores its argument and returns the recording flag. It gives false if the call throws.
     */
    public final boolean checkPermission(String info) {
        try {
            return binder.isRecording(info);
        } catch (RemoteException error) {
        }
        return false;
    }

    public static String getReportPath() {
        // Gives report.txt in the video's directory, or null when no service exists.
        return instance == null ? null : new File(instance.videoPath).getParentFile().getAbsolutePath() + "/report.txt";
    }
}
