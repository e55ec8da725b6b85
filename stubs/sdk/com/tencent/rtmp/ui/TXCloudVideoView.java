/*
 * Stand-in for the Tencent LiteAV SDK's TXCloudVideoView (com.tencent.rtmp.ui): the surface that a TXVodPlayer
 * draws its video on and that a TXLivePusher shows its camera preview in.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class TXCloudVideoView extends SurfaceView {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screen is done with the view: it holds nothing of its own, the SurfaceView lets its surface go itself. */
    public void onDestroy() {
    }
}
