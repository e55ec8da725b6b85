/*
 * Truck size and measures passed to a truck route query; size defaults to 2 and every measure
 * stays 0 until set.
 */
package com.amap.flutter.search.core;

/**
 * The truck of a truck route search, read from Dart's truckInfoJson; the fields are named as the
 * search SDK's TruckRouteQuery names them.
 */
public class TruckInfo {
    public int truckSize = 2;
    public float truckHeight;
    public float truckWidth;
    public float truckLoad;
    public float truckWeight;
    public float truckAxis;
}
