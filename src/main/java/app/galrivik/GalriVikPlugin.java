/*
 * Receives method calls from Dart on one channel and dispatches each by name to a handler that
 * drives the cloud push service: setup initializes it, creates the notification channel, and
 * registers the device and any vendor channels whose keys were given. Asynchronous SDK replies
 * reach Dart through createCallback, which parks each Result in pendingResults under a unique key
 * until replySuccess or replyError answers it and drops it. The activity captured on attach is
 * shared by setup, notification posting and sound path building, so these need an attached
 * activity. Info logging depends on logEnabled, which setLogEnable sets.
 */
package app.galrivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Flutter plugin bridging the "com.example.util/galrivik" method channel to the Alibaba Cloud push
 * SDK; vendor channels register only when their register classes are on the classpath.
 */
public class GalriVikPlugin implements FlutterPlugin,
        MethodChannel.MethodCallHandler, ActivityAware {
    private static final String TAG = "GalriVikPlugin";

    public MethodChannel channel;
    /**
     * Set only by setLogEnable; read at setup for the SDK log level and by logIfEnabled to gate
     * info messages.
     */
    public boolean logEnabled = false;
    public boolean pushOnActive = false;
    /**
     * Taken from the activity binding and cleared on detach; it is null between engine attach and
     * activity attach.
     */
    public Activity activity;
    public static GalriVikPlugin instance;
    /**
     * Keyed by method name plus a per-call sequence number, so calls to the same method that
     * overlap each keep their own Result.
     */
    public final Map<String, Result> pendingResults = new HashMap<>();
    /**
     * Grows by one on each createCallback call so every pending key is distinct, e.g. setup#0 and
     * then setAlias#1.
     */
    private int callbackSeq = 0;

    public GalriVikPlugin() {
        // Each construction overwrites the static instance, so it refers to the last plugin built.
        instance = this;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The channel name must match the one the Dart side opens, or no call arrives here.
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.example.util/galrivik");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel field and any pending results stay as they are.
        channel.setMethodCallHandler(null);
    }

    /**
     * Left empty, so the old activity stays in the field until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Once this is cleared, setup answers an error instead of touching the activity.
        activity = null;
    }

    /**
     * Builds and posts a notification on ChannelStrings.channelId using the activity as context;
     * on Android 8 and later that channel must already exist, which handleSetup creates. The
     * notification id is the current time in milliseconds cut to an int, so a notification posted
     * in a later millisecond gets a new id and does not replace an earlier one.
     */
    public void showNotification(String title,
                                 String message,
                                 String params,
                                 String appIcon) {

        // A null or empty icon falls back to the mipmap named ic_launcher; a name with no matching
        // mipmap resource resolves to id 0.
        if (appIcon == null || appIcon.isEmpty()) {
            appIcon = "ic_launcher";
        }

        // Needs a non-null activity; called with no activity attached, this throws.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                GalriVikPlugin.this.activity, ChannelStrings.channelId)
                .setContentTitle(title)       // 标题
                .setContentText(message)     // 内容
                .setAutoCancel(true)
                .setSmallIcon(activity
                        .getResources()
                        .getIdentifier(appIcon, "mipmap", activity.getPackageName()));

        // Only a non-empty params makes the notification clickable, by attaching a broadcast with
        // the com.push.CLICK_ACTION action that carries params as an extra.
        if (params != null && !params.isEmpty()) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.push.CLICK_ACTION");
            // Setting the package limits the broadcast to receivers inside this app.
            broadcastIntent.setPackage(activity.getPackageName());
            //通过广播接收处理事件
            broadcastIntent.putExtra("params", params);
            PendingIntent pendingIntent;
            // From Android 12 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there; FLAG_UPDATE_CURRENT replaces extras when an equal PendingIntent
            // already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A time-based request code gives each clickable notification its own
                // PendingIntent, so each keeps its own params.
                pendingIntent = PendingIntent.getBroadcast(activity, (int) System.currentTimeMillis(),
                        broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(activity, (int) System.currentTimeMillis(),
                        broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
        }

        ((NotificationManager) activity.
                getSystemService(Context.NOTIFICATION_SERVICE)).
                notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * setup, setAlias and deleteAlias answer later through SDK callbacks; the other known methods
     * answer before returning, and unknown names get notImplemented.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call,
                             @NonNull Result result) {
        switch (call.method) {
            case "setup":
                handleSetup(call, result);
                break;
            case "setLogEnable":
                handleSetLogEnable(call, result);
                break;
            case "setPushOnActive":
                handleSetPushOnActive(call, result);
                break;
            case "setAlias":
                handleSetAlias(call, result);
                break;

            case "deleteAlias":
                handleDeleteAlias(call, result);
                break;

            case "getDeviceId":
                String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                result.success(deviceId);
                break;

            // The Result gets null once posting returns; an exception thrown while posting leaves
            // it unanswered.
            case "showNotification":
                handleShowNotification(call);
                result.success(null);
                break;

            case "setBadge":
                handleSetBadge(call, result);
                break;

            case "setNotificationSoundFilePath":
                handleSetNotificationSoundFilePath(call, result);
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 推送初始化
     */
    public void handleSetup(MethodCall call,
                            Result result) {
        // With no activity, setup answers an error.
        if (activity == null) {
            result.error("-1", "activity尚未初始化", null);
            return;
        }
        // The arguments must be a map; every key read from it is optional.
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        String appKey = (String) args.get("appKey");
        String appSecret = (String) args.get("appSecret");

        // When both appKey and appSecret are present, init uses them explicitly; if either is
        // missing it falls back to the context-only init.
        if (appKey != null && appSecret != null) {
            PushServiceFactory.init(new PushInitConfig.Builder()
                    .application(activity.getApplication())
                    .appKey(appKey)
                    .appSecret(appSecret)
                    .build());
        } else {
            PushServiceFactory.init(activity);
        }
        // The channel is created right after init and before registration, so notifications posted
        // later find it on Android 8 and later.
        createNotificationChannel();
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The level follows logEnabled, so a setLogEnable call made before setup still takes
        // effect here.
        pushService.setLogLevel(logEnabled ? 2 : -1);
        // The setup Result is answered by this register callback, not by this method.
        pushService.register(activity, createCallback("setup", result));

        // 注册厂商通道信息
        registerHuaweiAndVivo();

        //注册 xiaomi 推送通道
        String xiaomiId = (String) args.get("xiaomiId");
        String xiaomiKey = (String) args.get("xiaomiKey");
        // TextUtils.isEmpty treats null and empty alike, so a missing or blank id or key skips
        // this registration with a warning.
        if (!TextUtils.isEmpty(xiaomiId)
                && !TextUtils.isEmpty(xiaomiKey)) {
            // Unlike the other vendor blocks, this one catches any Exception, so a failure inside
            // the register call is logged as a warning instead of leaving handleSetup.
            try {
                Class.forName("com.alibaba.sdk.android.push.register.MiPushRegister");
                boolean flag = MiPushRegister.register(activity, xiaomiId, xiaomiKey);
                logIfEnabled(TAG, "xiaomi push register success: " + flag);
            } catch (Exception e) {
                Log.w(TAG, "mi push register fail...");
            }
        } else {
            Log.w(TAG, "xiaomi push register fail.Please check xiaomiId or xiaomiKey.");
        }

        //注册 oppo 推送通道
        String oppoKey = (String) args.get("oppoKey");
        String oppoSecret = (String) args.get("oppoSecret");
        if (!TextUtils.isEmpty(oppoKey)
                && !TextUtils.isEmpty(oppoSecret)) {
            try {
                Class.forName("com.alibaba.sdk.android.push.register.OppoRegister");
                boolean flag = OppoRegister.register(activity, oppoKey, oppoSecret);
                logIfEnabled(TAG, "oppo push register success: " + flag);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "oppo push register fail...");
            }
        } else {
            Log.w(TAG, "oppo push register fail.Please check oppoKey or oppoSecret.");
        }

        //注册 meizu 推送通道
        String meizuAppId = (String) args.get("meizuAppId");
        String meizuAppKey = (String) args.get("meizuAppKey");
        if (!TextUtils.isEmpty(meizuAppId)
                && !TextUtils.isEmpty(meizuAppKey)) {
            try {
                Class.forName("com.alibaba.sdk.android.push.register.MeizuRegister");
                boolean flag = MeizuRegister.register(activity, meizuAppId, meizuAppKey);
                logIfEnabled(TAG, "meizu push register success: " + flag);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "meizu push register fail...");
            }
        } else {
            Log.w(TAG, "meizu push register fail.Please check meizuAppId or meizuAppKey.");
        }
        String gcmSendId = (String) args.get("gcmSendId");
        String gcmAppId = (String) args.get("gcmAppId");
        String gcmProjectId = (String) args.get("gcmProjectId");
        String gcmApikey = (String) args.get("gcmApikey");
        // Only the sender id and app id gate this block; the project id and API key are passed on
        // even when null.
        if (!TextUtils.isEmpty(gcmSendId)
                && !TextUtils.isEmpty(gcmAppId)) {
            try {
                Class.forName("com.alibaba.sdk.android.push.register.GcmRegister");
                boolean flag = GcmRegister.register(activity, gcmSendId, gcmAppId, gcmProjectId, gcmApikey);
                logIfEnabled(TAG, "google push register success: " + flag);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "google push register fail...");
            }
        } else {
            Log.w(TAG, "google push register fail.Please check gcmSendId or gcmAppId.");
        }
    }

    /**
     * Registers the two vendor channels that need no keys. Each register call runs only after
     * Class.forName finds its class, and a missing class is logged as a warning instead of failing
     * setup. Needs a non-null activity.
     */
    public void registerHuaweiAndVivo() {
        try {
            Class.forName("com.alibaba.sdk.android.push.huawei.HuaWeiRegister");
            boolean flag = HuaWeiRegister.register(activity.getApplication());
            logIfEnabled(TAG, "Huawei push register success: " + flag);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Huawei push register fail...");
        }

        try {
            Class.forName("com.alibaba.sdk.android.push.register.VivoRegister");
            boolean flag = VivoRegister.register(activity);
            logIfEnabled(TAG, "vivo push register success: " + flag);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Vivo push register fail...");
        }
    }

    /**
     * Below Android 8 this does nothing, since channels do not exist there. Creating a channel
     * whose id already exists only updates its name and description, so repeated setup calls do
     * not make duplicates.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String name = activity.getString(ChannelStrings.channelNameRes);
            String description = activity.getString(ChannelStrings.channelDescRes);
            NotificationChannel notificationChannel = new NotificationChannel(ChannelStrings.channelId, name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 设置是否打开日志(默认不开启)
     */
    public void handleSetLogEnable(MethodCall call,
                                   Result result) {
        // A missing enable counts as false for logging, but Dart gets back the raw argument, which
        // may be null.
        Boolean enable = call.argument("enable");
        logEnabled = enable != null && enable;
        PushServiceFactory.getCloudPushService().setLogLevel(logEnabled ? 2 : -1);
        result.success(enable);
    }

    /**
     * 设置应用处于前台是否显示通知(默认不显示)
     */
    public void handleSetPushOnActive(MethodCall call,
                                      Result result) {
        // A null or missing active stores false; Dart gets true either way.
        Boolean active = call.argument("active");
        pushOnActive = active != null && active;
        result.success(true);
    }
    /**
     * 设置角标数（未处理，直接返回成功）
     */
    public void handleSetBadge(MethodCall call,
                               Result result) {
        Integer badge = call.argument("badge");
        result.success(true);
    }
    /**
     * 绑定Alias标签
     */
    public void handleSetAlias(MethodCall call,
                               Result result) {
        // The whole argument is the alias string, not a map; the Result waits in pendingResults
        // until the SDK calls back.
        String alias = (String) call.arguments;
        PushServiceFactory.getCloudPushService().addAlias(alias, createCallback("setAlias", result));
    }

    /**
     * 解绑Alias标签
     */
    public void handleDeleteAlias(MethodCall call,
                                  Result result) {
        // Same flow as handleSetAlias, with the pending key built from deleteAlias.
        String alias = (String) call.arguments;
        PushServiceFactory.getCloudPushService().removeAlias(alias, createCallback("deleteAlias", result));
    }

    /**
     * 显示通知
     */
    @SuppressLint("LaunchActivityFromNotification")
    public void handleShowNotification(MethodCall call) {
        // Missing keys arrive as null: a null icon falls back to ic_launcher, and a null params
        // leaves the notification without a click action.
        String title = call.argument("title");
        String content = call.argument("content");
        String params = call.argument("params");
        String appIcon = call.argument("icon");
        showNotification(title, content, params, appIcon);
    }

    public void handleSetNotificationSoundFilePath(MethodCall call,
                                                   Result result) {
        // The arguments must decode to a HashMap holding filePath and form.
        HashMap<String, Object> map = (HashMap<String, Object>) call.arguments();
        String filePath = (String) map.get("filePath");
        Object form = map.get("form");

        // form 为 "1" 时取 flutter 资源文件，为 "2" 时取 raw 资源
        if ("1".equals(form)) {
            // Asset paths are refused below Android 8: Dart gets false and the SDK sound path is
            // left unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                Log.w(TAG, "Build Version < " + Build.VERSION_CODES.O + ",asset path not support...");
                result.success(false);
                return;
            }
            // For example, sounds/ding.mp3 becomes that same path under the flutter_assets folder
            // of the app's assets.
            filePath = "file:///android_asset/flutter_assets/"+filePath;
        } else if ("2".equals(form)){
            // A raw resource name such as ding becomes an android.resource URI under this
            // package's raw folder. Form is compared as a string, so any other value, including an
            // integer 1 or 2, leaves filePath as given.
            filePath = "android.resource://" + activity.getPackageName() + "/raw/" + filePath;
        }
        logIfEnabled(TAG, "Notification Sound Path : " + filePath);
        PushServiceFactory.getCloudPushService().setNotificationSoundFilePath(filePath);
        result.success(true);
    }

    /**
     * Parks result under method#seq and returns a callback that answers it. For example, the first
     * setup gets key setup#0 and a setAlias after it gets setAlias#1, so two overlapping calls to
     * one method never share a key.
     */
    public CommonCallback createCallback(String method,
                                         Result result) {
        final String key = method + "#" + (callbackSeq++);
        pendingResults.put(key, result);
        return new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                logIfEnabled(TAG, "method " + method + ", response" + s);
                replySuccess(key, s);
            }

            @Override
            public void onFailed(String errorCode,
                                 String errorMessage) {
                logIfEnabled(TAG, "method " + method + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                replyError(key, errorCode, errorMessage);
            }
        };
    }

    /**
     * Only info messages are gated; the warnings logged elsewhere appear whatever logEnabled
     * holds.
     */
    public void logIfEnabled(String tag,
                             String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * The method parameter holds the pending key, not the bare method name; the message goes out
     * as both the error message and its details.
     */
    public void replyError(String method,
                           String code,
                           String message) {
        Result result = pendingResults.get(method);
        if (result != null) {
            result.error(code, message, message);
            // Removal after replying makes each Result answered at most once; later callbacks for
            // the same call are dropped.
            pendingResults.remove(method);
        }
    }

    /**
     * The payload is the SDK response string, passed on unchanged; a key with no pending Result is
     * ignored.
     */
    public void replySuccess(String method,
                             Object data) {
        Result result = pendingResults.get(method);
        if (result != null) {
            result.success(data);
            pendingResults.remove(method);
        }
    }

    /**
     * Posts to the activity's UI thread, where Flutter channel calls belong. With no result but a
     * method name it invokes that Dart method with map as arguments; with a result it answers
     * success with map and ignores method; with neither it only logs. Needs an attached activity.
     */
    public void runOnMainThread(final Object map,
                                final Result result,
                                final String method) {
        Log.d(TAG, "runMainThread:map = " + map + ",method =" + method);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null && method != null) {
                    channel.invokeMethod(method, map);
                } else if (result != null) {
                    result.success(map);
                } else {
                    Log.d(TAG, "runMainThread result and method is null");
                }
            }
        });
    }
}
