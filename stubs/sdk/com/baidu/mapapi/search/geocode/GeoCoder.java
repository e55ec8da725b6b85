// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu map SDK, not served): reverse geocodes
// through Android's Geocoder on a worker thread and answers the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        new Thread(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult(null, null, null);
            try {
                List<Address> found = new Geocoder(application(), Locale.CHINA)
                        .getFromLocation(option.location.latitude, option.location.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    // The semantic description here is the Android address's feature name, not the
                    // SDK's description of the place by nearby landmarks.
                    result = new ReverseGeoCodeResult(option.location, a.getAddressLine(0), a.getFeatureName());
                }
            } catch (Exception ignored) {
                // no address: the result's location stays null
            }
            ReverseGeoCodeResult answer = result;
            main.post(() -> {
                if (listener != null) listener.onGetReverseGeoCodeResult(answer);
            });
        }).start();
        return true;
    }

    /** The running application, as the SDK finds it without being handed a context. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    public void destroy() {
        listener = null;
    }
}
