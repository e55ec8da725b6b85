// Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu map SDK, not served): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
