// Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu map SDK, not served): the map's type, centre and
// markers, which its MapView draws.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus status = new MapStatus(null);
    private int mapType = MAP_TYPE_NORMAL;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(OverlayOptions options) {
        // This stub keeps and draws only markers and returns nothing, while the SDK draws every
        // overlay type and returns the Overlay it added.
        if (options instanceof MarkerOptions) markers.add((MarkerOptions) options);
        view.invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
