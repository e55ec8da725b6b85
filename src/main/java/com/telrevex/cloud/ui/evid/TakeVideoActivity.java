/*
 * Records an audio and video clip of up to 30 seconds once the server approves a start request.
 * onResume names the recording from the current time and builds one muxer shared by an audio
 * encoder and a video encoder. The surface callback gives the surface holder to the video encoder.
 * A tap asks the server to start, derives a key from the reply, then starts both encoders and a
 * one-second timer. Stopping by tap, back, timer, pause or surface loss halts the encoders. If the
 * timer was running, it also encrypts each encoder's record info to side files and returns the
 * file id, elapsed time, name and start time to the caller.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import com.zenvatro.util.CryptUtils;

import common.util.DateUtils;
import common.util.FileUtils;
import common.util.PasswordEncoder;
import base.util.StreamRecorder;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * 视频录制界面
 *
 */
public class TakeVideoActivity extends BaseActivity {
    private static final int WARN_DURATION_SEC = 20;
    private static final int MAX_DURATION_SEC = 30;
    /**
     * Server-issued id taken from the start reply and returned as evidId.
     */
    String fileId;
    /**
     * This field and fileName are both set in onResume from the same timestamp, so each resume
     * recomputes them.
     */
    String startTime;
    String fileName;
    /**
     * Set by deriveKey from the start reply and read by saveEncodedStreams. It stays null until a
     * start succeeds.
     */
    String aesKey;
    @BindView(R.id.surface_view)
    SurfaceView surfaceview;
    @BindView(R.id.button_start_and_stop)
    ImageView btnStartOrStop;
    @BindView(R.id.tv_time)
    TextView textViewTime;
    /**
     * True from a successful start reply until stopRecording. It decides what the button and the
     * back key do.
     */
    boolean isRecording;
    StreamRecorder.AudioEncoder aacEncoder;

    StreamRecorder.VideoEncoder h264Encoder;
    /**
     * Non-null only while the timer runs. stopRecording tests this, not isRecording, to decide
     * whether to save and finish.
     */
    Disposable recordTimer;

    private void saveEncodedStreams() {
        // Each encoder's record info is encrypted with aesKey and written beside the recording as
        // fileName_aac.txt and fileName_h264.txt.
        byte[] aac = CryptUtils.Cipher.encrypt(aacEncoder.getRecordInfo(), aesKey, true).getBytes();
        FileUtils.writeBytes(new File(FileUtils.getRecordDir(), fileName + "_aac.txt"), aac);
        byte[] h264 = CryptUtils.Cipher.encrypt(h264Encoder.getRecordInfo(), aesKey, true).getBytes();
        FileUtils.writeBytes(new File(FileUtils.getRecordDir(), fileName + "_h264.txt"), h264);
    }

