/*
 * Listener for POI list results: subclasses must implement onPoiSearched, and single-item results
 * reaching onPoiItemSearched are ignored.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * POI 关键字/周边查询监听封装
 */
public abstract class PoiQueryListener implements PoiSearch.OnPoiSearchListener {
    @Override
    public abstract void onPoiSearched(PoiResult poiResult, int errorCode);

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
    }
}
