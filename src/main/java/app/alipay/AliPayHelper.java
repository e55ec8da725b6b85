/*
 * Runs the Alipay SDK's blocking payV2 on a new thread for each call, then answers the Flutter
 * result from the activity's UI thread with the SDK's map.
 */
package app.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Pays an order with Alipay: the SDK call blocks, so it runs off the main thread, and its result map
 * (resultStatus, result, memo) goes back to Dart on the main thread.
 */
public class AliPayHelper {
    public void pay(Activity activity, String orderInfo, MethodChannel.Result result) {
        new Thread(() -> {
            Map<String, String> payResult = new PayTask(activity).payV2(orderInfo, true);
            // The result is answered on the main thread, once per pay call.
            activity.runOnUiThread(() -> result.success(payResult));
        }).start();
    }
}
