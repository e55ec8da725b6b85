/*
 * Stand-in for the Tencent LiteAV SDK's TXVodPlayConfig (com.tencent.rtmp): the settings of a TXVodPlayer.
 * The request headers go with each request; the stand-in keeps no cache, so the cache settings are only held.
 */
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayConfig {
    String cacheFolderPath;
    int maxCacheItems;
    Map<String, String> headers = new HashMap<>();

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int count) {
        maxCacheItems = count;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
