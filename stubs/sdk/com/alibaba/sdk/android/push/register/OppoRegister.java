// Stand-in for the Alibaba Cloud push SDK's OppoRegister (not served by any registry).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static boolean register(Context context, String appId, String appKey) {
        // Registers with no push service in this stub, unlike the SDK's OPPO channel; it only
        // checks the keys and the phone's maker.
        return appId != null && appKey != null && VendorPush.isMaker("oppo", "oneplus", "realme");
    }
}
