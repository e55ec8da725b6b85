package app.navigator;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telrevex.cloud.App;
import androidx.core.content.PermissionChecker;

/**
 * 地理位置数据请求器，基于android的Location机制获取安卓设备的位置数据信息
 */
public class LocationRequester {

    /**
     * All fields are public and mutable; startLocating and stopLocating replace or null them on
     * every run.
     */
    public final Context context;
    public final LocationManager locationManager;
    public final LocationCallback callback;
    public Handler handler;
    public Runnable timeoutTask;
    public Runnable retryTask;
    public LocationListener gpsListener;
    public LocationListener networkListener;
    public LocationListener passiveListener;

    public LocationRequester(Context context, LocationCallback callback){
        this.context = context;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each run starts from a clean state: stopLocating first removes old listeners and pending
     * tasks, so repeated calls, including the 12-second retry, never stack listeners.
     */
    public void startLocating() {

        stopLocating();

        // Timeout and retry tasks are posted to the main looper, so they run on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // If no location permission is granted, the callback gets null at once and nothing is
        // registered or scheduled.
        if(PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&  PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0 &&
            PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0){

            FileUtils.log("LocationManager location permission is denied,need request permission \"android.permission.ACCESS_FINE_LOCATION\" or \"android.permission.ACCESS_COARSE_LOCATION\"");

            callback.onLocationResult(null);

            return;
        }

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Every enabled provider gets its own listener. Each asks for updates at most every 3000
        // ms or after 10 m of movement, and the first fix from any of them is delivered.
        if (isGPSEnabled) {
            gpsListener = createListener();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, gpsListener);
        }
        if (isNetworkEnabled) {
            networkListener = createListener();
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, networkListener);
        }
        if (isPassiveEnabled) {
            passiveListener = createListener();
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3000, 10, passiveListener);
        }
        // With no provider enabled there is nothing to wait for, so the cached result is delivered
        // immediately. Otherwise a fix must arrive within 60 s, or the timeout falls back to the
        // cached location.
        if(!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled){
            FileUtils.log("LocationManager location provider is disabled for gps\u3001network\u3001passive");
            //如果gps、network等功能都被禁用，需要使用getLastKnownLocation筛选定位值最近的一个，且已经启用
            useLastKnownLocation();
        }else {
            scheduleTimeout();
        }
    }

    public void stopLocating() {

        // Pending tasks are removed before handler is cleared; afterwards scheduleTimeout and
        // scheduleRetry only log and return until startLocating creates a new handler.
        if(retryTask != null && handler != null)
            handler.removeCallbacks(retryTask);
        retryTask = null;

        if (timeoutTask != null && handler != null)
            handler.removeCallbacks(timeoutTask);
        timeoutTask = null;

        if (gpsListener != null)
            locationManager.removeUpdates(gpsListener);
        if (networkListener != null)
            locationManager.removeUpdates(networkListener);
        if (passiveListener != null)
            locationManager.removeUpdates(passiveListener);

        gpsListener = null;
        networkListener = null;
        passiveListener = null;
        handler = null;
    }

    /**
     * Only onLocationChanged matters. Provider status changes are ignored because the enabled
     * providers are read again on every start.
     */
    public final LocationListener createListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliverLocation(location);
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
    }

    /**
     * Replaces any earlier timeout, so at most one is pending. After 60000 ms without a fix, the
     * last known location is delivered instead.
     */
    public final void scheduleTimeout() {
        if (handler == null) {
            FileUtils.log("localNative.setTimeOut handler is null");
            return;
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = () -> useLastKnownLocation();
        handler.postDelayed(timeoutTask, 60000);
    }

    /**
     * Replaces any earlier retry, so at most one is pending. After 12000 ms locating restarts,
     * which makes delivery repeat roughly every 12 s until stopLocating is called.
     */
    public final void scheduleRetry() {
        if (handler == null) {
            FileUtils.log("localNative.retry handler is null");
            return;
        }
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryTask = () -> retryLocate();
        handler.postDelayed(retryTask, 12000);
    }

    private void retryLocate() {
        FileUtils.log("=====localNative retry start");
        startLocating();
    }

    /**
     * Picks the newest cached fix by getTime among the enabled providers. For example, gps at 1000
     * and network at 2000 yields network; on equal times the later provider checked wins. If every
     * cache is empty, null is delivered.
     */
    public final void useLastKnownLocation() {

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ;
        boolean passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // A missing permission yields null here, which also covers the timeout path, since
        // permission can be revoked while waiting.
        if(PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&  PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0 &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&  PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0){

            callback.onLocationResult(null);

            return;
        }

        Location last1 = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location last2 = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        Location last3 = passiveEnabled ? locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;

        Location lastKnown = null;
        if(last1 != null && last2 != null) lastKnown =  last1.getTime() > last2.getTime() ? last1 : last2;else
        if(last1 != null) lastKnown = last1;else
        if(last2 != null) lastKnown = last2;
        if(lastKnown != null && last3 != null) lastKnown = lastKnown.getTime() > last3.getTime() ? lastKnown : last3;else
        if(lastKnown == null) lastKnown = last3;

        deliverLocation(lastKnown);
    }

    /**
     * Every delivery, including null, cancels the pending timeout and arms the next retry. A live
     * fix therefore stops the 60 s fallback from also firing.
     */
    public final void deliverLocation(Location location) {
        if (timeoutTask != null && handler != null)
            handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        scheduleRetry();
        if (location == null) {
            callback.onLocationResult(null);
            return;
        }
        callback.onLocationResult(location);
    }

    public interface LocationCallback {
        void onLocationResult(Location location);
    }

    /**
     * Holder idiom: the service is created on first use through class initialisation, which the
     * JVM performs only once.
     */
    public static class LocatorHolder {
        public static final LocationService INSTANCE = new LocationService();

        public static LocationService getInstance() {
            return INSTANCE;
        }
    }

    public static class LocationService {

        public final LocationRequester locator;

        public LocationService() {

            // The requester's callback forwards to whatever callback is current, so start can swap
            // receivers without rebuilding the requester.
            locator = new LocationRequester(App.getContext(), location -> {
                onLocation(location);
            });
        }

        public static LocationService getInstance() {
            return LocatorHolder.getInstance();
        }

        public LocationCallback callback;

        private void onLocation(Location location) {
            if (callback != null)
                callback.onLocationResult(location);
        }

        /**
         * The callback is replaced before locating starts, so results from the new run go only to
         * the newest caller.
         */
        public void start(LocationCallback callback) {
            this.callback = callback;
            locator.startLocating();
        }

        public void stop() {
            locator.stopLocating();
        }
    }
}
