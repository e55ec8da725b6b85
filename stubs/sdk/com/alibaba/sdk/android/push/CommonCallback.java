// Stand-in for the Alibaba Cloud push SDK's CommonCallback (com.alibaba.sdk.android.push, not served).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
