package common.util;

import android.os.Build;

/** What the device's Android version allows. */
public class VersionUtils {

    public static class SDK {
        /** Playing recorded evidence in the app needs Android 7.0 or later. */
        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        }
    }
}
