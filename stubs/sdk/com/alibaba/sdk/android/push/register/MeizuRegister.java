// Stand-in for the Alibaba Cloud push SDK's MeizuRegister (not served by any registry).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {
    public static boolean register(Context context, String appId, String appKey) {
        return appId != null && appKey != null && VendorPush.isMaker("meizu");
    }
}
