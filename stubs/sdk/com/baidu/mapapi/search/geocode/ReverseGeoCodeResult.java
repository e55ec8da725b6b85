// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (Baidu map SDK, not served): the
// address found for a location (location null when none was found).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    private final LatLng location;
    private final String address;
    private final String description;

    ReverseGeoCodeResult(LatLng location, String address, String description) {
        this.location = location;
        this.address = address;
        this.description = description;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return description;
    }
}
