/*
 * Plays a recorded audio evidence file from local storage in an endless loop, with a progress bar,
 * volume controls and renaming. initView reads the EvidBean from the launching Intent, shows its
 * name as a scrolling title and calls initPlayer, which prepares and starts a MediaPlayer
 * synchronously. Elapsed time is not read back from the player: a runnable posted on
 * tvProgressTime adds one second per tick while playing, and seeking, pausing and the completion
 * listener reset or restart that counter. A rename saves the bean through App.getDb() and sets an
 * activity result, and finish releases the player before the activity goes away.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.AutoScrollTextView;
import com.zenvatro.table.TableDao;

import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

public class LiveRecordPlayActivity extends BaseActivity {
    @BindView(R.id.autoScrollTv)
    AutoScrollTextView autoScrollTv;        // 滚动文字提示
    @BindView(R.id.btn_rename)
    Button btnRename;
    @BindView(R.id.seekBarVolume)
    SeekBar seekBarVolume;                  // 播放器声音
    @BindView(R.id.iv_play_disk)
    ImageView ivPlayDisk;
    @BindView(R.id.text_view_state)
    TextView tvPlayState;                   // 播放器的状态：播放中，暂停。
    @BindView(R.id.text_view_time)
    TextView tvProgressTime;                // 播放器的播放时间：当前播放时刻。
    @BindView(R.id.seek_bar_schedule)
    SeekBar seekBarSchedule;                // 播放器的进度条
    @BindView(R.id.text_view_duration)
    TextView tvDuration;                    // 播放器的播放总时间。
    @BindView(R.id.iv_play_pause)
    ImageView ivPlayPause;                  // 播放器：播放、暂停按钮
    private EvidBean evidBean;
    /**
     * Elapsed playback in whole seconds, kept by this activity rather than read from the player;
     * the schedule seek bar and tvProgressTime both show this value.
     */
    private int progress = 0;
    private int duration;                   // 录音的总时长，单位：秒
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private String originalName;

    /**
     * Builds the launch Intent; position is only passed back unchanged as the index extra of a
     * rename result, and reads as -1 when absent.
     */
    public static Intent newIntent(Context context, EvidBean evidBean, int position) {
        Intent intent = new Intent();
        intent.setClass(context, LiveRecordPlayActivity.class);
        intent.putExtra("EvidBean", evidBean);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * Called at start and again after a rename, so calculateLayout runs with each new text before
     * scrolling starts.
     */
    private void showTitle(String title) {
        autoScrollTv.setText(title);
        autoScrollTv.calculateLayout(getWindowManager());
        autoScrollTv.startScrolling();
    }

    /**
     * 初始化媒体播放工具
     */
    private void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The volume bar spans the music stream's own range, so its progress values can be
            // passed straight to setStreamVolume.
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(evidBean.localPath);
            // prepare() blocks until the file is ready; a missing or unreadable localPath lands in
            // the catch, which shows a toast and closes the screen.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            ToastUtils.show("播放失败！");
            finish();
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        // Milliseconds are truncated to whole seconds, e.g. 95,400 ms gives 95, so the bar runs
        // from 0 to 95, one step per second.
        duration = mediaPlayer.getDuration() / 1000; // 总时长
        tvDuration.setText(DateUtils.formatDuration(duration)); // 设置总时长
        seekBarSchedule.setMax(duration);
        // Starts the one-second counter; it keeps ticking only while the player is playing and
        // progress is below duration.
        scheduleProgressUpdate();
        seekBarSchedule.setOnSeekBarChangeListener(createSeekBarListener());
        seekBarVolume.setOnSeekBarChangeListener(createSeekBarListener());
        // Registered once duration and the bars are set up, because the completion handler
        // restarts the same counter.
        mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
    }

    /** 监听录音播放完毕 */
    private void onPlaybackCompleted(MediaPlayer mp) {
        // The counter is reset to match the player, which plays from the beginning when start() is
        // called after completion.
        progress = 0;
        mediaPlayer.start(); // 循环播放
        scheduleProgressUpdate();
    }

    /**
     * One listener type serves both bars and branches on the view id, so a new seek bar needs its
     * own case here.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (seekBar.getId()) {
                    case R.id.seek_bar_schedule:  // 播放进度调节监听
                        // Only user drags seek; the setProgress calls from updateProgress arrive
                        // with fromUser false and are ignored. Dragging to 30 seeks to 30,000 ms
                        // and sets the counter to 30.
                        if (b) {
                            progress = i;
                            mediaPlayer.seekTo(progress * 1000);   // 让播放进度随着进度条的拖动而改变
                            tvProgressTime.setText(DateUtils.formatDuration(progress)); // 设置播放时间
                        }
                        break;
                    // Runs for programmatic changes too, so the setProgress calls after the volume
                    // buttons and keys write the volume just read back to the stream; flags 0
                    // shows no system volume UI.
                    case R.id.seekBarVolume:  // 声音调节监听
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                i,
                                0);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Held in one field so scheduleProgressUpdate can remove the exact instance it posted.
     */
    Runnable progressRunnable = this::updateProgress;

    /** 更新录音播放进度 */
    private void updateProgress() {
        // When paused or at the end, the tick does not reschedule itself, so the loop stops until
        // play or completion calls scheduleProgressUpdate again.
        if (mediaPlayer != null && progress < duration && mediaPlayer.isPlaying()) {
            scheduleProgressUpdate();
            progress++;
            seekBarSchedule.setProgress(progress);
            tvProgressTime.setText(DateUtils.formatDuration(progress));
        }
    }

    /** 延迟更新进度 */
    private void scheduleProgressUpdate() {
        // Removing first keeps at most one tick pending; without it, pressing play while a tick is
        // queued would count two seconds per second.
        tvProgressTime.removeCallbacks(progressRunnable);
        tvProgressTime.postDelayed(progressRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * Stops and releases the player before the activity closes; the null left behind makes
     * onDestroy skip a second release.
     */
    @Override
    public void finish() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();  // 退出时需要释放 MediaPlayer
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.finish();
    }

    /**
     * Bound by LiveRecordPlayActivity_ViewBinding to five views, all routed into this one switch.
     */
    @OnClick({R.id.iv_play_pause, R.id.btn_back
            , R.id.im_volume_reduce, R.id.iv_volume_add, R.id.btn_rename})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_rename:
                renameDialog();
                break;
            case R.id.iv_play_pause: // 播放录音
                if (mediaPlayer == null) {
                    return;
                }
                // Selected state true on both images gives the paused look; resuming also restarts
                // the counter, which stopped ticking while paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    tvPlayState.setText("暂停");
                    ivPlayDisk.setSelected(true);
                    ivPlayPause.setSelected(true);  // 设置暂停图片
                } else {
                    mediaPlayer.start();
                    scheduleProgressUpdate();
                    tvPlayState.setText("播放中");
                    ivPlayDisk.setSelected(false);
                    ivPlayPause.setSelected(false); // 设置播放动画
                }
                break;
            case R.id.im_volume_reduce:  // 减小音量
                // After each step the bar is set to the stream's actual volume rather than counted
                // up or down, so it stays within the stream's range.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
            case R.id.iv_volume_add:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
        }
    }

    /**
     * Shows an input dialog prefilled with the current name; an empty entry only shows a toast.
     */
    private void renameDialog() {

        new InputDialog(this, "修改证据名称：")
                .setInput(evidBean.getName(), "请输入证据名称")
                .setPositiveButton(null, (dialog, which) -> {
                    String newName = ((InputDialog) dialog).getInputText();
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtils.show("请输入文件名称");
                        return;
                    }
                    // The comparison is against the current name, so entering
                    // that name again writes nothing and sets no result.
                    if (!newName.equals(evidBean.getName())) {
                        renameEvid(newName);
                        Intent intent = new Intent();
                        intent.putExtra("title", evidBean.getName());
                        // The index echoes the position the caller put in newIntent, so the caller
                        // can match the row to the new title.
                        intent.putExtra("index", getIntent().getIntExtra("position", -1));
                        setResult(RESULT_OK, intent);
                    }
                }).show();
    }

    /**
     * 修改录音文件名，只影响文件名，不会修改磁盘上的文件路径
     */
    private void renameEvid(String newEvidName) {
        // Without a database the method returns before touching the bean or the title.
        TableDao tableDao = App.getDb();
        if (tableDao == null) {
            return;
        }
        // The bean is changed in memory first, so the title extra read right after in renameDialog
        // carries the new name.
        evidBean.setName(newEvidName);
        tableDao.save(evidBean);
        //改变标题+显示标题
        showTitle(newEvidName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here so they always adjust the music stream and move the volume
        // bar with it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_record_play_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // evidBean must be read before initPlayer, which takes its localPath.
        evidBean = (EvidBean) getIntent().getSerializableExtra("EvidBean");
        if (evidBean.isSaveToServer()) {
            // Renaming is hidden for evidence already on the server; INVISIBLE keeps the button's
            // space in the layout.
            btnRename.setVisibility(View.INVISIBLE);
        }
        originalName = evidBean.getName();
        showTitle(originalName);
        initPlayer();
    }
}
