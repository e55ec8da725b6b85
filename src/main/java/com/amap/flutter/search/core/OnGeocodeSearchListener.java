/*
 * Lets a subclass handle only forward geocoding. onGeocodeSearched stays abstract, and
 * reverse-geocoding results go to an empty method and are ignored.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 地理编码监听封装
 */
public abstract class OnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {

    @Override
    public abstract void onGeocodeSearched(GeocodeResult geocodeResult, int errorCode);

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int errorCode) {
    }
}
