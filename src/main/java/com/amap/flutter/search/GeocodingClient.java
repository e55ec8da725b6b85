/*
 * Runs forward and reverse geocoding through the AMap search SDK and turns each answer into plain
 * maps and lists for the caller's SearchBack. Each request builds its own GeocodeSearch, attaches
 * a listener made for that request only, and fires an asynchronous query. The listener copies the
 * SDK result into string-keyed maps and nests coordinates through location(). The only shared
 * state is the Context given at construction. If building the search or sending the query throws,
 * the catch answers at once with the SDK's error code and an empty map.
 */
package com.amap.flutter.search;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.flutter.search.core.OnGeocodeSearchListener;
import com.amap.flutter.search.core.OnReGeocodeSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address to coordinates and back through the AMap search SDK; every request answers its SearchBack,
 * with an empty map when the search fails.
 */
public class GeocodingClient {
    /**
     * Every GeocodeSearch is built from this Context; it is kept for the client's whole lifetime.
     */
    private final Context context;

    public GeocodingClient(Context context) {
        this.context = context;
    }

    /**
     * Looks up coordinates for an address, optionally narrowed to a city name or adcode. The back
     * call gets rCode and a map holding count and a geocodes list, with one entry per candidate
     * address.
     */
    public void geocoding(String address, String cityOrAdcode, SearchBack searchBack) {
        try {
            // A new search is made for each call, so two concurrent requests never replace each
            // other's listener on a shared instance.
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                    Map<String, Object> map = new HashMap<>();
                    List<Map<String, Object>> geocodes = new ArrayList<>();
                    // A null result or null list still yields count 0 and an empty geocodes list,
                    // so the listener's map has the same keys whatever the result. For example,
                    // three candidates give count 3.
                    if (result != null && result.getGeocodeAddressList() != null) {
                        for (GeocodeAddress address : result.getGeocodeAddressList()) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("formatAddress", address.getFormatAddress());
                            item.put("province", address.getProvince());
                            item.put("city", address.getCity());
                            item.put("district", address.getDistrict());
                            item.put("adcode", address.getAdcode());
                            item.put("level", address.getLevel());
                            // A missing point becomes an empty location map, never null.
                            item.put("location", location(address.getLatLonPoint()));
                            geocodes.add(item);
                        }
                    }
                    map.put("count", geocodes.size());
                    map.put("geocodes", geocodes);
                    // rCode is passed through unchanged, and the map is filled from whatever
                    // result arrived, so callers judge success by the code.
                    searchBack.back(rCode, map);
                }
            });
            search.getFromLocationNameAsyn(new GeocodeQuery(address, cityOrAdcode));
        } catch (AMapException e) {
            // On this path the map has neither count nor geocodes, unlike the listener's answer,
            // so callers must check the code before reading keys.
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }
    }

    /**
     * Finds the address at a point, searching within radius as the SDK takes it. The back map
     * holds flat address fields, or stays empty when no address came back.
     */
    public void reGeocoding(LatLonPoint point, int radius, SearchBack searchBack) {
        try {
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new OnReGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    Map<String, Object> map = new HashMap<>();
                    RegeocodeAddress address = result == null ? null : result.getRegeocodeAddress();
                    if (address != null) {
                        map.put("formatAddress", address.getFormatAddress());
                        map.put("province", address.getProvince());
                        map.put("city", address.getCity());
                        map.put("citycode", address.getCityCode());
                        map.put("district", address.getDistrict());
                        map.put("adcode", address.getAdCode());
                        map.put("township", address.getTownship());
                        // location echoes the queried point, not a point read from the result.
                        map.put("location", location(point));
                    }
                    searchBack.back(rCode, map);
                }
            });
            // GeocodeSearch.AMAP tells the SDK which coordinate system point is given in.
            search.getFromLocationAsyn(new RegeocodeQuery(point, radius, GeocodeSearch.AMAP));
        } catch (AMapException e) {
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }
    }

    /**
     * Turns a point into a latitude/longitude map; a null point gives an empty map, so both
     * searches always put a map under location.
     */
    private static Map<String, Object> location(LatLonPoint point) {
        Map<String, Object> latLng = new HashMap<>();
        if (point != null) {
            latLng.put("latitude", point.getLatitude());
            latLng.put("longitude", point.getLongitude());
        }
        return latLng;
    }
}
