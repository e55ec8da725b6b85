/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location; no registry serves the SDK).
 * It answers from Android's LocationManager: the last known fix at once, then each new fix, with the
 * address from android.location.Geocoder, in the device's WGS84 coordinates.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static boolean privacyAgreed;

    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener fixes = this::report;

    /** The SDK works only after the user agreed to the privacy policy. */
    public static void setAgreePrivacy(boolean agreed) {
        privacyAgreed = agreed;
    }

    public LocationClient(Context context) throws Exception {
        if (!privacyAgreed) {
            throw new Exception("privacy policy not agreed");
        }
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (started) return;
        started = true;
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            // Any scan span under 1000 ms, 0 included, still gives an update about every second in
            // this stub, while the Baidu SDK locates only once for such a span.
            manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, fixes, Looper.getMainLooper());
        }
        if (last != null) report(last);
    }

    public void stop() {
        started = false;
        manager.removeUpdates(fixes);
    }

    /** Looks up the address off the main thread, then tells the listeners on it. */
    private void report(Location fix) {
        new Thread(() -> {
            BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
            location.radius = fix.getAccuracy();
            if (option.needAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) location.setAddress(found.get(0));
                } catch (Exception ignored) {
                    // no address for this fix
                }
            }
            main.post(() -> {
                if (!started) return;
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
            });
        }).start();
    }
}
