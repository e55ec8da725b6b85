/*
 * Callback for map-shaped search results: the result code plus a map, which is empty when no
 * result came back.
 */
package com.amap.flutter.search;

import java.util.Map;

public interface SearchBack {
    void back(int rCode, Map<String, Object> map);
}
