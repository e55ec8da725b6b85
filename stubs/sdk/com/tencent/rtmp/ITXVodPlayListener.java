/*
 * Stand-in for the Tencent LiteAV SDK's ITXVodPlayListener (com.tencent.rtmp; no registry serves the SDK): the
 * events of a TXVodPlayer, with their values in a Bundle ("EVT_MSG", "EVT_PLAY_PROGRESS_MS", ...).
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
