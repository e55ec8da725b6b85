/*
 * Adapts the SDK route listener so that subclasses handle only driving results.
 * onDriveRouteSearched is redeclared abstract, which forces each subclass to implement it, while
 * the bus, walk and ride callbacks are empty and their results are dropped.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

/**
 * 驾车路径规划监听封装
 */
public abstract class DriveRouteSearchListener implements RouteSearch.OnRouteSearchListener {

    @Override
    public abstract void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode);

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
    }
}
