// Stand-in for the Alibaba Cloud push SDK's HuaWeiRegister (not served by any registry).
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.os.Build;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
