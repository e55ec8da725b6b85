/*
 * Formats coordinate lists as text.
 */
package com.amap.flutter.search.utils;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class LatLngUtil {
    /** A polyline as AMap writes one: "lng,lat;lng,lat;…"; "" for none. */
    public static String objListJoin(List<LatLonPoint> points) {
        StringBuilder sb = new StringBuilder();
        // A null list is treated as empty. The separator is written only once something precedes
        // it, so two points give "lng1,lat1;lng2,lat2" with no trailing ";".
        for (LatLonPoint point : points == null ? java.util.Collections.<LatLonPoint>emptyList() : points) {
            sb.append(sb.length() == 0 ? "" : ";").append(point.getLongitude()).append(',').append(point.getLatitude());
        }
        return sb.toString();
    }
}
