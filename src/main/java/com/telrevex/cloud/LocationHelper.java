/*
 * Wraps the Baidu location client. start checks the location permission, then builds a client that
 * asks for a fix with an address every 5 seconds. Each fix is kept in location and passed to the
 * callback. A start refused for lack of permission keeps its callback, so onActivityResult can try
 * again after the user may have granted it. Every start first stops any running client, so one
 * helper runs at most one client. The coordinate system comes from the static mapType, which all
 * helpers share and which is read at start.
 */
package com.telrevex.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The device's location through the Baidu location SDK. {@link #start} reports each fix to its callback;
 * {@link #getLocation()} answers the latest one, or an empty location before the first.
 */
public class LocationHelper {
    public interface Callback {
        /**
         * Called once for every fix while the client runs.
         */
        void onLocation(LocationInfo info);
    }

    /** One fix: coordinates and address. */
    public static class LocationInfo {
        private double latitude;
        private double longitude;
        /**
         * Both fields start as "", and the BDLocation constructor maps a null or empty value to
         * "", so getAddress and getArea never return null.
         */
        private String address = "";
        private String city = "";
        private float accuracy;

        /**
         * An empty fix: coordinates and accuracy 0, address and city "".
         */
        LocationInfo() {
        }

        LocationInfo(BDLocation location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = TextUtils.isEmpty(location.getAddrStr()) ? "" : location.getAddrStr();
            city = TextUtils.isEmpty(location.getCity()) ? "" : location.getCity();
            accuracy = location.getRadius();
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }

        /** How far off the fix may be, in metres. */
        public float getAccuracy() {
            return accuracy;
        }

        /** The city, such as "杭州市"; "" when unknown. */
        public String getArea() {
            return city;
        }
    }

    /** 1: coordinates as GPS gives them; else Baidu's. */
    private static int mapType;

    /**
     * Non-null only between a successful start and stop.
     */
    private LocationClient client;
    /**
     * Starts as an empty fix, so getLocation never returns null.
     */
    private LocationInfo location = new LocationInfo();
    /** The callback of a start refused for want of the permission, tried again by onActivityResult. */
    private Callback refused;

    /** Call once the user agreed to the privacy policy; locating then runs in the application of each screen. */
    public static void init(Application application) {
    }

    public static void setMapType(int type) {
        // Affects only later starts; a client already running keeps its coordinate type.
        mapType = type;
    }

    /**
     * Starts locating; answers 0 when started, else 1 without the location permission or 2 when the SDK
     * refuses (privacy policy not agreed).
     */
    public int start(Activity activity, Callback callback) {
        // Stopping first makes a second start replace the client rather than add one. Clearing
        // refused drops any earlier pending retry.
        stop();
        refused = null;
        // Either fine or coarse permission is enough; the start is put off only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            refused = callback;
            return 1;
        }
        try {
            // Any exception while building the client answers 2 and leaves client null, so a later
            // stop has nothing to do.
            client = new LocationClient(activity.getApplicationContext());
        } catch (Exception e) {
            return 2;
        }
        LocationClientOption option = new LocationClientOption();
        // mapType 1 gives "wgs84"; any other value, including the default 0, gives "bd09ll".
        option.setCoorType(mapType == 1 ? "wgs84" : "bd09ll");
        option.setIsNeedAddress(true);
        // A fix is requested every 5000 ms until stop.
        option.setScanSpan(5000);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // location is replaced before the callback runs, so getLocation inside the
                // callback already returns this fix.
                location = new LocationInfo(bdLocation);
                if (callback != null) {
                    callback.onLocation(location);
                }
            }
        });
        client.start();
        return 0;
    }

    public void stop() {
        // Does nothing when no client is running, which lets start call it every time.
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    /** Back from another screen, where the user may have allowed locating: a refused start is tried again. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored: any return retries a refused start, which
        // stores refused again if permission is still missing.
        if (refused != null) start(activity, refused);
    }

    public LocationInfo getLocation() {
        return location;
    }
}
