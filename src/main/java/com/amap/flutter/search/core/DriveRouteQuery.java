/*
 * Holds the endpoints, waypoints and strategy of a route and turns them into the SDK's driving
 * query or truck query. Both build methods share the same three fields.
 */
package com.amap.flutter.search.core;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;

import java.util.List;

/**
 * A route through points: from the first to the last, passing the ones between; mode is the SDK's
 * driving strategy (0 when absent).
 */
public class DriveRouteQuery {
    private final RouteSearch.FromAndTo fromAndTo;
    private final List<LatLonPoint> passedBy;
    private final int mode;

    /**
     * points needs at least two entries. The first and last become from and to, and subList(1,
     * size - 1) keeps the rest as waypoints. For example, four points give two waypoints and two
     * points give none, while a single point makes subList(1, 0) throw.
     */
    public DriveRouteQuery(List<LatLonPoint> points, Integer mode) {
        this.fromAndTo = new RouteSearch.FromAndTo(points.get(0), points.get(points.size() - 1));
        // passedBy is a view on the caller's list, so later changes to that list show up in
        // queries built afterwards.
        this.passedBy = points.subList(1, points.size() - 1);
        this.mode = mode == null ? 0 : mode;
    }

    public RouteSearch.DriveRouteQuery build() {
        return new RouteSearch.DriveRouteQuery(fromAndTo, mode, passedBy, null, "");
    }

    public RouteSearch.TruckRouteQuery build(TruckInfo truckInfo) {
        // A null truckInfo falls back to a default TruckInfo: size 2 and every measure 0.
        TruckInfo truck = truckInfo == null ? new TruckInfo() : truckInfo;
        RouteSearch.TruckRouteQuery query = new RouteSearch.TruckRouteQuery(fromAndTo, mode, passedBy, truck.truckSize);
        query.setTruckHeight(truck.truckHeight);
        query.setTruckWidth(truck.truckWidth);
        query.setTruckLoad(truck.truckLoad);
        query.setTruckWeight(truck.truckWeight);
        query.setTruckAxis(truck.truckAxis);
        return query;
    }
}
