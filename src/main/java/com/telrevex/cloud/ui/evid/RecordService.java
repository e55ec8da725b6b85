/*
 * Runs one audio recording as a foreground service with a one-hour countdown and reports each
 * second to a bound recording screen. A screen binds, calls bindActivity on the returned
 * RecordBinder to register itself weakly, then calls start with a key bean. start creates the
 * recorder, resets the countdown, starts a per-second timer and posts the ongoing notification.
 * The timer subscription doubles as the recording flag: stop disposes and nulls it, and
 * isRecording and onUnbind read it. When the countdown reaches zero, onTick calls stop itself.
 */
package com.telrevex.cloud.ui.evid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.buihha.audiorecorder.AudioRecorder;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SecretKeyBean;

import com.zenvatro.log.Logger;

import common.util.ToastUtils;
import common.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RecordService extends Service {

    /**
     * Seconds left, starting at 3600 (one hour); each timer tick lowers it by one.
     */
    private int remainingSeconds = 60 * 60;
    private WeakReference<LiveRecordingActivity> activityRef;

    public SecretKeyBean getSecretKey() {
        return secretKey;
    }

    private SecretKeyBean secretKey;
    private Disposable timerSubscription;

    public class RecordBinder extends Binder {
        RecordService bindActivity(LiveRecordingActivity activity) {
            activityRef = new WeakReference<>(activity);
            return RecordService.this;
        }
    }

    private AudioRecorder recorder;

    @Override
    public boolean onUnbind(Intent intent) {
        // With no timer running nothing is recording, so the service stops itself and drops its
        // notification when clients unbind; an active recording keeps going.
        if (timerSubscription == null) {    // 录制已结束，自杀
            stopSelf();
        }

        // 关闭通知
        if (timerSubscription == null) {
            stopForeground(true);
        }

        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    private AudioRecorder.Callback createRecorderCallback() {
        return new AudioRecorder.Callback() {
            @Override
            public void onResult(int result) {
            }

            @Override
            public void onError(int code, String msg, Exception exception) {
                // Shows the recorder's message with the exception text appended when there is one,
                // then closes the bound screen if it still exists.
                ToastUtils.show(msg + (exception != null && exception.getMessage() != null ? exception.getMessage() : ""));

                LiveRecordingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }

        };
    }

    private void onTick(Long tick) throws Exception {
        // Worked through: the first tick arrives at once with value 1 and leaves 3599; the tick
        // with value 3600 brings the count to 0 and triggers stop.
        remainingSeconds--;
        if (remainingSeconds <= 0) {
            Logger.debug(FileUtil.describe(getApplication()));
            stop();
        }

        LiveRecordingActivity activity = activityRef.get();
        if (activity != null) {
            // The screen gets both the seconds left and the tick value, which counts elapsed
            // seconds from 1.
            activity.updateTimer(remainingSeconds, tick.intValue());
        }
    }

    public void start(SecretKeyBean secretKey) {
        this.secretKey = secretKey;

        recorder = new AudioRecorder();
        recorder.setCallback(createRecorderCallback());
        recorder.start(secretKey);

        remainingSeconds = 60 * 60;
        startTimer();

        // 通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RecordService.this)
                .setChannelId("LiveRecord")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name) + "后台录音中");

        // Notification channels exist only from API 26; the channel id matches the one set on the
        // builder above.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel("LiveRecord", "LiveRecord", NotificationManager.IMPORTANCE_HIGH));
            }
        }
        startForeground(11111, builder.build());
    }

    public void stop() {
        if (recorder != null) {
            recorder.stop();
        }
        recorder = null;
        if (timerSubscription != null) {
            // Disposing ends the ticks; nulling the field is what marks the service as no longer
            // recording.
            timerSubscription.dispose();
        }
        timerSubscription = null;
        stopForeground(true);
    }

    private void startTimer() {
        // Emits remainingSeconds values starting at 1, the first immediately and then one per
        // second, observed on the main thread so onTick can update the screen.
        timerSubscription = Observable.intervalRange(1, remainingSeconds, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
    }

    public boolean isRecording() {
        return timerSubscription != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
