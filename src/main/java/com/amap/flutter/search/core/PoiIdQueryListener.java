/*
 * Listener for single-POI results: subclasses must implement onPoiItemSearched, and list search
 * results reaching onPoiSearched are ignored.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * POI 通过id查询监听封装
 */
public abstract class PoiIdQueryListener implements PoiSearch.OnPoiSearchListener {

    @Override
    public abstract void onPoiItemSearched(PoiItem poiItem, int errorCode);

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {
    }
}
