/*
 * Serves the app's Flutter method channel. Once attachActivity installs this object as its own
 * call handler, onMethodCall dispatches each method name to device info, payment, sharing, upload,
 * location, settings and folder actions. Most calls answer at once, but wechatPay and shareContent
 * keep the Result in pendingResult, start an activity with request code 101 or 102, and answer
 * only when the host passes the outcome to onActivityResult. Upload progress and location fixes go
 * back to Flutter as events through UploadManager, posted on the current activity's UI thread. The
 * host must attach an activity or set a fragment before calls arrive, and detachActivity removes
 * the handler, stops location and disposes the event manager.
 */
package app.navigator;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.telrevex.cloud.wxapi.WXEntryActivity;
import com.telrevex.cloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.alipay.AliPayHelper;
import app.host.HostFragment;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles calls on the "com.telrevex.navigator" channel and forwards upload and location events
 * through UploadManager.
 */
public class NavigatorPlugin extends MethodChannel implements MethodChannel.MethodCallHandler {
    /**
     * Either activity or fragment supplies the context; the activity wins when both are set.
     */
    public Activity activity;
    public HostFragment fragment;
    public final UploadManager eventManager;
    /**
     * Holds the Result of the latest wechatPay or shareContent call until onActivityResult answers
     * it; a second such call replaces the first.
     */
    public MethodChannel.Result pendingResult;

    public NavigatorPlugin(BinaryMessenger reg) {
        super(reg, "com.telrevex.navigator");
        // The event channel and its manager are created at construction, so the event stream
        // exists before any call handler is registered.
        eventManager = UploadManager.register(reg);
    }

    private void sendEvent(HashMap msg) {
        // The event is dropped silently when no activity is reachable, because UploadManager needs
        // one to post to the UI thread.
        eventManager.sendEvent(currentActivity(), msg);
    }

    private void onLocation(Location location) {
        if (eventManager == null) {
            FileUtils.log("startLocalNative callback failed for eventChannel is null");
            return;
        }
        HashMap<String, Object> msg = new HashMap<>();
        // Every location event carries this type key; a null location sends only the key, with no
        // coordinates.
        msg.put("#@type@#", "location");
        if (location != null) {
            msg.put("latitude", location.getLatitude());
            msg.put("longitude", location.getLongitude());
            msg.put("mapType", 1);
        }
        eventManager.sendEvent(currentActivity(), msg);
    }

    // Debug logging is switched off in this build.
    public final void logDebug(String message) {
    }

    public final void registerSelf() {
        // Installs this object as the channel's handler, so calls start reaching onMethodCall.
        setMethodCallHandler(this);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        registerSelf();
    }

    public void detachActivity() {
        this.activity = null;
        this.fragment = null;
        // The handler is removed first so no new calls arrive; then location updates stop and the
        // event manager is disposed.
        setMethodCallHandler(null);
        LocationRequester.LocationService.getInstance().stop();
        if (eventManager != null) {
            eventManager.dispose();
        }
    }

