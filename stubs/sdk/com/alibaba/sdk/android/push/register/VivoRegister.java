// Stand-in for the Alibaba Cloud push SDK's VivoRegister (not served by any registry).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static boolean register(Context context) {
        // Registers with no push service in this stub, unlike the SDK's vivo channel; it only
        // checks the phone's maker.
        return VendorPush.isMaker("vivo", "iqoo");
    }
}
