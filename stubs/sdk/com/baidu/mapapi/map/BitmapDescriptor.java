// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK, not served): the image of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
