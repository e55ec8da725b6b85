// Stand-in for Logan's SendLogCallback (com.dianping.logan, not served by any registry).
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
