/*
 * Connects the Flutter method channel "amap_flutter_search" to the Amap search SDK on Android.
 * onAttachedToEngine registers this object as the channel handler. onAttachedToActivity stores the
 * Activity, which later builds the search and geocoding clients on first use and is passed to the
 * privacy settings calls. Each incoming call reads its arguments, fills defaults for missing ones,
 * parses JSON point arrays into LatLonPoint values, and then either replies at once or hands a
 * callback to a client. Query replies are JSON strings of a map with "code" and "data" keys,
 * settings calls reply "SUCCESS", and unknown methods get notImplemented.
 */
package com.amap.flutter.search;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.flutter.search.core.TruckInfo;
import com.amap.flutter.search.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Amap搜索插件
 **/
public class SearchPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Set on attach and reattach. The clients are built from whatever this holds at their first
     * use, so the activity should be attached before the first search arrives.
     */
    private Activity activity;
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine only clears its handler.
     */
    private MethodChannel channel;
    /**
     * Built lazily by getAmapSearchClient and reused afterwards. Because the field is public,
     * other code can also read or replace it.
     */
    public AmapSearchClient amapSearchClient;
    public GeocodingClient geocodingClient;

    /**
     * Turns a list of [latitude, longitude] pairs into SDK points. Entries whose length is not
     * exactly 2 are dropped silently, so [[30.1,120.2],[1.0]] yields one point. A null list yields
     * an empty list.
     */
    private List<LatLonPoint> coverPoint(List<Double[]> markList){
        List<LatLonPoint> resultList = new ArrayList<>();
        if (markList == null) {
            return resultList;
        }
        for(int i = 0; i < markList.size(); i++){
            Double[] point = markList.get(i);
            if(point.length == 2){
                LatLonPoint latLonPoint =
                        new LatLonPoint(
                                toDouble(point[0]),
                                toDouble(point[1])
                        );
                resultList.add(latLonPoint);
            }
        }
        return resultList;
    }

    /**
     * Parses the value's string form, so any numeric type works. Unparseable input returns 0
     * instead of throwing, including null, whose string form is "null". A bad coordinate therefore
     * becomes 0.
     */
    private double toDouble(Object num){
        try {
            return Double.parseDouble(String.valueOf(num));
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Builds the envelope that every query reply uses. Callers serialize it with GsonUtil, so Dart
     * receives a string such as {"code":...,"data":{...}}.
     */
    private Map<String, Object> toResult(int code, Object data){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("code", code);
        result.put("data", data);
        return result;
    }

    /**
     * The first call fixes the client to the activity stored at that moment. Later calls return
     * the same instance, even after a reattachment has stored a different activity.
     */
    public AmapSearchClient getAmapSearchClient(){
        if(amapSearchClient == null){
            amapSearchClient = new AmapSearchClient(this.activity);
        }
        return amapSearchClient;
    }

    /**
     * Same lazy, build-once rule as getAmapSearchClient, but for the geocoding client.
     */
    public GeocodingClient getGeocodingClient(){
        if(geocodingClient == null){
            geocodingClient = new GeocodingClient(this.activity);
        }
        return geocodingClient;
    }

    /**
     * Only the activity is captured here; the channel is set up earlier, when the plugin attaches
     * to the engine.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The Dart side must use this channel name for its calls to reach onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "amap_flutter_search");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final Result result) {
        // Every case ends in exactly one result call: either directly, or later from the client
        // callback, which keeps the Dart future pending until the search finishes.
        switch (call.method) {
            case "initKey": {
                String apiKey = call.argument("apiKey");
                // ServiceSettings holds the key process-wide, so it applies to every later search
                // from either client. The key is passed on as received, without a check.
                ServiceSettings.getInstance().setApiKey(apiKey);
                result.success("SUCCESS");
                break;
            }
            case "updatePrivacyShow": {
                Boolean hasShow = call.argument("hasShow");
                Boolean hasContains = call.argument("hasContains");
                // Missing flags default to false, the same as "not shown" or "not contained".
                if(hasShow == null){
                    hasShow = false;
                }
                if(hasContains == null){
                    hasContains = false;
                }
                // The stored activity is the context given to the SDK, so this needs the plugin to
                // be attached to an activity.
                ServiceSettings.updatePrivacyShow(this.activity, hasShow, hasContains);
                result.success("SUCCESS");
                break;
            }
            case "updatePrivacyAgree": {
                Boolean hasAgree = call.argument("hasAgree");
                if(hasAgree == null){
                    hasAgree = false;
                }
                ServiceSettings.updatePrivacyAgree(this.activity, hasAgree);
                result.success("SUCCESS");
                break;
            }
            case "keywordsSearch": {
                String keyWord = call.argument("keyWord");
                String cityCode = call.argument("cityCode");
                // Defaults when an argument is absent: page 0, limit 10, scope 1000. The scope is
                // passed on whether or not a point is given.
                Integer page = call.argument("page");
                if(page == null){
                    page = 0;
                }
                Integer limit = call.argument("limit");
                if(limit == null){
                    limit = 10;
                }
                String pointStr = call.argument("pointJson");
                Integer scope = call.argument("scope");
                if(scope == null){
                    scope = 1000;
                }
                LatLonPoint point = null;
                // pointJson is a JSON array such as "[39.9, 116.4]", read as latitude then
                // longitude. Any other length leaves point null. Unlike reGeocoding, the search
                // still runs without a point.
                if(pointStr != null){
                    Double[] pointGoogle =  GsonUtil.fromJson(
                            pointStr, new TypeToken<Double[]>(){});
                    if(pointGoogle.length == 2){
                        point = new LatLonPoint(
                                this.toDouble(pointGoogle[0]),
                                this.toDouble(pointGoogle[1])
                        );
                    }
                }
                this.getAmapSearchClient().keywordsSearch(keyWord, cityCode, point, scope,
                        page, limit, new SearchBack() {
                    @Override
                    public void back(int code, Map<String, Object> data) {
                        result.success(GsonUtil.toJson(toResult(code, data)));
                    }
                });
                break;
            }
            case "inputTips": {
                String newText = call.argument("newText");
                String city = call.argument("city");
                Boolean cityLimit = call.argument("cityLimit");
                // cityLimit defaults to true when Dart omits it.
                if(cityLimit == null){
                    cityLimit = true;
                }
                this.getAmapSearchClient().inputTips(newText, city, cityLimit, new SearchListBack() {
                    @Override
                    public void back(int code, List<Map<String, Object>> data) {
                        result.success(GsonUtil.toJson(toResult(code, data)));
                    }
                });
                break;
            }
            case "geocoding": {
                // Neither argument is checked here; both go to the geocoding client even if they
                // are null.
                String address = call.argument("address");
                String cityOrAdcode = call.argument("cityOrAdcode");
                this.getGeocodingClient().geocoding(address, cityOrAdcode, new SearchBack() {
                    @Override
                    public void back(int code, Map<String, Object> data) {
                        result.success(GsonUtil.toJson(toResult(code, data)));
                    }
                });
                break;
            }
            case "reGeocoding": {
                String pointStr = call.argument("pointJson");
                Integer scope = call.argument("scope");
                if(scope == null){
                    // The default scope here is 300, unlike the 1000 used for keyword search.
                    scope = 300;
                }
                LatLonPoint point = null;
                if(pointStr != null){
                    Double[] pointGoogle =  GsonUtil.fromJson(
                            pointStr, new TypeToken<Double[]>(){});
                    if(pointGoogle.length == 2){
                        point = new LatLonPoint(
                                this.toDouble(pointGoogle[0]),
                                this.toDouble(pointGoogle[1])
                        );
                    }
                }
                // Without a valid point the reply is the SDK's invalid-parameter code.
                if(point == null){
                    result.success(GsonUtil.toJson(toResult(AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER, null)));
                } else {
                    this.getGeocodingClient().reGeocoding(point, scope, new SearchBack() {
                        @Override
                        public void back(int code, Map<String, Object> data) {
                            result.success(GsonUtil.toJson(toResult(code, data)));
                        }
                    });
                }
                break;
            }
            case "getPOIById": {
                // The id is passed on unchecked; only the client's callback code tells Dart
                // whether the lookup worked.
                String id = call.argument("id");
                this.getAmapSearchClient().getPOIById(id, new SearchBack() {
                    @Override
                    public void back(int code, Map<String, Object> data) {
                        result.success(GsonUtil.toJson(toResult(code, data)));
                    }
                });
                break;
            }
            case "routeSearch": {
                String wayPointsJson = call.argument("wayPointsJson");
                Integer drivingMode = call.argument("drivingMode");
                // drivingMode has no default and is passed on as received, possibly null, while
                // simpyJson defaults to true below.
                Boolean simpyJson = call.argument("simpyJson");
                List<LatLonPoint> wayPoints = new ArrayList<>();
                // wayPoints starts empty, so missing JSON falls through to the fewer-than-two
                // check. "[[39.9,116.4],[31.2,121.5]]" gives two points and runs the search. One
                // pair, or pairs that coverPoint drops, gives the invalid-parameter reply.
                if(wayPointsJson != null){
                    wayPoints = this.coverPoint(
                            GsonUtil.fromJson(wayPointsJson, new TypeToken<List<Double[]>>(){}));
                }
                if(simpyJson == null){
                    simpyJson = true;
                }
                // A route needs at least two points; with fewer, the reply is the invalid-parameter
                // code.
                if(wayPoints.size() < 2) {
                    result.success(GsonUtil.toJson(toResult(AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER, null)));
                } else {
                    this.getAmapSearchClient().routeSearch(wayPoints, drivingMode, simpyJson, new SearchBack() {
                        @Override
                        public void back(int code, Map<String, Object> data) {
                            result.success(GsonUtil.toJson(toResult(code, data)));
                        }
                    });
                }
                break;
            }
            case "truckRouteSearch": {
                String wayPointsJson = call.argument("wayPointsJson");
                String truckInfoJson = call.argument("truckInfoJson");
                Integer drivingMode = call.argument("drivingMode");
                Boolean simpyJson = call.argument("simpyJson");
                // Unlike routeSearch this starts null, which is why the check below tests for null
                // before size.
                List<LatLonPoint> wayPoints = null;
                if(wayPointsJson != null){
                    wayPoints = this.coverPoint(
                            GsonUtil.fromJson(wayPointsJson, new TypeToken<List<Double[]>>(){}));
                }
                TruckInfo truckInfo = null;
                // Truck details are optional; without truckInfoJson the client receives a null
                // TruckInfo.
                if(truckInfoJson != null){
                    truckInfo = GsonUtil.fromJson(
                            truckInfoJson, new TypeToken<TruckInfo>(){});
                }
                if(simpyJson == null){
                    simpyJson = true;
                }
                // Same two-point minimum as routeSearch, with the same invalid-parameter reply.
                if(wayPoints == null || wayPoints.size() < 2) {
                    result.success(GsonUtil.toJson(toResult(AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER, null)));
                } else {
                    this.getAmapSearchClient().truckRouteSearch(wayPoints, drivingMode,
                            truckInfo, simpyJson, new SearchBack() {
                                @Override
                                public void back(int code, Map<String, Object> data) {
                                    result.success(GsonUtil.toJson(toResult(code, data)));
                                }
                            });
                }
                break;
            }
            default: {
                // Any method name not matched above tells Dart that the call is not handled by
                // this plugin.
                result.notImplemented();
                break;
            }
        }
    }

    /**
     * Leaves the stored activity and any built clients as they are.
     */
    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Stores the recreated activity after a configuration change. Clients that were already
        // built keep the activity they were created with.
        this.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only removes the handler, so calls that arrive on this channel afterwards no longer
        // reach onMethodCall.
        channel.setMethodCallHandler(null);
    }
}
