// Stand-in for com.baidu.mapapi.map.MapStatus (Baidu map SDK, not served): the map's centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    /**
     * This stub holds only the centre, while the SDK's status also carries zoom, rotation and
     * overlook.
     */
    public final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }

    public static class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target);
        }
    }
}
