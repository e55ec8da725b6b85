// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (not served by any registry).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();
    /**
     * Both init methods do nothing here, while the SDK's init starts the push service.
     */
    public static void init(PushInitConfig config) {
    }

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
