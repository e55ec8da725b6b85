// Stand-in for the Alibaba Cloud push SDK's vendor channels (not served by any registry): a vendor
// channel registers only on that vendor's phones.
package com.alibaba.sdk.android.push.register;

import android.os.Build;

final class VendorPush {
    static boolean isMaker(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
