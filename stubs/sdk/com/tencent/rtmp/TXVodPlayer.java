/*
 * Stand-in for the Tencent LiteAV SDK's TXVodPlayer (com.tencent.rtmp; no registry serves the SDK): plays one
 * URL at a time through Android's MediaPlayer on its TXCloudVideoView and reports the SDK's events to its
 * listener: 2004 playing, 2003 first frame, 2005 progress every half second (EVT_PLAY_PROGRESS_MS,
 * EVT_PLAY_DURATION_MS, EVT_PLAYABLE_DURATION_MS), 2007 loading, 2006 ended, -2301 network lost,
 * -2303 the file cannot be played.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = this::reportProgress;
    private MediaPlayer player;
    private TXCloudVideoView view;
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private boolean autoPlay = true;
    private int bufferedPercent;

    public TXVodPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /** MediaPlayer chooses its decoder itself. */
    public void enableHardwareDecode(boolean enable) {
    }

    /** The picture is drawn as the video gives it. */
    public void setRenderRotation(int rotation) {
    }

    /** The picture fills the view as its surface scales it. */
    public void setRenderMode(int mode) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Starts loading the URL; answers 0, or -1 when it cannot be opened. */
    public int startPlay(String url) {
        stopPlay(true);
        if (TextUtils.isEmpty(url)) return -1;
        player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url), config.headers);
        } catch (Exception e) {
            stopPlay(true);
            return -1;
        }
        if (view != null) player.setDisplay(view.getHolder());
        bufferedPercent = url.startsWith("http") ? 0 : 100;
        player.setOnPreparedListener(mp -> {
            event(2004, "视频播放开始");
            if (autoPlay) resume();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) event(2003, "渲染首个视频数据包");
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) event(2007, "视频播放loading");
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            event(2006, "视频播放结束");
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progress);
            if (extra == MediaPlayer.MEDIA_ERROR_IO) event(-2301, "网络断连");
            else event(-2303, "文件不存在");
            return true;
        });
        player.prepareAsync();
        return 0;
    }

    /**
     * clearLastFrame is ignored here, and the player is always released; the SDK uses the flag to
     * choose whether the last frame stays on the view.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        return 0;
    }

    public void pause() {
        handler.removeCallbacks(progress);
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player == null) return;
        player.start();
        handler.removeCallbacks(progress);
        reportProgress();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Goes to a time in seconds. */
    public void seek(float seconds) {
        if (player != null) player.seekTo((int) (seconds * 1000));
    }

    private void reportProgress() {
        if (player == null || !player.isPlaying()) return;
        Bundle bundle = new Bundle();
        int duration = player.getDuration();
        bundle.putInt("EVT_PLAY_PROGRESS_MS", player.getCurrentPosition());
        bundle.putInt("EVT_PLAY_DURATION_MS", duration);
        bundle.putInt("EVT_PLAYABLE_DURATION_MS", duration * bufferedPercent / 100);
        send(2005, bundle);
        handler.postDelayed(progress, 500);
    }

    private void event(int event, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", message);
        send(event, bundle);
    }

    private void send(int event, Bundle bundle) {
        if (listener != null) listener.onPlayEvent(this, event, bundle);
    }
}
