/*
 * Connects a Flutter app to the upload code. A method channel answers getPlatformVersion,
 * startUpload and cancelUpload, and an event channel streams upload status maps back.
 * onAttachedToEngine must run first, because it creates both channels, the upload tracker and the
 * files-directory path handed to each upload. The method channel replies at once with whether
 * uploads were started or cancelled, not with their outcome.
 */
package com.telrevex.flutter_obs;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterObsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel mChannel;
    public static final String eventChannel = "com.obs/eventChannel";
    private static final String methodChannel = "com.obs.navigator";
    private ObsJavaEventChannel mEventHandler;
    private EventChannel mEventChannel;
    private String mFilesDir;
    /**
     * Bound to the main looper so that status maps raised on upload threads reach the event sink
     * on the platform thread, where Flutter channels must be used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void runOnUiThread(Runnable task) {
        mHandler.post(task);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.obs.navigator");
        mChannel.setMethodCallHandler(this);

        mEventHandler = ObsJavaEventChannel.getInstance();
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), eventChannel);
        mEventChannel.setStreamHandler(mEventHandler);
        mFilesDir = flutterPluginBinding.getApplicationContext().getFilesDir().getAbsolutePath();

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (mChannel != null) {
            mChannel.setMethodCallHandler(null);
        }
        if (mEventChannel != null) {
            mEventChannel.setStreamHandler(null);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getPlatformVersion".equals(call.method)) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if ("startUpload".equals(call.method)) {
            // Each element is one upload's parameter map (endpoint, credentials, bucket, object
            // key, file path). A missing argument gives null, and startUpload answers null with
            // false.
            final List<HashMap<String, Object>> requests = call.argument("evids");
            // True only when a non-empty list reached startUpload, even if every path was already
            // being uploaded and nothing new began.
            boolean start = mEventHandler != null && mEventHandler.startUpload(requests, mFilesDir, map -> runOnUiThread(() -> {
                if (mEventHandler != null) {
                    mEventHandler.eventSink(map);
                }
            }));
            result.success(start);
        } else if ("cancelUpload".equals(call.method)) {
            final String filePath = call.argument("filePath");
            // False when no manager is tracked under exactly this path.
            boolean r = mEventHandler != null && mEventHandler.cancelUpload(filePath);
            result.success(r);
        } else {
            result.notImplemented();
        }
    }
}
