// Stand-in for the Alibaba Cloud push SDK's GcmRegister (not served by any registry).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {
    public static boolean register(Context context, String sendId, String applicationId, String projectId, String apiKey) {
        return sendId != null && applicationId != null && projectId != null && apiKey != null;
    }
}
