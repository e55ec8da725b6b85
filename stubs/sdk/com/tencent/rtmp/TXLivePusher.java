/*
 * Stand-in for the Tencent LiteAV SDK's TXLivePusher (com.tencent.rtmp; no registry serves the SDK). The
 * camera and the RTMP stream are the device's and the streaming service's part: this stand-in keeps the
 * pusher's state (preview view, camera side, flash, quality, the stream URL) so the screen's flow runs, and
 * sends no picture.
 */
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int VIDEO_QUALITY_STANDARD_DEFINITION = 1, VIDEO_QUALITY_HIGH_DEFINITION = 2;

    private TXCloudVideoView preview;
    private String url;
    private boolean frontCamera = true;
    private int quality = VIDEO_QUALITY_STANDARD_DEFINITION;

    public TXLivePusher(Context context) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    /** Starts pushing to an rtmp:// URL; answers 0, or -1 for another URL or without a preview. */
    public int startPusher(String url) {
        if (preview == null || url == null || !url.startsWith("rtmp://")) return -1;
        this.url = url;
        return 0;
    }

    public void stopPusher() {
        url = null;
    }

    public boolean isPushing() {
        return url != null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Only the back camera has a flash light: answers whether it now is as asked. */
    public boolean turnOnFlashLight(boolean enable) {
        return !enable || !frontCamera;
    }

    /**
     * adjustBitrate and adjustResolution are ignored here; the SDK uses them to let bitrate and
     * resolution follow the network.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.quality = quality;
    }
}
