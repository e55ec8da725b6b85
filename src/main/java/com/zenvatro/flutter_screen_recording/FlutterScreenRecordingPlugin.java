/*
 * Bridges a Flutter method channel to Android screen recording, app-signature checks and device
 * settings. Dart calls arrive in onMethodCall and are routed to a RecordingCallbackHandler bound
 * to ScreenRecordService, to AppUtil helpers, or to dialogs shown on the attached activity.
 * Screen-capture consent goes out through startActivityForResult and comes back through
 * onActivityResult, which hands the MediaProjection to ScreenRecordService. Most handlers read
 * activityBinding, so they assume an activity is attached. The static instance and paused fields
 * let other code read plugin and foreground state.
 */
package com.zenvatro.flutter_screen_recording;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.recorder.AppUtil;
import app.recorder.RecordingCallbackHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import com.telrevex.cloud.App;
import com.zenvatro.log.Logger;

import common.util.DateUtils;
import common.util.ToastUtils;

import pathprovider.EnvironmentChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.telrevex.cloud.dialog.MessageDialog;

/**
 * Acts as Flutter plugin, activity-aware listener, method-call handler, activity-result listener
 * and lifecycle observer all at once, so one object holds the channel, the activity binding and
 * the recording connection.
 */
@SuppressWarnings("unchecked")
public class FlutterScreenRecordingPlugin implements //
        FlutterPlugin, DefaultLifecycleObserver, //
        ActivityAware, MethodChannel.MethodCallHandler, //
        PluginRegistry.ActivityResultListener {
    /**
     * Static, yet it is written through this in bindScreenRecord and cleared in
     * unbindScreenRecord, so it is non-null only between those two calls.
     */
    public static FlutterScreenRecordingPlugin instance;

    /**
     * Created lazily by bindScreenRecord and dropped by unbindScreenRecord; the record, stop and
     * status calls do nothing or report false while it is null.
     */
    public RecordingCallbackHandler recordConnection;

    /**
     * Set in onAttachedToActivity and onReattachedToActivityForConfigChanges and nulled in
     * onDetachedFromActivity; every dialog and AppUtil call dereferences it without a null check.
     */
    public ActivityPluginBinding activityBinding = null;
    public MethodChannel channel = null;

    // 投影请求
    public MediaProjectionManager projectionManager;

    /**
     * Static flag kept in step with the activity lifecycle by onPause and onResume.
     */
    public static boolean paused;

    /**
     * Static accessor so the anonymous dialog listener can reach the binding current at click time
     * rather than the one present when the dialog was built.
     */
    public static ActivityPluginBinding getActivityBinding(FlutterScreenRecordingPlugin inst) {
        return inst.activityBinding;
    }

    /**
     * Codes 20, 5, 10 and 15 return silently, without logging. Any other code is logged, but a
     * toast appears only while ScreenRecordService is running.
     */
    public static void reportRecordError(Context ctx, int res, String msg) {
        if (res == 20 || res == 5 || res == 10 || res == 15) {
            return;
        }
        Logger.error(msg);
        if (!ScreenRecordService.isServiceRunning()) {
            return;
        }
        String tip;
        // Only code 40 gets the "close other background apps" tip; every other code, including the
        // 0 passed by reportRecordMessage, gets the low-memory tip.
        if (res == 40) {
            tip = "内存紧张，请移除其他后台应用或结束屏幕录制";
        } else {
            tip = "应用内存不足，请尽快结束屏幕录制";
        }
        ToastUtils.show(tip);
        // The elapsed-seconds toast is wrapped separately so that a failure in the service call
        // cannot cancel the tip already shown.
        try {
            ToastUtils.show(msg + ScreenRecordService.currentElapsedSeconds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the error path with code 0, so the message is logged and toasted under the same
     * service-running condition.
     */
    public static void reportRecordMessage(Context ctx, String msg) {
        reportRecordError(ctx, 0, msg);
    }

    public final void logMessage(String message) {
        Logger.error(message);
    }

    /**
     * Fetches the projection manager from the current activity and keeps it in the field, because
     * onActivityResult needs the same manager to turn the consent result into a MediaProjection.
     */
    public void requestScreenCapture() {
        Activity act = activityBinding.getActivity();
        projectionManager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = projectionManager.createScreenCaptureIntent();
        // 0x46C is the request code that onActivityResult matches; the two must stay equal.
        act.startActivityForResult(intent, 0x46C);
    }

    /**
     * No-op when no service connection was bound.
     */
    public final void stopRecording() {
        if (null != recordConnection) {
            recordConnection.stopRecording();
        }
    }

    /**
     * Despite the name, the value returned is the kB figure from /proc/meminfo; checkEnvironment
     * divides it by 1024 twice to get gigabytes.
     */
    public final long getTotalMemoryMb() {
        try {
            String dir = "/proc/meminfo";
            String meminfo = EnvironmentChecker.execCommand("cat " + dir);
            String[] lines = meminfo.split("\n");
            String first = lines[0];
            String[] arrays = first.split(" ");
            // The first meminfo line reads like "MemTotal:  7812345 kB", so after splitting on
            // spaces the next-to-last token is the number and the last is the unit.
            return Long.parseLong(arrays[arrays.length - 2]);
        } catch (Exception e) {
            Logger.error(e);
            ToastUtils.show("get totalMemory fail." + e.getMessage());
            // On any failure this fallback is used; 8000001 / 1024 / 1024 ≈ 7.63, plus 0.9 gives
            // 8, so checkEnvironment treats the device as having 8 GB.
            return 8000001L;
        }
    }

    /**
     * Compares the installed package's signature with the expected one, appends a record to the
     * report file, then shows a non-cancelable dialog whose button depends on the outcome.
     */
    public final void verifyApp(String packageName, String targetSignature, String appName) {
        Activity act = activityBinding.getActivity();
        PackageManager manager = act.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // If the package is missing, pkgInfo stays null and AppUtil.getSignature receives
            // null; the null signature then yields the "not installed" status.
            pkgInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String signature = AppUtil.getSignature(pkgInfo);
        boolean verified = signature == null || signature.equals(targetSignature);

        String status;
        if (signature == null) {
            status = "应用未安装";
        } else if (verified) {
            status = "验真通过";
        } else {
            status = "验真失败";
        }
        // The dialog text is built separately from the file record and omits the version, package
        // name and signature lines.
        StringBuffer sb = new StringBuffer();
        sb.append("软件名称:").append(appName).append("\n");
        sb.append("验真时间:").append(DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())).append("\n");
        sb.append("验真结果:").append(status);

        // 生成报告
        FileOutputStream fos = null;
        try {
            // Opened in append mode so each verification adds a block to the same report instead
            // of replacing earlier ones.
            fos = new FileOutputStream(new File(ScreenRecordService.getReportPath()), true);
            writeLine(fos, "\r\n----------------------APP验真-------------------------");
            writeLine(fos, "软件名称:" + appName);
            writeLine(fos, "软件版本:" + (pkgInfo == null ? "" : pkgInfo.versionName));
            writeLine(fos, "包名:" + packageName);
            writeLine(fos, "应用签名:" + signature);
            writeLine(fos, "验真时间:" + DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            writeLine(fos, "验真结果:" + status);
            writeLine(fos, "");
        } catch (Exception e) {
            Logger.error(e);
            ToastUtils.show(Logger.getStackTrace(e));
        } finally {
            // Runs even when opening failed and fos is still null; writeLine also tolerates a null
            // stream.
            App.closeQuietly(fos);
        }
        MessageDialog builder = new MessageDialog();
        builder.setTitle("APP应用验真");
        builder.setCancelable(false);
        builder.setMessage(sb.toString());
        // A true flag offers a button that launches the package; otherwise the single button has
        // no listener and only closes the dialog.
        if (verified) {
            builder.setSingleButton("开始取证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.openPackage(getActivityBinding(FlutterScreenRecordingPlugin.this).getActivity(), manager, packageName);
                }
            });
        } else {
            builder.setSingleButton("结束取证", null);
        }
        builder.show(activityBinding.getActivity());
    }

    /**
     * Writes the text as UTF-8 followed by CRLF; write errors are logged and swallowed so the
     * remaining lines are still attempted.
     */
    public final void writeLine(FileOutputStream fos, String line) {
        if (null == fos) {
            return;
        }
        try {
            fos.write(line.getBytes(StandardCharsets.UTF_8));
            fos.write('\r');
            fos.write('\n');
        } catch (IOException e) {
            Logger.error(e);
        }
    }


    /**
     * Consumes only the screen-capture request and returns false for any other code so other
     * listeners can handle it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x46C) {
            try {
                // A null manager, meaning no request is pending in this plugin, is treated the
                // same as a refused consent.
                MediaProjection projection = projectionManager == null ? null : projectionManager.getMediaProjection(resultCode, data);
                if (projection == null) {
                    // 截屏未授权
                    ScreenRecordService.reportErrorAndStop(1);
                } else {
                    ScreenRecordService.onProjectionReady(projection);
                }
            } catch (Exception e) {
                RecordingCallbackHandler.reportError(recordConnection, e);
                ScreenRecordService.reportErrorAndStop(6);
            }
            // Cleared after every result so a stray repeat of the request code cannot reuse an old
            // manager.
            projectionManager = null;
            return true;
        }
        return false;
    }

    /**
     * Registers both the activity-result listener and the lifecycle observer;
     * onDetachedFromActivity removes both.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        activityBinding.addActivityResultListener(this);
        FlutterLifecycleAdapter.getActivityLifecycle(activityBinding).addObserver(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The channel name must match the one used on the Dart side, or no calls arrive.
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.example/flutter_screen_recording");
        channel.setMethodCallHandler(this);
    }

    /**
     * Stops any recording before dropping the binding, because later calls would dereference a
     * null activityBinding.
     */
    @Override
    public void onDetachedFromActivity() {
        stopRecording();
        activityBinding.removeActivityResultListener(this);
        FlutterLifecycleAdapter.getActivityLifecycle(activityBinding).removeObserver(this);
        activityBinding = null;
    }

    /**
     * Only the result listener is removed here; onReattachedToActivityForConfigChanges adds it
     * back with the new binding.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activityBinding.removeActivityResultListener(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Detaches the handler before nulling the field so no further calls are dispatched to this
        // object.
        channel.setMethodCallHandler(null);
        channel = null;
    }


    /**
     * Each case must finish with exactly one result call; in the dialog branches of
     * checkEnvironment that call is deferred until the user taps a button.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String name = call.method;
        logMessage("onMethodCall:Name= " + name);
        Object obj = call.arguments;
        if (obj != null) {
            logMessage("onMethodCall:Arguments==" + obj);
        }
        switch (name) {
            case "checkEnvironment":
                long totalMemoryMb = getTotalMemoryMb();
                // Example: 7812345 kB / 1024 / 1024 ≈ 7.45; adding 0.9 and truncating gives 8, so
                // any value above 7.1 is rounded up.
                float totalMemoryG = ((float) totalMemoryMb) / 1024 / 1024;
                // kB 换算为 G，加 0.9 后取整
                int totalMemory = (int) (totalMemoryG + 0.9F);
                MessageDialog builder = new MessageDialog();
                builder.setTitle("温馨提示");
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
                StringBuffer sb = new StringBuffer();
                sb.append("经检测，您当前设备为安卓系统").append(Build.VERSION.RELEASE).append("，运行内存").append(totalMemory);
                // API level 28 is Android 9 and 31 is Android 12. Below 28 or under 6 GB, the
                // device is rejected with a single button; below 31 or under 8 GB, the user may go
                // on; otherwise success is sent at once.
                if (Build.VERSION.SDK_INT < 28 || totalMemory < 6) {
                    sb.append("G，无法支撑屏幕录制功能运行。该功能建议使用安卓系统≥12且运行内存≥8G，请更换设备进行取证！");
                    builder.setMessage(sb.toString());
                    builder.setSingleButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 1 tells the caller not to proceed, while 0 on the other paths means
                            // go ahead.
                            result.success(1);
                        }
                    });
                    builder.show(activityBinding.getActivity());
                } else if (Build.VERSION.SDK_INT < 31 || totalMemory < 8) {
                    sb.append("G，在录屏过程中，存在被系统中断的可能。若出现此情况，建议更换成安卓系统≥12且运行内存≥8G。");
                    builder.setMessage(sb.toString());
                    builder.setNegativeButton("暂不取证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.success(1);
                        }
                    });
                    builder.setPositiveButton("继续取证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.success(0);
                        }
                    });
                    builder.show(activityBinding.getActivity());
                } else {
                    result.success(0);
                }
                break;
            case "bindScreenRecord":
                // Assigns the static field through this, so the last plugin to bind is the one
                // other code sees.
                this.instance = this;
                if (recordConnection == null) {
                    // Unboxing requires "self" to be present; true binds ScreenRecordService,
                    // false uses the handler's default binding. A second call while connected
                    // keeps the existing connection.
                    boolean self = (Boolean) call.argument("self");
                    recordConnection = new RecordingCallbackHandler(channel);
                    if (self) {
                        recordConnection.bindService(activityBinding.getActivity(), ScreenRecordService.class);
                    } else {
                        recordConnection.bindServiceDefault(activityBinding.getActivity());
                    }
                }
                result.success(true);
                break;
            case "unbindScreenRecord":
                if (null != recordConnection) {
                    recordConnection.release();
                }
                recordConnection = null;
                this.instance = null;
                result.success(true);
                break;
            case "startScreenRecord":
                if (recordConnection != null) {
                    String mp4Dir = call.argument("mp4Dir");
                    int second = (Integer) call.argument("maxRecordSecond");
                    long cloudTime = (Long) call.argument("serverTime");
                    boolean desensitize = (Boolean) call.argument("checkSim");
                    int macState = (Integer) call.argument("macState");
                    String digest = call.argument("digest");
                    String evidId = call.argument("evidId");
                    recordConnection.evidId = evidId;
                    recordConnection.recordTime = DateUtils.format("yyyy-MM-dd HH:mm:ss", cloudTime);
                    // The checkSim flag is inverted before being passed on, and the false argument
                    // is fixed here for every call.
                    recordConnection.startRecording(mp4Dir, second, cloudTime, false, !desensitize, macState, digest);
                } else {
                    logMessage("screen service no connect.");
                }
                // Reports true even when no connection exists; the only trace of that case is the
                // log line.
                result.success(true);
                break;
            case "verificateApp":
                String packageName = (String) call.argument("packageName");
                String targetSignature = (String) call.argument("signature");
                String appName = (String) call.argument("appName");
                verifyApp(packageName, targetSignature, appName);
                result.success(true);
                break;
            case "stopScreenRecord":
                stopRecording();
                result.success(true);
                break;
            case "hasPackagesPermission":
                result.success(AppUtil.hasPackagesPermission(activityBinding.getActivity()));
                break;
            case "requestPackagesPermission":
                result.success(AppUtil.requestPackagesPermission(activityBinding.getActivity()));
                break;
            case "isIgnoreBatteryOptimizations":
                result.success(AppUtil.isIgnoreBattery(activityBinding.getActivity()));
                break;
            case "requestIgnoreBatteryOptimizations":
                result.success(AppUtil.requestIgnoreBattery(activityBinding.getActivity()));
                break;
            case "toBootManagerActivity":
                Boolean noWayToSetting = (Boolean) call.argument("noWayToSetting");
                result.success(AppUtil.openBootManager(activityBinding.getActivity(), noWayToSetting));
                break;
            case "isScreenRecording":
                // Reports false whenever no connection is bound.
                result.success(null != recordConnection && recordConnection.isRecording());
                break;
            case "openMarket":
                AppUtil.openMarket(activityBinding.getActivity());
                result.success(true);
                break;
            case "moveTaskToBack":
                Boolean nonRoot = (Boolean) call.argument("nonRoot");
                boolean moved = false;
                Activity act = activityBinding.getActivity();
                if (null != act) {
                    // A missing nonRoot argument is treated as false, and moved stays false when
                    // no activity is available.
                    moved = act.moveTaskToBack(null != nonRoot && nonRoot);
                }
                result.success(moved);
                break;
            case "openCheckDialog":
                long cloudTime1 = (Long) call.argument("serverTime");
                String packageName1 = (String) call.argument("packageName");
                String targetSignature1 = (String) call.argument("signature");
                String appName1 = (String) call.argument("appName");
                boolean verified = (Boolean) call.argument("verificateApp");
                // Uses the service singleton directly rather than recordConnection, so it depends
                // on getInstance returning a live service.
                ScreenRecordService.getInstance().showResultDialog(
                        cloudTime1, verified, appName1, packageName1, targetSignature1
                );
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Writes the static flag; onResume resets it to false.
        this.paused = true;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        activityBinding.addActivityResultListener(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        this.paused = false;
    }
}
