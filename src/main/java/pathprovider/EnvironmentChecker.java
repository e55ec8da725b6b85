package pathprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks of the device a recording runs on: root, developer mode and USB debugging.
 */
public class EnvironmentChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    /** Rooted: a build signed with test keys, or a su binary on the device. */
    public boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeveloperModeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    public Map<String, Object> check(Activity activity) {
        Map<String, Object> result = new HashMap<>();
        result.put("root", isRooted());
        result.put("developerMode", isDeveloperModeEnabled(activity));
        result.put("adb", isAdbEnabled(activity));
        return result;
    }

    /** The standard output of a shell command, lines joined by '\n'; "" when it cannot run. */
    public static String execCommand(String shellCmd) {
        StringBuilder out = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(shellCmd);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(out.length() == 0 ? "" : "\n").append(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            MediaUtils.logError("execCommand " + shellCmd, e);
        }
        return out.toString();
    }
}
