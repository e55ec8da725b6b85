package recorder.screen.sdk.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zenvatro.log.Logger;

import java.util.Map;

import remote.screen.record.aidl.ScreenCallback;
import remote.screen.record.aidl.ScreenService;

/**
 * A client of the screen recorder service: binds it under this app's package as its task, starts and
 * stops recordings, and hands the service's callbacks to the hooks below on the main thread.
 */
public abstract class ScreenRecorder extends ScreenCallback.Stub implements ServiceConnection {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private ScreenService service;
    private Runnable pendingStart;

    public void bind(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (context != null) {
            context.unbindService(this);
            context = null;
        }
        service = null;
        pendingStart = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ScreenService.Stub.asInterface(binder);
        try {
            service.registerCallback(context.getPackageName(), this);
        } catch (RemoteException e) {
            onError(11);
        }
        if (pendingStart != null) {
            pendingStart.run();
            pendingStart = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /** Starts a recording once the service is bound; a refused start (10: another task records) reaches onCallback. */
    public void startRecord(String dir, int maxSeconds, long serverTime, boolean landscape, boolean report, int micMode,
                            String evidId) {
        pendingStart = () -> {
            try {
                int code = service.startRecord(context.getPackageName(), dir, maxSeconds, serverTime, landscape, report, micMode, evidId);
                if (code != 0) onError(code);
            } catch (RemoteException e) {
                onError(11);
            }
        };
        if (service != null) {
            pendingStart.run();
            pendingStart = null;
        }
    }

    public void stopRecord() {
        try {
            if (service != null) service.onRecordStop(context.getPackageName());
        } catch (RemoteException e) {
            onError(11);
        }
    }

    public static Object getValue(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }

    /** A number of the result (JSON numbers arrive as Double), 0 when absent. */
    public static long getLong(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Override
    public void onProgress(int shots, int seconds, String text) {
        handler.post(() -> onRecordResume(shots, seconds, text));
    }

    @Override
    public void onStart(String text) {
        handler.post(() -> onRecordStart(text));
    }

    @Override
    public void onTick(int seconds, String text) {
        handler.post(() -> onTimeUpdate(seconds, text));
    }

    @Override
    public void onFinish(String json, int code) {
        handler.post(() -> onRecordEnd(json));
    }

    @Override
    public void onError(int code) {
        handler.post(() -> onCallback(code));
    }

    /** Pausing is not offered to the user; the recording goes on. */
    @Override
    public void onPause(String text) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStatus(int shots) {
        handler.post(() -> onShotCountChange(shots));
    }

    /** A code from the service: a refused start, an error, or why the recording is stopping. */
    public void onCallback(int code) {
        Logger.warn("screen recorder code: " + code);
    }

    public abstract void onTimeUpdate(int seconds, String text);

    public abstract void onRecordStart(String text);

    public abstract void onRecordEnd(String json);

    public abstract void onShotCountChange(int count);

    public abstract void onRecordResume(int count, int seconds, String text);
}
