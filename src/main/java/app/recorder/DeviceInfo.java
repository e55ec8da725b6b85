/*
 * Reads device identifiers and telephony details, returning a fixed fallback value instead of
 * throwing when a read fails.
 */
package app.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvatro.log.Logger;

public class DeviceInfo {
    public TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        // Returns a fixed placeholder and reads nothing from the device.
        return "no-imei";
    }

    /**
     * Build.getSerial needs API 26 and can throw without the phone-state permission; any exception
     * is logged and gives no-serial.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceSerial() {
        String serial;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            Logger.debug("", e.getMessage());
            serial = "no-serial";
        }
        return serial;
    }

    @SuppressLint("MissingPermission")
    public int getNetworkType() {
        int networkType;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            Log.d("", e.getMessage());
            networkType = -1;
        }
        return networkType;
    }

    public String getSimOperator() {
        try {
            return telephonyManager.getSimOperator();
        } catch (Exception e) {
            Log.d("", e.getMessage());
            return "";
        }

    }
}
