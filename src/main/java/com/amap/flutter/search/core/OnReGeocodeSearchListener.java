/*
 * Lets a subclass handle only reverse geocoding. onRegeocodeSearched stays abstract, and forward
 * geocode results go to an empty method and are ignored.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 反地理编码监听封装
 */
public abstract class OnReGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int errorCode) {
    }

    @Override
    public abstract void onRegeocodeSearched(RegeocodeResult regeocodeResult, int errorCode);
}
