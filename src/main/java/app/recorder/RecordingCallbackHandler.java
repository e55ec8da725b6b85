/*
 * Turns recording-service callbacks into Flutter method calls. Each callback sends an event name
 * with an argument map or a bare value through sendEvent, the only method here that touches the
 * channel. evidId and recordTime are plain public fields read when recording starts, so they must
 * be set before onStartRecordingUI runs. release() calls detach() and then clears the channel,
 * after which sendEvent logs a failure and skips the call. Only the time-up case shows a dialog,
 * and it sends the stop event when that dialog is dismissed.
 */
package app.recorder;

import android.content.DialogInterface;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import callback.BaseRecordCallback;

import com.telrevex.cloud.dialog.MessageDialog;
import com.zenvatro.log.Logger;

import io.flutter.plugin.common.MethodChannel;

import ipc.IRecordCallback;

/**
 * Forwards recording callbacks as named method calls to Dart on the plugin's channel. Events are
 * dropped and logged once the channel has been released.
 */
public class RecordingCallbackHandler extends BaseRecordCallback {

    public MethodChannel channel = null;

    public String evidId;
    public String recordTime;

    public RecordingCallbackHandler(MethodChannel c) {
        channel = c;
    }

    @Override
    public void onDurationUI(int duration, String formatText) {
        Map<String, Object> args = new HashMap<>();
        args.put("duration", duration);
        args.put("formatText", formatText);
        sendEvent("onDurationUI", args);
    }

    @Override
    public void onStartRecordingUI(String text) {
        Map<String, Object> args = new HashMap<>();
        args.put("text", text);
        args.put("evidId", this.evidId);
        // Device serial, model and OS release are sent with the start event along with the stored
        // evidId and recordTime.
        args.put("sn", DeviceInfo.getDeviceSerial());
        args.put("model", Build.MODEL);
        args.put("version", Build.VERSION.RELEASE);
        args.put("time", this.recordTime);
        sendEvent("onStartRecordingUI", args);
    }

    @Override
    public void onStopRecordUI(String text) {
        Map<String, Object> args = new HashMap<>();
        args.put("text", text);
        args.put("evidId", this.evidId);
        sendEvent("onStopRecordUI", args);
    }

    @Override
    public void onRebindServiceUI(int shots, int duration, String formatText) {
        Map<String, Object> args = new HashMap<>();
        // The shot count goes under the key "allShotSize", not "shots"; the event name is
        // "rebindService".
        args.put("allShotSize", shots);
        args.put("duration", duration);
        args.put("formatText", formatText);
        sendEvent("rebindService", args);
    }

    @Override
    public void onTimeUpUI(String message, String stopText, int duration) {
        // The dialog is marked non-cancelable; once it is dismissed, the listener sends
        // onStopRecordUI with stopText. The duration argument is not forwarded.
        new MessageDialog()
                .setMessage(message)
                .setTitle("自动完成")
                .setCancelable(false)
                .setOnDismissListener(dialog -> stopRecordOnDialog(stopText, dialog))
                .setPositiveButton("我知道了", null)
                .show(context);
    }

    private void stopRecordOnDialog(String text, DialogInterface dialog) {
        onStopRecordUI(text);
    }

    @Override
    public void onCallbackUI(int shots) {
        // The shot count is sent as a bare int, not inside a map.
        sendEvent("onCallbackUI", shots);
    }

    @Override
    public void onTakeShotOkUI(int shots) {
        sendEvent("onTakeShotOkUI", shots);
    }

    /**
     * Prints the stack trace locally and forwards only the exception message, which can be null.
     */
    public static void reportError(IRecordCallback callback, Exception e) {
        e.printStackTrace();
        sendLog(callback, e.getMessage());
    }

    /**
     * Callbacks of other types, including null, go to Logger.
     */
    public static void sendLog(IRecordCallback callback, String text) {
        if (callback instanceof RecordingCallbackHandler) {
            RecordingCallbackHandler handler = (RecordingCallbackHandler) callback;
            // The text reaches Dart as the bare string argument of the "sendLog" event.
            handler.sendEvent("sendLog", text);
        } else {
            Logger.info(text);
        }
    }

    public void checkApp() {
        // Sent with null arguments.
        sendEvent("onCheckApp", null);
    }

    public final void sendEvent(String name, Object arguments) {
        // This branch is also taken when the constructor was given a null channel; it logs one
        // error per dropped event.
        if (channel == null) {
            Logger.error("JavaEventChannel send failure...");
            return;
        }
        channel.invokeMethod(name, arguments);
    }

    /**
     * After this, the handler can still receive callbacks, but none of them reach Dart.
     */
    public void release() {
        detach();
        channel = null;
    }

}
