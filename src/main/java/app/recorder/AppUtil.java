/*
 * Static helpers for the screen recorder: the overlay window type, stopping a ScreenRecordService,
 * size and array arithmetic, a package's signing fingerprint, and opening apps, permission
 * requests and settings screens. Most screen openers go through start, which adds
 * FLAG_ACTIVITY_NEW_TASK and turns any launch failure into false. That lets openBootManager try
 * one vendor screen after another. The installed-apps permission is handled in two steps: first
 * the code asks whether the phone defines the permission at all, and only then whether it is
 * granted.
 */
package app.recorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenvatro.flutter_screen_recording.ScreenRecordService;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

/**
 * Helpers of the screen recorder: overlay windows, the target app, settings screens.
 */
public final class AppUtil {
    /** The runtime permission some phones ask before an app may list the installed apps. */
    private static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    /** The vendors' screens where the user lets an app start by itself. */
    private static final String[][] BOOT_MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"}};

    /** The window type of views drawn over other apps. */
    public static int getWindowType() {
        // Android O and later accept TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older versions use TYPE_SYSTEM_ALERT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /** Ends the recording as the user asks: with its report. */
    public static void stopRecording(ScreenRecordService service) {
        service.stopRecording(true, 0);
    }

    /**
     * Returns a copy one element shorter, without the element at index. The array must not be
     * empty, and index must lie in 0..length-1. Example: [a, b, c] with index 1: copyOf keeps [a,
     * b], then arraycopy moves c into slot 1, giving [a, c].
     */
    public static File[] removeAt(File[] files, int index) {
        File[] left = Arrays.copyOf(files, files.length - 1);
        System.arraycopy(files, index + 1, left, index, files.length - index - 1);
        return left;
    }

    /** The screen's width and height, rounded down to even numbers as the video encoder needs. */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        // Clearing bit 0 rounds an odd size down by one: 1081 & ~1 is 1080, and 1080 stays 1080.
        return new int[]{metrics.widthPixels & ~1, metrics.heightPixels & ~1};
    }

    /**
     * The SHA-1 of a package's first signing certificate as colon-separated upper-case hex
     * ("0A:1B:…"); null without a package or a certificate.
     */
    public static String getSignature(PackageInfo pkgInfo) {
        // A package read without signatures has a null or empty array; that case answers null
        // instead of throwing.
        if (pkgInfo == null || pkgInfo.signatures == null || pkgInfo.signatures.length == 0) {
            return null;
        }
        try {
            // Only the first certificate is hashed. The 20-byte SHA-1 digest gives 20 hex pairs
            // joined by 19 colons.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(pkgInfo.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The colon goes before every pair except the first, so the text never starts or
                // ends with one. Locale.US keeps the hex digits in ASCII.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens an app at its start screen; nothing when it is not installed. */
    public static void openPackage(Context context, PackageManager pm, String pkg) {
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // activity, and then nothing starts.
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openSettings(Context context) {
        // Unlike start, a failure to launch here is not caught and reaches the caller.
        context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Whether the app may list the installed apps: always, unless the phone has a permission for it. */
    public static boolean hasPackagesPermission(Activity activity) {
        try {
            // Looking up the permission's definition tells whether this phone has it.
            // NameNotFoundException means it does not, so listing apps needs no grant.
            activity.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return activity.checkSelfPermission(GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the installed-apps permission where the phone has one; answers whether it is held already. */
    public static boolean requestPackagesPermission(Activity activity) {
        if (hasPackagesPermission(activity)) {
            return true;
        }
        // 0x46D is the request code the activity's permission-result callback receives. false
        // tells the caller to wait for that result.
        activity.requestPermissions(new String[]{GET_INSTALLED_APPS}, 0x46D);
        return false;
    }

    public static boolean isIgnoreBattery(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // True once this package is exempt from battery optimisation; requestIgnoreBattery asks
        // the user for that exemption.
        return pm.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /** Asks the user to let the app run without battery optimisation; answers whether the request opened. */
    public static boolean requestIgnoreBattery(Activity activity) {
        // The package: URI names this app in the system dialog. Answers false when no activity
        // handles the action.
        return start(activity, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * Opens the phone maker's auto-start screen; without one, the app's settings when noWayToSetting
     * is set. Answers whether a screen opened.
     */
    public static boolean openBootManager(Activity activity, Boolean noWayToSetting) {
        // Vendors are tried in table order, and the first screen that launches wins. On other
        // brands each start fails, is caught and gives false.
        for (String[] manager : BOOT_MANAGERS) {
            if (start(activity, new Intent().setComponent(new ComponentName(manager[0], manager[1])))) {
                return true;
            }
        }
        // Boolean.TRUE.equals treats a null flag as false, so the app-details fallback opens only
        // when the caller passes true.
        return Boolean.TRUE.equals(noWayToSetting) && start(activity, new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void openMarket(Activity activity) {
        // Whether a store app accepted the market link is not reported to the caller.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Any launch failure, such as a missing activity or a component the app may not start, is
     * caught and becomes false.
     */
    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** An exception's message, or its name when it has none. */
    public static String getErrorMessage(Exception e) {
        // toString gives the class name, plus the message when there is one, so a null message
        // still yields readable text.
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }
}
