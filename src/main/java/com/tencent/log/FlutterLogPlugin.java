/*
 * Connects a Flutter method channel named "tencent_log" to two log sinks: local Logan files and a
 * TencentLogClient that sends key/value log groups to one topic. onMethodCall dispatches each call
 * by its method name. "init" has to run first, because it builds the client and sets up Logan;
 * until then putLog drops records and "getLoganDir" returns null. The public static w writes
 * through Logan and then through whichever instance is held in the static plugin field. Pairs set
 * by "extra" are appended to every record sent to the client afterwards.
 */
package com.tencent.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.SendLogCallback;
import com.dianping.logan.Util;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import producer.LogResult;
import producer.ResultCallback;

import model.LogContent;
import model.LogGroup;

import producer.TencentLogClient;
import producer.TencentLogConfig;

import common.CredentialsProvider;

import arguments.ArgumentUtils;

public class FlutterLogPlugin implements MethodCallHandler, FlutterPlugin {

    private MethodChannel channel;

    /**
     * Holds the instance most recently attached to an engine so that static w can reach putLog;
     * while it is null, w writes only to Logan.
     */
    private static FlutterLogPlugin mPlugin;
    private Context mContext;

    private TencentLogClient client;
    private String topicId;
    private String mLoganFilePath;

    /**
     * Replaced as a whole by each "extra" call, never merged; putLog skips it when it is null.
     */
    private Map<String, String> extraMap;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "tencent_log");
        channel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
        mPlugin = this;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        mContext = null;
        mPlugin = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getLoganDir":
                result.success(mLoganFilePath);
                break;
            case "log":
                log(call.arguments, result);
                break;
            case "upload":
                uploadToServer(call.arguments, result);
                break;
            case "flush":
                flush(result);
                break;
            case "init":
                tencentInit(call.arguments, result);
                // tencentInit sends no reply, so loganInit gives the single reply; a false reply
                // means only Logan setup stopped, and the client has already been created.
                loganInit(call.arguments, result);
                break;
            case "close":
                if (client != null) {
                    try {
                        client.close();
                    } catch (Exception e) {
                        Logan.w(Log.getStackTraceString(e), 1);
                    }
                }
                // Replies null whether or not a client existed and whether or not close threw; a
                // thrown error is written to Logan with type 1.
                result.success(null);
                break;
            case "extra":
                // A null argument clears the extras, since putLog skips a null extraMap.
                extraMap = (Map<String, String>) call.arguments;
                result.success(Boolean.TRUE);
                break;
            case "log2":
                // These fields go only to the client, never to Logan; a null map makes putLog
                // return without sending.
                putLog(null, (Map<String, String>) call.arguments);
                result.success(Boolean.TRUE);
                break;
            case "cleanAllLogs":
                // Deletes only the direct children of the Logan directory. Before a successful
                // init the path is null, so the loop runs over an empty array; failed deletes are
                // ignored.
                File[] logs = mLoganFilePath == null ? null : new File(mLoganFilePath).listFiles();
                for (File file : logs == null ? new File[0] : logs) {
                    file.delete();
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * A record is written only when "type" is present; without it the call still gets a null
     * reply. An empty "log" reaches w, but both of w's sinks skip empty text.
     */
    private void log(Object arguments, @NonNull Result result) {

        if (arguments instanceof Map) {
            Map<String, Object> args = (Map<String, Object>) arguments;

            String log = ArgumentUtils.getString(args, "log");
            Integer type = ArgumentUtils.getInteger(args, "type");


            if (type != null) {
                w(log, type);
            }
        }

        result.success(null);
    }

    private void tencentInit(Object arguments, Result result) {
        Map<String, Object> args = (Map<String, Object>) arguments;
        String endpoint = ArgumentUtils.getString(args, "endpoint");
        String secretId = ArgumentUtils.getString(args, "secretId");
        String secretKey = ArgumentUtils.getString(args, "secretKey");
        // Kept for putLog, which sends every group to this topic.
        topicId = ArgumentUtils.getString(args, "topicId");
        TencentLogConfig config = new TencentLogConfig(mContext, endpoint, secretId, secretKey, "", CredentialsProvider.create());
        client = new TencentLogClient(config);
    }

    private void loganInit(Object arguments, Result result) {

        // getExternalFilesDir can return null when external storage is unavailable; the reply is
        // then false, Logan is left alone and mLoganFilePath keeps its earlier value.
        File baseLogDir = mContext.getExternalFilesDir(null);
        if (baseLogDir == null) {
            result.success(Boolean.FALSE);
            return;
        }
        LoganConfig.Builder configBuilder = new LoganConfig.Builder();
        String aesKey = "";
        String aesIV = "";

        if (arguments instanceof Map) {

            Map<String, Object> args = (Map<String, Object>) arguments;

            Long maxFileLen = ArgumentUtils.getLong(args, "maxFileLen");
            if (maxFileLen != null) {
                configBuilder.setMaxFile(maxFileLen);
            }

            Integer day = ArgumentUtils.getInteger(args, "day");
            if (day != null) {
                configBuilder.setDay(day);
            }

            aesKey = ArgumentUtils.getString(args, "aesKey");
            // Null or empty values become "", so the check below treats them the same as a missing
            // map.
            aesKey = ArgumentUtils.isNotEmpty(aesKey) ? aesKey : "";

            aesIV = ArgumentUtils.getString(args, "aesIv");
            aesIV = ArgumentUtils.isNotEmpty(aesIV) ? aesIV : "";
        }

        // Logan is set up only when both key and IV are non-empty; otherwise the reply is false
        // and no directory is recorded.
        if (ArgumentUtils.isEmpty(aesKey) || ArgumentUtils.isEmpty(aesIV)) {
            result.success(Boolean.FALSE);
            return;
        }


        mLoganFilePath = baseLogDir.getAbsolutePath() + File.separator + "logan_v1";

        // The cache lives in internal storage and the logs in external storage; key and IV are
        // turned into bytes with the platform default charset.
        LoganConfig config = configBuilder
                .setCachePath(mContext.getFilesDir().getAbsolutePath())
                .setPath(mLoganFilePath)
                .setEncryptKey16(aesKey.getBytes())
                .setEncryptIV16(aesIV.getBytes())
                .build();

        Logan.init(config);

        result.success(Boolean.TRUE);
    }

    /**
     * Builds one LogGroup stamped with the current time in ms, with fields in this order: map
     * entries, then CONTENT, then extras. For example, map {a:1}, content "x" and extras {uid:7}
     * give fields a, CONTENT, uid. Duplicate keys are added as separate fields.
     */
    private void putLog(String content, Map<String, String> map) {
        if (map == null && TextUtils.isEmpty(content)) {
            return;
        }
        if (client == null) {
            return;
        }
        List<LogGroup> logGroups = new ArrayList<>();
        LogGroup logGroup = new LogGroup(new Date().getTime());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                logGroup.addContent(new LogContent(entry.getKey(), entry.getValue()));
            }
        }
        if (!TextUtils.isEmpty(content)) {
            logGroup.addContent(new LogContent("CONTENT", content));
        }
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                logGroup.addContent(new LogContent(entry.getKey(), entry.getValue()));
            }
        }
        logGroups.add(logGroup);
        try {
            // The callback only prints the outcome to logcat; only exceptions thrown by putLogs
            // itself are written to Logan.
            client.putLogs(topicId, logGroups, new ResultCallback() {
                @Override
                public void onCompletion(LogResult result) {
                    Log.d("TencentLog", "onCompletion: " + result.toString());
                }
            });
        } catch (Exception e) {
            Logan.w(Log.getStackTraceString(e), 1);
        }
    }


    private void uploadToServer(Object arguments, Result result) {
        if (!(arguments instanceof Map)) {
            result.success(Boolean.FALSE);
            return;
        }

        Map<String, Object> args = (Map<String, Object>) arguments;

        // Must be a decimal millisecond timestamp, because it is passed to Long.parseLong and then
        // to Util.getDateStr.
        String date = ArgumentUtils.getString(args, "date");
        String serverUrl = ArgumentUtils.getString(args, "serverUrl");

        String appId = ArgumentUtils.getString(args, "appId");
        String unionId = ArgumentUtils.getString(args, "unionId");
        String deviceId = ArgumentUtils.getString(args, "deviceId");
        String appVersion = ArgumentUtils.getString(args, "appVersion");

        // A missing "delete" counts as false.
        final boolean delete = Boolean.TRUE.equals(args.get("delete"));

        if (ArgumentUtils.isEmpty(date) || ArgumentUtils.isEmpty(serverUrl)) {
            // This reply is a String, unlike the Boolean replies on the other paths.
            result.success("args is empty");
            return;
        }

        // The callback replies later, so the Dart future completes only once Logan reports an HTTP
        // code.
        Logan.s(serverUrl, Util.getDateStr(Long.parseLong(date)), appId, unionId, deviceId, "", appVersion, new SendLogCallback() {
            @Override
            public void onLogSendCompleted(int code, byte[] response) {
                Log.d("Logan", "upload result, httpCode: " + code + ", details: " + (response != null ? new String(response) : ""));
                if (code == 200) {
                    if (delete) {
                        // The file to remove is named by the raw date argument under the Logan
                        // directory, and it is removed only after HTTP 200 when delete was
                        // requested.
                        File toDelete = new File(mLoganFilePath + File.separator + date);
                        if (toDelete.exists()) {
                            Log.d("Logan", "Delete logan file: " + toDelete.getAbsolutePath());
                            toDelete.delete();
                        }
                    }
                }
                // Any code other than 200, including a failed send, replies false.
                result.success(code == 200);
            }
        });
    }

    private void flush(Result result) {
        // The reply is sent as soon as Logan.f returns.
        Logan.f();
        result.success(null);
    }

    // Writes the log to Logan and forwards it to the Tencent log client of the attached plugin.
    public static void w(String log, int type) {

        // Empty text is not written to Logan, and putLog with a null map also returns on empty
        // text, so an empty log reaches neither sink.
        if (ArgumentUtils.isNotEmpty(log)) {
            Logan.w(log, type);
        }

        if (mPlugin != null) {
            mPlugin.putLog(log, null);
        }

    }

}
