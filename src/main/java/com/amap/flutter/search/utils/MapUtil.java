/*
 * Creates a new HashMap, passes it to the Put callback to fill, then returns the filled map.
 */
package com.amap.flutter.search.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {
    public interface Put {
        void put(Map<String, Object> map);
    }
    public static Map<String, Object> generate(Put put) {
        Map<String, Object> map = new HashMap<>();
        put.put(map);
        return map;
    }
}
