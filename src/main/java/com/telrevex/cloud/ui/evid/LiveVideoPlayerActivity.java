/*
 * Plays the list of video URLs from the intent's "url" extra one after another, with a seek bar,
 * elapsed and total time labels, a loading spinner and a play/pause button. playState (idle,
 * playing, paused) drives onClick. From idle, a tap starts from the first URL, and asks the user
 * first when the network type is not 1. From any other state, a tap toggles pause and resume.
 * Progress and state changes arrive through onPlayEvent: a normal end moves currentIndex to the
 * next URL, while end, disconnect, missing-file and key-failure events stop the player and return
 * to idle. The seeking flag stops progress events from moving the bar while the user drags it.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.log.Logger;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import common.util.DateUtils;
import common.util.FileUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveVideoPlayerActivity extends BaseActivity implements ITXVodPlayListener {
    /**
     * Only STATE_PLAYING makes onPause and onResume touch the player, so a user's pause is kept
     * when the screen is left and entered again.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_IDLE = 0;

    @BindView(R.id.video_view)
    TXCloudVideoView mPlayerView;
    @BindView(R.id.seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.play_start)
    TextView mTextStart;
    @BindView(R.id.duration)
    TextView mTextDuration;
    @BindView(R.id.loadingImageView)
    ProgressBar mLoadingView;
    @BindView(R.id.btnPlay)
    ImageView mBtnPlay;

    private TXVodPlayer player;
    private int playState;
    /**
     * The URLs play in list order, and currentIndex is the position of the one now loaded.
     */
    ArrayList<String> urls;
    @BindView(R.id.tv_tip)
    View tips;
    int currentIndex;

    /**
     * This is true from the start of a seek-bar drag until 500 ms after release. While it is set,
     * onPlayEvent ignores progress events.
     */
    private boolean seeking = false;
    /**
     * This is used only to log how long the first frame took to render.
     */
    private long playStartTime = 0L;
    private TXVodPlayConfig playConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_player_activity;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The intent must carry a non-empty "url" list, because size() is called here and
        // playFromStart reads index 0.
        urls = getIntent().getStringArrayListExtra("url");
        if(urls.size() > 1)
        {
            ToastUtils.show("视频点播功能仅供预览，可能会产生多个分段");
        }
        // One config and one player are reused for every segment, and startPlay applies the
        // settings again each time.
        playConfig = new TXVodPlayConfig();
        player = new TXVodPlayer(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, so 75500 becomes 75 whole seconds before
                // formatting.
                mTextStart.setText(DateUtils.formatDuration(progress / 1000));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek position is given in seconds as a float, so 75500 ms becomes 75.5.
                player.seek(seekBar.getProgress() / 1000.0F);
                // seeking stays true for 500 ms after release, so progress events in that window
                // are still dropped.
                seekBar.postDelayed(() -> resetSeeking(), 500L);
            }

            private void resetSeeking() {
                seeking = false;
            }
        });
    }

    @OnClick({R.id.btnPlay, R.id.tv_tip, R.id.btn_back})
    void onClick(View v) {
        // The play button and the tip view both take the play/pause path below, and only the back
        // button closes the screen.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // Any tap on play or on the tip hides the tip that appears after the last segment
            // ends.
            tips.setVisibility(View.GONE);
            if (playState != STATE_IDLE) {
                // The toggle checks the player's own isPlaying instead of playState, so the icon
                // follows the player.
                if (!player.isPlaying()) {
                    mBtnPlay.setImageResource(R.mipmap.paly_button_pause);
                    player.resume();
                    playState = STATE_PLAYING;
                } else {
                    mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
                    player.pause();
                    playState = STATE_PAUSED;
                }
            } else {
                // network type 1 is WIFI
                if (FileUtil.getNetworkType(this) != 1) {
                    // On other network types, playback starts only after the user confirms. The
                    // negative button does nothing, so the state stays idle.
                    new MessageDialog().setTitle("提示")
                            .setMessage("当前网络处于非WIFI状态，是否继续播放?")
                            .setPositiveButton(null, (dialog, which) -> this.onPlayConfirmed(dialog, which))
                            .setNegativeButton(null, null)
                            .show(getActivity());
                } else {
                    playFromStart();
                }
            }
        }
    }

    private void onPlayConfirmed(DialogInterface dialog, int which) {
        playFromStart();
    }

    private void playFromStart() {
        // Playback always starts over at the first segment, and the state is set to playing before
        // the player reports anything.
        currentIndex = 0;
        playState = STATE_PLAYING;
        startPlay(urls.get(0));
    }

    /**
     * The view, listener and config are applied again on every start because stopPlayback removes
     * the listener. With autoplay on, no separate resume call is needed.
     */
    private void startPlay(String url) {
        mBtnPlay.setImageResource(R.mipmap.paly_button_pause);
        player.setPlayerView(mPlayerView);
        player.setVodListener(this);
        player.enableHardwareDecode(false);
        player.setRenderRotation(0);
        player.setRenderMode(0);
        playConfig.setCacheFolderPath(FileUtils.getCacheDir().getAbsolutePath());
        playConfig.setMaxCacheItems(5);
        // An empty header map is set, so this config adds no request headers.
        HashMap<String, String> headers = new HashMap<>();
        playConfig.setHeaders(headers);
        player.setConfig(playConfig);
        player.setAutoPlay(true);

        // A nonzero result means the start failed: the icon goes back to play and no spinner is
        // shown.
        if (player.startPlay(url) != 0) {
            mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
        } else {
            showLoading();
            playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        // After the references are set to null, stopPlayback skips the player if a later call
        // reaches it.
        super.onDestroy();
        if (player != null) {
            player.stopPlay(true);
            player = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {
        // Player statistics are only written to the debug log, and nothing on screen reads them.
        String str = " Current status CPU:" + bundle.getString("CPU_USAGE") +
                ", RES:" + bundle.getInt("VIDEO_WIDTH") + "*" + bundle.getInt("VIDEO_HEIGHT") +
                ", SPD:" + bundle.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + bundle.getInt("VIDEO_FPS") +
                ", ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps";
        Logger.debug(str);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playState == STATE_PLAYING) {
            player.pause();
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        // EVT_MSG is used only for logging.
        String msg = bundle.getString("EVT_MSG");
        Logger.debug("onPlayEvent", event, msg);
        // 2006: 播放结束, -2301: 网络断开, -2303: 文件不存在
        if (event != 2006 && event != -2301 &&
                event != -2303) {
            // The events handled here update the UI without ending the session. Event codes that
            // are not listed are ignored.
            switch (event) {
                case 2003:    //收到首帧
                    hideLoading();
                    break;
                case 2004:    //视频播放开始
                    Logger.debug("PlayFirstRender,cost=", System.currentTimeMillis() - playStartTime);
                    hideLoading();
                    break;
                case 2005:    //播放进度
                    // This drops the whole event while seeking, including the time labels, so the
                    // dragged position is not overwritten.
                    if (seeking) {
                        return;
                    }
                    int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                    int duration = bundle.getInt("EVT_PLAY_DURATION_MS");
                    int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                    if (mSeekBar != null) {
                        // The update is skipped when neither the position nor the length has
                        // changed since the last event.
                        if(progress == mSeekBar.getProgress() && duration == mSeekBar.getMax())
                        {
                            return;
                        }
                        mSeekBar.setProgress(progress);
                        // Secondary progress shows the buffered length, in the same milliseconds
                        // as progress.
                        mSeekBar.setSecondaryProgress(playable);
                        mSeekBar.setMax(duration);
                        Logger.debug(" progress ",progress," secondary progress ",playable,duration);
                    }
                    // Both labels use whole seconds: for example, 125000 of 3600000 ms is
                    // formatted from 125 and 3600.
                    mTextStart.setText(DateUtils.formatDuration(progress / 1000));
                    mTextDuration.setText(DateUtils.formatDuration(duration / 1000));
                    break;
                case 2007:    //视频播放loading
                    showLoading();
                    break;
                case 2103:    //网络重连
                    showLoading();
                    break;
                case -2305: // HLS解密key获取失败
                    // A key failure stops playback but does not reset the bar or move on to
                    // another segment.
                    stopPlayback();
                    break;
            }
        } else {
            // playState is now idle, so unless the next segment starts, the next tap on play
            // starts over from the first segment.
            stopPlayback();
            // The bar and elapsed label reset to zero on every stop event, including a disconnect
            // or a missing file.
            mTextStart.setText("00:00:00");
            mSeekBar.setProgress(0);
            if(event == 2006)
            {
                // Only a normal end moves to the next URL. With three URLs, ends at indexes 0 and
                // 1 start segments 1 and 2, and the end at index 2 makes currentIndex 3, which
                // shows the finished toast and the tip.
                currentIndex++;
                if(currentIndex >= urls.size())
                {
                    ToastUtils.show("播放结束");
                    tips.setVisibility(View.VISIBLE);
                }else {
                    // The state must be set back to playing because stopPlayback has just set it
                    // to idle.
                    playState = STATE_PLAYING;
                    startPlay(urls.get(currentIndex));
                    ToastUtils.show("播放证据的下一个视频");
                }
            }
        }
    }

    /**
     * This activity is removed as listener before the player stops, and startPlay adds it back for
     * the next segment.
     */
    private void stopPlayback() {
        mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
        hideLoading();
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
        }
        playState = STATE_IDLE;
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This mirrors onPause: only a session that was playing is resumed.
        if (playState == STATE_PLAYING) {
            player.resume();
        }
    }
}
