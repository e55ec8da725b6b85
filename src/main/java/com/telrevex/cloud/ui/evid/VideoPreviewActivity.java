/*
 * Plays a local video file passed in the launching intent, with a play/pause button, a seek bar
 * and elapsed/total time labels. initView validates the path, loads a still frame off the main
 * thread, reads the duration and hands the path to the VideoView. Play and pause toggle the shared
 * playing flag, a once-per-second RxJava timer that moves the seek bar, and a preview image that
 * covers the video while paused. The preview is hidden only once both playing and renderStarted
 * are true, so the still image stays visible until the first video frame has actually been drawn.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;

import com.zenvatro.log.Logger;

import common.util.DateUtils;
import common.util.ToastUtils;
import common.util.FileUtil;
import common.util.FrameRetriever;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 视频预览播放
 */
public class VideoPreviewActivity extends BaseActivity {


    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.preview)
    ImageView mIvPreview;
    @BindView(R.id.btn_play)
    ImageView mIvPlayBtn;
    @BindView(R.id.play_time)
    TextView mTvPlayTime;
    @BindView(R.id.finish_time)
    TextView mTvDuration;
    @BindView(R.id.play_progress)
    SeekBar mSeekBar;

    /**
     * Kept so pausePlayback can load a frame from the same file; stays null if initView returned
     * early.
     */
    private String filePath;
    private int duration;
    /**
     * Playback position in seconds, shared by the seek bar, the timer and frame loading; seekTo
     * multiplies it by 1000.
     */
    private int currentPosition;
    /**
     * Reset to duration whenever the timer starts, then used as the timer's tick count.
     */
    private int remainingSeconds;
    /**
     * Set once the video path is set; while false, taps on the play button are ignored.
     */
    private boolean ready = false;
    /**
     * Chooses which of pausePlayback or startPlayback the play button runs, and whether the
     * render-start event hides the preview.
     */
    private boolean playing = false; // 播放标志
    /**
     * Set by the first rendering-start info event and never cleared, so later resumes can hide the
     * preview at once.
     */
    private boolean renderStarted = false; // 视频渲染状态
    /**
     * The running progress timer; disposed before a new one starts and on every pause.
     */
    private Disposable timerDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.video_preview_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        // Toasts and exits when no path was supplied, leaving ready false so the play button does
        // nothing.
        if (ToastUtils.showIf(path == null, "视频路径为空，无法播放"))
            return;
        // Guards the File constructor against a null path whatever the toast helper returned.
        if (path == null)
            return;

        File file = new File(path);
        if (ToastUtils.showIf(!file.exists(), "视频文件不存在本地，无法播放"))
            return;

        filePath = path;
        loadFrameAsync(path, 0, this::showFirstFrame);

        // Used both as the total-time label and as the seek bar maximum, so progress values are in
        // the same unit.
        duration = FileUtil.getDuration(file);
        mTvDuration.setText(DateUtils.formatDuration(duration));

        // The info listener can be attached only once the MediaPlayer exists, which the prepared
        // callback provides.
        mVideoView.setOnPreparedListener(mp -> attachInfoListener(mp));
        mVideoView.setVideoPath(path);
        ready = true;

        mSeekBar.setMax(duration);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTracking = false; // 跟踪状态标志，从开始触摸到停止触摸

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts only on user-made changes outside a drag; the timer's setProgress calls
                // have fromUser false and so never seek back here.
                if (!(fromUser && !isTracking))
                    return;
                currentPosition = progress;
                // Converts seconds to milliseconds, e.g. progress 12 seeks to 12000.
                mVideoView.seekTo(currentPosition * 1000);
                // Restarts the timer so ticks continue from the new position.
                startProgressTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_play})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_play:
                if (ready == false)
                    return;
                // Disables the button until enablePlayButton runs one second later, so fast
                // repeated taps cannot toggle several times.
                mIvPlayBtn.setEnabled(false);
                if (playing) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                mIvPreview.postDelayed(this::enablePlayButton, 1000);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Callers started through launch always get RESULT_OK, whatever happened in the player.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the video and the timer when the activity leaves the foreground, and shows the
        // current frame instead.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 异步加载帧
     */
    private void loadFrameAsync(String path, int position, final BitmapCallback callback) {
        // Runs the frame extraction on an IO thread and delivers it on the main thread; on any
        // exception the error is logged and nothing is emitted, so the callback is skipped, while
        // the retriever is closed in every case.
        Observable.<Bitmap>create(emitter -> {
            FrameRetriever retriever = new FrameRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap bitmap = retriever.getFrameAtTime(position);
                emitter.onNext(bitmap);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                retriever.close();
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::accept);
    }

    /**
     * 显示第一帧图像
     */
    private void showFirstFrame(Bitmap bitmap) {
        mIvPreview.setImageBitmap(bitmap);
    }

    /**
     * 激活播放按钮
     */
    private void enablePlayButton() {
        mIvPlayBtn.setEnabled(true);
    }

    /**
     * 显示预览图像
     */
    private void showPreviewFrame(Bitmap bitmap) {
        mIvPreview.setImageBitmap(bitmap);
    }

    private interface BitmapCallback {

        void accept(Bitmap bitmap);
    }

    /**
     * 视频信息事件
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                renderStarted = true;
                if (playing) { // 播放就隐藏预览图像
                    mIvPreview.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    /**
     * 附加信息接口
     */
    private void attachInfoListener(MediaPlayer player) {
        player.setOnInfoListener((mp, what, extra) -> onVideoInfo(mp, what, extra));
    }

    /**
     * 播放完成触发事件
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        // Rewinds so the frame shown after completion and the next start of the timer begin from
        // zero.
        currentPosition = 0;
        pausePlayback();
    }

    /**
     * 定时器事件
     */
    private void onTimerTick(Long seconds) throws Exception {
        // Counts down in step with the ticks but is not read again before startProgressTimer
        // resets it.
        remainingSeconds--;
        currentPosition = seconds.intValue();
        // The views are nulled when bindings are cleared, so a late tick then changes nothing.
        if (mTvPlayTime != null) {
            mSeekBar.setProgress(currentPosition);
            mTvPlayTime.setText(DateUtils.formatDuration(currentPosition));
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        mVideoView.pause();
        playing = false;
        mIvPlayBtn.setImageResource(R.mipmap.record_play);

        // The frame request is asynchronous, so the preview is made visible now and its image
        // replaced when the bitmap arrives.
        loadFrameAsync(filePath, currentPosition, this::showPreviewFrame);
        mIvPreview.setVisibility(View.VISIBLE);

        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    /**
     * 启动播放
     */
    private void startPlayback() {
        // The same start() serves a fresh start and a resume from a paused position.
        mVideoView.start();
        playing = true;
        mIvPlayBtn.setImageResource(R.mipmap.record_pause);

        // Listeners are set again on every start; each call replaces the previous listener.
        mVideoView.setOnPreparedListener(mp -> attachInfoListener(mp));

        mVideoView.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        startProgressTimer();

        // Before the first render event the preview stays up, and onVideoInfo hides it later.
        if (renderStarted) {
            mIvPreview.setVisibility(View.GONE);
        }
    }

    /**
     * 启动进度条定时器
     */
    private void startProgressTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        remainingSeconds = duration;
        // Emits remainingSeconds values, one per second, starting immediately at currentPosition;
        // e.g. currentPosition 5 gives ticks 5, 6, 7, and so on.
        timerDisposable = Observable.intervalRange(currentPosition, remainingSeconds, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> onTimerTick(seconds));

    }


    /**
     * Opens the player for a result; onBackPressed supplies the result code.
     */
    public static void launch(Activity context, String videoPath, int requestCode) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", videoPath);
        context.startActivityForResult(intent, requestCode);
    }

}