    private void startTimer() {
        // Emits 0 through 30: the first value at once, then one per second, 31 ticks in all.
        // Values are delivered on the main thread so the text view can be updated.
        recordTimer = Observable.intervalRange(0, MAX_DURATION_SEC + 1, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long t) {
                textViewTime.setText(DateUtils.formatDuration(t.intValue()));
                // At tick 20 the time text changes colour. At tick 30 recording stops, which
                // disposes this timer and finishes the screen.
                if (t == WARN_DURATION_SEC) {
                    textViewTime.setTextColor(0xffdc143c);
                } else if (t == MAX_DURATION_SEC) {
                    stopRecording();
                }

            }
        });
    }

    /**
     * 请求开始录像
     *
     */
    private void requestRecordStart() {
        ApiClient.create(ApiService2.class).requestVideoStart().compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {

            @Override
            public void onStart() {
                btnStartOrStop.setEnabled(false);
                showLoading("请稍后...");
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // fileId and the key are stored before the encoders start, so both are ready for
                // the save in stopRecording.
                fileId = ApiObserver.getString(jsonObject, "fileId");
                deriveKey(jsonObject);
                btnStartOrStop.setImageResource(R.mipmap.img_video_stop);
                isRecording = true;

                // If the video encoder fails to start, the audio encoder is never started. With no
                // timer running, stopRecording then only stops the encoders and clears the flag,
                // leaving the screen open.
                if (h264Encoder.start() && aacEncoder.start()) {
                    startTimer();
                } else {
                    stopRecording();
                    ToastUtils.show("手机录像失败。。。");
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Code 999 opens a dialog whose button turns off function 8011 on the saved
                // account, posts event 4 and closes the screen. Other errors get the default
                // handling.
                if (code == 999) {
                    new MessageDialog().setTitle("提示")
                            .setMessage("此功能已被关闭！")
                            .setPositiveButton(null, (dialogInterface, which) -> {
                                UserBean user = App.getAccount();
                                if (user != null) {
                                    user.closeFunction(8011);
                                    App.getInstance().saveUser(user);
                                }
                                EventCenter.getInstance().post(4);
                                TakeVideoActivity.this.finish();
                            }).show(TakeVideoActivity.this.getActivity());
                    return;
                }

                super.onError(code, msg);
            }

            private void deriveKey(JsonObject resp) {
                String hash = ApiObserver.getString(resp, "abcdefg");
                String time = ApiObserver.getString(resp, "timeStr");
                // The time string is encoded, characters 6 to 25 of that result are encoded again,
                // and this second value decrypts hash into the key. The first encoding must be at
                // least 26 characters long, or substring throws.
                String half1 = PasswordEncoder.encode(time.getBytes(Charset.forName("UTF-8")));
                String half2 = half1.substring(6, 26);
                String half3 = PasswordEncoder.encode(half2.getBytes(Charset.forName("UTF-8")));
                aesKey = CryptUtils.Cipher.decrypt(hash, half3);
            }

            @Override
            public void onFinish() {
                hideLoading();
                btnStartOrStop.setEnabled(true);
            }
        });
    }

    /**
     * 结束录像
     */
    private void stopRecording() {
        Logger.debug("stop video...");
        // Both encoders are stopped on each call, including calls from onPause and surface loss
        // when nothing was started.
        isRecording = false;
        h264Encoder.stop();
        aacEncoder.stop();

        // Only a run that reached startTimer is saved and reported. A second call finds the timer
        // null and goes no further.
        if (recordTimer != null) {
            Logger.debug("stop video.2..");
            recordTimer.dispose();
            recordTimer = null;
            saveEncodedStreams();
            Intent intent = new Intent();
            intent.putExtra("evidId", fileId);
            // The elapsed time is taken from the on-screen text, as formatted by
            // DateUtils.formatDuration.
            intent.putExtra("time", textViewTime.getText().toString());
            intent.putExtra("fileName", fileName);
            intent.putExtra("startTime", startTime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isRecording) {
            stopRecording();
        } else {
            finish();
        }
    }

    @OnClick(R.id.button_start_and_stop)
    void onClick(View view) {
        if (isRecording) {
            stopRecording();
        } else {
            requestRecordStart();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
        // If the muxer was started but the mp4 is still empty, the local recording for this name
        // is handed to EvidActions for deletion.
        if (StreamRecorder.Muxer.isStarted()) {
            File file = new File(FileUtils.getRecordDir(), fileName + ".mp4");
            if (file.length() == 0) {
                EvidActions.deleteLocalVideo(fileName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // The name is the fixed prefix plus a 14-digit timestamp with one-second precision. The
        // encoders write fileName.aac, fileName.h264 and fileName.mp4 into the record directory.
        fileName = "xjlx" + DateUtils.format("yyyyMMddHHmmss", now);
        startTime = DateUtils.format("yyyy-MM-dd HH:mm:ss", now);
        StreamRecorder.Muxer muxer = new StreamRecorder.Muxer(new File(FileUtils.getRecordDir(),
                fileName + ".mp4")); // 多路复用器，负责把音频编码器和视频编码器的流合并到一个文件
        aacEncoder = new StreamRecorder.AudioEncoder(new File(FileUtils.getRecordDir(), fileName + ".aac"),
                muxer);
        h264Encoder = new StreamRecorder.VideoEncoder(new File(FileUtils.getRecordDir(),
                fileName + ".h264"), muxer);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        SurfaceHolder holder = surfaceview.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Depends on h264Encoder having already been created in onResume.
                h264Encoder.setPreviewHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Losing the surface ends any recording, and the screen saves and finishes if the
                // timer was running.
                stopRecording();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.take_video_activity;
    }
}
