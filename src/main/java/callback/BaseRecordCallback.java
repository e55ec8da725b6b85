/*
 * Binds the recorder service over AIDL and registers itself by package name as the service's
 * callback. The service's binder-thread callbacks become abstract UI hooks posted to the main
 * looper. A start requested before the connection exists waits in pendingStart and runs from
 * onServiceConnected. Every RemoteException on a call is reported to onCallbackUI as code 11.
 */
package callback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import ipc.IRecordCallback;
import ipc.IRecordService;

/**
 * A client of the screen recorder service: binds it, starts and stops recordings, and turns the
 * service's callbacks into the UI hooks below, run on the main thread.
 */
public abstract class BaseRecordCallback extends IRecordCallback.Stub implements ServiceConnection {
    public Context context;
    public IRecordService service;
    /**
     * Binder callbacks arrive on binder threads; posting through this handler runs every UI hook
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest request: a second startRecording before connection replaces the first.
     */
    private Runnable pendingStart;

    public void bindService(Activity activity, Class<?> serviceClass) {
        context = activity;
        activity.bindService(new Intent(activity, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    /** Binds the recorder service of this app that answers the IRecordService action. */
    public void bindServiceDefault(Activity activity) {
        context = activity;
        // setPackage limits the action intent to this app's own service; Android requires service
        // intents to be explicit.
        activity.bindService(new Intent(IRecordService.DESCRIPTOR).setPackage(activity.getPackageName()), this,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IRecordService.Stub.asInterface(binder);
        try {
            // Registers under the app's package name, the same name every later call passes.
            service.registerCallback(context.getPackageName(), this);
        } catch (RemoteException e) {
            onCallbackUI(11);
        }
        // A start requested before binding completed runs now, and only once.
        if (pendingStart != null) {
            pendingStart.run();
            pendingStart = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // pendingStart is kept, so a start requested while disconnected runs on the next
        // connection.
        service = null;
    }

    /** Starts a recording, once the service is bound if it is not yet. */
    public void startRecording(String dir, int maxSecond, long serverTime, boolean audioEnabled, boolean addMic,
                               int micStatus, String reportInfo) {
        pendingStart = () -> {
            try {
                service.startRecord(context.getPackageName(), dir, maxSecond, serverTime, audioEnabled, addMic, micStatus, reportInfo);
            } catch (RemoteException e) {
                onCallbackUI(11);
            }
        };
        // With a bound service the request runs at once and is cleared, so a later reconnect does
        // not repeat it.
        if (service != null) {
            pendingStart.run();
            pendingStart = null;
        }
    }

    public void stopRecording() {
        try {
            // Without a bound service nothing is sent.
            if (service != null) {
                service.stopRecord(context.getPackageName());
            }
        } catch (RemoteException e) {
            onCallbackUI(11);
        }
    }

    public boolean isRecording() {
        try {
            // False when not bound, or when the remote call fails.
            return service != null && service.isRecording(context.getPackageName());
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Unbinds the service. */
    public void detach() {
        // context is cleared after unbinding, so a second detach does not unbind again.
        if (context != null) {
            context.unbindService(this);
            context = null;
        }
        service = null;
        pendingStart = null;
    }

    @Override
    public void onProgress(int seconds, String text) {
        handler.post(() -> onDurationUI(seconds, text));
    }

    @Override
    public void onRecordDir(String dir, boolean keep) {
        // Only dir reaches the hook; keep is not passed on.
        handler.post(() -> onStartRecordingUI(dir));
    }

    /** Code 3: the recording reached its longest time and finished by itself. */
    @Override
    public void onResult(String json, int code) {
        handler.post(() -> {
            if (code == 3) {
                // The fixed message goes with json as stopText and 0 as the duration.
                onTimeUpUI("已达到最长录制时间，屏幕录制已自动完成", json, 0);
            } else {
                onStopRecordUI(json);
            }
        });
    }

    @Override
    public void onRecordingState(int shots, int duration, String text) {
        handler.post(() -> onRebindServiceUI(shots, duration, text));
    }

    @Override
    public void onStatus(int shots) {
        handler.post(() -> onTakeShotOkUI(shots));
    }

    @Override
    public void onError(int code) {
        handler.post(() -> onCallbackUI(code));
    }

    public abstract void onDurationUI(int duration, String formatText);

    public abstract void onStartRecordingUI(String text);

    public abstract void onStopRecordUI(String text);

    public abstract void onRebindServiceUI(int shots, int duration, String formatText);

    public abstract void onTimeUpUI(String message, String stopText, int duration);

    public abstract void onCallbackUI(int code);

    public abstract void onTakeShotOkUI(int shots);
}