    public final Activity currentActivity() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null) {
            return fragment.getActivity();
        }
        return null;
    }


    public final Context requireContext() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null) {
            return fragment.getContext();
        }
        // Methods that need a context call this, so a plugin with nothing attached fails with
        // IllegalStateException instead of working with a null context.
        throw new IllegalStateException("u must call attach().");
    }

    public final void initApp(MethodChannel.Result result) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", "5.2.16");
        map.put("buildNumber", 5216);
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // The proxy entry, as host:port, is added only when both the host and the port system
        // properties are set.
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            String proxy = proxyHost + ":" + proxyPort;
            map.put("proxy", proxy);
        }
        map.put("show_log", false);
        map.put("flavor", "runner");
        map.put("env_debug", false);
        map.put("phoneModel", Build.MODEL);
        map.put("brand", Build.BRAND);
        map.put("mobileVersion", FileUtils.getCloudAppVersion(requireContext()));
        try {
            // Uses the attached activity or, failing that, the fragment's context.
            PackageManager pm = requireContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.telrevex.cloud", 0);
            String name = pi.applicationInfo.loadLabel(pm).toString();
            map.put("appName", name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        result.success(map);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        logDebug("onMethodCall:Name= " + method);
        if (call.arguments != null) {
            logDebug("onMethodCall:Arguments==" + call.arguments);
        }

        switch (method) {
            case "initApp": {
                initApp(result);
                break;
            }
            case "wechatPay": {
                // Answered later by onActivityResult under request code 101.
                pendingResult = result;
                Context context = requireContext();
                // The arguments must be a map of strings; the whole map goes to the payment
                // activity as the EXTRA_TEXT extra.
                HashMap<String, String> arguments = (HashMap) call.arguments;
                Intent intent = new Intent();
                intent.setClass(context, WXPayEntryActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, arguments);
                launchForResult(intent, 101);
                break;
            }
            case "shareContent": {
                // Same pattern as wechatPay, with request code 102 and the share entry activity.
                pendingResult = result;
                Context context = requireContext();
                HashMap<String, String> arguments = (HashMap) call.arguments;
                Intent intent = new Intent();
                intent.setClass(context, WXEntryActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, arguments);
                launchForResult(intent, 102);
                break;
            }
            case "shareFile": {
                // Without a path the call reports false instead of failing.
                if (call.arguments == null) {
                    result.success(false);
                    break;
                }
                final String path = call.arguments.toString();
                result.success(FileUtils.shareFile(requireContext(), path));
                break;
            }
            case "afterPrivacy": {
                result.success(null);
                break;
            }
            case "startUpload": {
                List<HashMap<String, Object>> uploadlist = call.argument("evids");
                // Reports false when there is no event manager or the list is null or empty; each
                // upload's messages are later pushed to Flutter through sendEvent.
                result.success(eventManager != null && eventManager.startUploads(uploadlist, message -> {
                    sendEvent(message);
                }));
                break;
            }
            case "cancelUpload": {
                String evidId = call.argument("evidId");
                // A null evidId cancels every upload; UploadManager.cancelUpload decides the
                // returned flag.
                result.success(eventManager != null && eventManager.cancelUpload(evidId));
                break;
            }
            case "startLocalNative": {
                // Each fix becomes an event through onLocation; the reply only tells whether an
                // event manager exists, not whether a fix will arrive.
                LocationRequester.LocationService.getInstance().start(location -> onLocation(location));
                result.success(eventManager != null);
                break;
            }
            case "stopLocalNative": {
                LocationRequester.LocationService.getInstance().stop();
                result.success(true);
                break;
            }
            case "getLocationInfoFromFile": {
                String path = call.argument("path");
                // Gets null when the file cannot be read, and coordinates of 0.0 when it has no
                // GPS tags.
                Map<String, Object> location = FileUtils.readExifLocation(activity, path);
                result.success(location);
                break;
            }
            case "aliPay": {
                AliPayHelper pay = new AliPayHelper();
                // The helper receives the Result and is left to answer it.
                pay.pay(activity, call.arguments.toString(), result);
                break;
            }
            case "toOpenNFCSetting": {
                requireContext().startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                result.success(true);
                break;
            }
            case "openWorkWechat": {
                String corpId = call.argument("corpId");
                String url = call.argument("url");
                IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                int wxSdkVersion = wxapi.getWXAppSupportAPI();
                // The request is sent only when the installed app reports at least this supported
                // API level; otherwise the reply is false and nothing opens.
                if (wxSdkVersion >= 671090490) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = corpId;
                    req.url = url;
                    wxapi.sendReq(req);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            }
            case "openPhotoAlbum": {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any failure, including no gallery app being installed, makes the reply
                    // false.
                    activity.startActivity(intent);
                    result.success(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(false);
                }
                break;
            }
            case "openDownloadDir": {
                try {
                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    activity.startActivity(intent);
                    result.success(true);
                } catch (Exception e) {
                    try {
                        // When the downloads view cannot be opened, this falls back to viewing the
                        // public Downloads folder as a file URI; a second failure reports false.
                        Uri uri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        result.success(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.success(false);
                    }
                }
                break;
            }
            case "whiteUrl": {
                final Object url = call.arguments;
                // Replies true only for an exact match with one of the four fixed addresses; any
                // other value, including a non-string, gives false.
                if ("https://www.pgyer.com/KHyM".equals(url)
                        || "https://www.pgyer.com/9KK5".equals(url)
                        || "https://www.pgyer.com/KxeM".equals(url)
                        || "https://www.pgyer.com/COVa".equals(url)) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int code;
        // The host has to forward its activity results here for pendingResult to be answered;
        // request codes other than the two used by launchForResult are ignored.
        if (requestCode == 101 || requestCode == 102) {
            Map<String, Object> initResult = new HashMap<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                // On success the code comes from the returned intent's extra, defaulting to 0, and
                // the message comes from EXTRA_TEXT.
                code = data.getIntExtra("code", 0);
                initResult.put("code", code);
                initResult.put("msg", data.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                // A cancelled activity or a missing intent is reported as code 4, with a
                // payment-error or share-cancelled message depending on the request.
                code = 4;
                initResult.put("code", code);
                initResult.put("msg", requestCode == 101 ? "支付异常" : "取消分享");
            }
            try {
                // Any exception here, such as pendingResult being null, is only logged.
                pendingResult.success(initResult);
            } catch (Exception e) {
                FileUtils.log(e.getMessage());
            }
        }
    }

    public final void launchForResult(Intent intent, int requestCode) {
        // Prefers the activity; when only the fragment is set, the result arrives in the
        // fragment's onActivityResult instead. If neither is set, nothing starts.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }else if (fragment != null){
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
