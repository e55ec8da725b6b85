/*
 * Callback for list-shaped results from inputTips: the result code plus one map per tip.
 */
package com.amap.flutter.search;

import java.util.List;
import java.util.Map;

public interface SearchListBack {
    void back(int rCode, List<Map<String, Object>> map);
}
