// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult (Baidu map SDK, not served): a forward geocode's answer.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
