/*
 * Wraps the AMap search SDK so its results can be handed on as plain maps and lists. Each search
 * method sets a listener on an SDK search object and starts an asynchronous request; the listener
 * turns the SDK result objects into nested HashMaps and ArrayLists of strings and numbers and
 * passes them, with the result code, to a SearchBack or SearchListBack. getPOIById and the two
 * route searches share lazily built PoiSearch and RouteSearch objects kept in fields, so each call
 * sets its own listener on that shared object just before starting its request. keywordsSearch and
 * inputTips build fresh SDK objects for every call instead. An exception while building or
 * starting a request is answered at once through the same callback, with an error code and an
 * empty map or list.
 */
package com.amap.flutter.search;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.District;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearchCity;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.TruckPath;
import com.amap.api.services.route.TruckRouteRestult;
import com.amap.api.services.route.TruckStep;
import com.amap.flutter.search.core.DriveRouteQuery;
import com.amap.flutter.search.core.DriveRouteSearchListener;
import com.amap.flutter.search.core.PoiIdQueryListener;
import com.amap.flutter.search.core.PoiQueryListener;
import com.amap.flutter.search.core.TruckInfo;
import com.amap.flutter.search.utils.LatLngUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Android context every SDK object is built from, and the two shared search objects that
 * getPoiSearch and getRouteSearch build on first use.
 */
public class AmapSearchClient {

    private final Context context;
    /**
     * Built by getPoiSearch only while null. Being public, it can also be set from outside, and
     * getPoiSearch then returns whatever it holds.
     */
    public PoiSearch poiSearch;
    /**
     * Shared by routeSearch and truckRouteSearch. The first sets a drive listener on it and the
     * second a truck listener.
     */
    public RouteSearch routeSearch;

    public AmapSearchClient(Context context) {
        this.context = context;
    }

    /**
     * Looks up a single POI by id and reports it in the same shape keywordsSearch uses: count is
     * fixed at 1, and both suggestion lists are always empty. Unlike keywordsSearch, this result
     * has no "name" key. A failure answers with its error code and an empty map.
     */
    public void getPOIById(String poiId, SearchBack searchBack) {
        try {
            // The listener is set on the shared PoiSearch before searchPOIIdAsyn runs below, so
            // this call's searchBack is the one registered when the request starts.
            getPoiSearch().setOnPoiSearchListener(new PoiIdQueryListener() {
                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                    Map<String, Object> map = new HashMap<>();
                    // With no item, only the rCode is meaningful, and the caller gets a map with
                    // no count or pois keys.
                    if (poiItem == null) {
                        searchBack.back(rCode, map);
                        return;
                    }
                    ArrayList searchSuggestionKeywords = new ArrayList();
                    List pois = new ArrayList();
                    Map poi = new HashMap();
                    Map latLng = new HashMap();
                    // location is added only when the item has coordinates, so a POI without them
                    // has no location key at all rather than an empty map.
                    if (poiItem.getLatLonPoint() != null) {
                        latLng.put("latitude", poiItem.getLatLonPoint().getLatitude());
                        latLng.put("longitude", poiItem.getLatLonPoint().getLongitude());
                        poi.put("location", latLng);
                    }
                    poi.put("city", poiItem.getCityName());
                    poi.put("citycode", poiItem.getCityCode());
                    poi.put("district", poiItem.getAdName());
                    poi.put("provinceName", poiItem.getProvinceName());
                    poi.put("adcode", poiItem.getAdCode());
                    poi.put("address", poiItem.getSnippet());
                    poi.put("type", poiItem.getTypeDes());
                    poi.put("typeCode", poiItem.getTypeCode());
                    poi.put("uid", poiItem.getPoiId());
                    poi.put("tel", poiItem.getTel());
                    pois.add(poi);
                    ArrayList searchSuggestionCitys = new ArrayList();
                    map.put("searchSuggestionKeywords", searchSuggestionKeywords);
                    map.put("count", 1);
                    map.put("pois", pois);
                    map.put("searchSuggestionCitys", searchSuggestionCitys);
                    searchBack.back(rCode, map);
                }
            });
            getPoiSearch().searchPOIIdAsyn(poiId);
        } catch (AMapException e) {
            // getPoiSearch can throw while building the PoiSearch. The SDK error code is then
            // answered right away with an empty map.
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }
    }

    /**
     * Builds the shared PoiSearch on first use, with a null query. Within this class only
     * getPOIById uses it, and id lookups take their id per request. Later calls return the same
     * object, and the constructor's AMapException goes up to the caller.
     */
    public PoiSearch getPoiSearch() throws AMapException {
        if (poiSearch == null) {
            poiSearch = new PoiSearch(context, null);
        }
        return poiSearch;
    }

    /**
     * Same lazy pattern for the RouteSearch used by both route methods: it is built from context
     * on the first call and reused after that.
     */
    public RouteSearch getRouteSearch() throws AMapException {
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
        }
        return routeSearch;
    }

    /**
     * Requests input-tip suggestions. A null or blank keyword answers the invalid-parameter code
     * with an empty list.
     */
    public void inputTips(String keyword, String city, boolean cityLimit, SearchListBack searchBack) {
        try {
            if (keyword == null || keyword.trim().equals("")) {
                searchBack.back(AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER, new ArrayList<>());
                return;
            }
            // Without a city there is nothing to limit to, so limiting is switched off and a null
            // city is passed on. For example, city "  " with cityLimit true becomes a null city
            // with cityLimit false.
            if (city == null || city.trim().equals("")) {
                cityLimit = false;
                city = null;
            }
            InputtipsQuery inputtipsQuery = new InputtipsQuery(keyword, city);
            inputtipsQuery.setCityLimit(cityLimit);
            Inputtips inputTips = new Inputtips(context, inputtipsQuery);
            // A new Inputtips is made per call, so each request's listener and searchBack stay
            // paired even when calls overlap.
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int rCode) {
                    // A null list answers the rCode with an empty list.
                    if (list == null) {
                        searchBack.back(rCode, new ArrayList<>());
                        return;
                    }
                    List<Map<String, Object>> resList = new ArrayList<>();
                    for (Tip tip : list) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adcode", tip.getAdcode());
                        map.put("typecode", tip.getTypeCode());
                        map.put("district", tip.getDistrict());
                        map.put("address", tip.getAddress());
                        map.put("uid", tip.getPoiID());
                        Map latLng = new HashMap();
                        // As with POIs, location is set only when the tip has a point, so tips
                        // without coordinates lack the key.
                        if (tip.getPoint() != null) {
                            latLng.put("latitude", tip.getPoint().getLatitude());
                            latLng.put("longitude", tip.getPoint().getLongitude());
                            map.put("location", latLng);
                        }
                        map.put("name", tip.getName());
                        resList.add(map);
                    }
                    searchBack.back(rCode, resList);
                }

            });
            inputTips.requestInputtipsAsyn();
        } catch (Exception e) {
            searchBack.back(AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR, new ArrayList<>());
        }
    }


    /**
     * Searches POIs by keyword in one city. If locationLatLng is given, the search is also bounded
     * by a circle around that point of radius rangeMeters, in metres as SearchBound takes it. A
     * new PoiSearch is made for each call, so searches running at the same time keep their own
     * listeners.
     */
    public void keywordsSearch(String keyword, String city, LatLonPoint locationLatLng, int rangeMeters, int pageNum, int pageSize, SearchBack searchBack) {

        try {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
            // pageSize and pageNum go to the query exactly as given; no range check is done here.
            query.setPageSize(pageSize);
            query.setPageNum(pageNum);
            // This local PoiSearch shadows the shared field, so keywordsSearch never touches the
            // object getPOIById uses.
            PoiSearch poiSearch = new PoiSearch(context, query);
            if (locationLatLng != null) {
                poiSearch.setBound(new PoiSearch.SearchBound(locationLatLng, rangeMeters));
            }
            poiSearch.setOnPoiSearchListener(new PoiQueryListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    Map<String, Object> map = new HashMap<>();
                    // A null result answers the error rCode with an empty map.
                    if (poiResult == null) {
                        searchBack.back(rCode, map);
                        return;
                    }
                    // Falls back to an empty list so the result always holds a list under
                    // searchSuggestionKeywords.
                    List<String> searchSuggestionKeywords = poiResult.getSearchSuggestionKeywords();
                    if (searchSuggestionKeywords == null) {
                        searchSuggestionKeywords = new ArrayList<>();
                    }
                    List pois = new ArrayList();
                    // Each POI map has the same keys as in getPOIById, plus name taken from the
                    // item's title.
                    for (PoiItem poiItem : poiResult.getPois()) {
                        Map poi = new HashMap();
                        Map latLng = new HashMap();
                        if (poiItem.getLatLonPoint() != null) {
                            latLng.put("latitude", poiItem.getLatLonPoint().getLatitude());
                            latLng.put("longitude", poiItem.getLatLonPoint().getLongitude());
                            poi.put("location", latLng);
                        }
                        poi.put("city", poiItem.getCityName());
                        poi.put("citycode", poiItem.getCityCode());
                        poi.put("district", poiItem.getAdName());
                        poi.put("provinceName", poiItem.getProvinceName());
                        poi.put("adcode", poiItem.getAdCode());
                        poi.put("address", poiItem.getSnippet());
                        poi.put("type", poiItem.getTypeDes());
                        poi.put("typeCode", poiItem.getTypeCode());
                        poi.put("uid", poiItem.getPoiId());
                        poi.put("tel", poiItem.getTel());
                        poi.put("name", poiItem.getTitle());
                        pois.add(poi);
                    }
                    List suggestionCitys = new ArrayList<>();
                    // Each suggested city becomes a map with city, citycode and adcode.
                    for (SuggestionCity suggestionCity : poiResult.getSearchSuggestionCitys()) {
                        Map suggestionCityMap = new HashMap<>();
                        suggestionCityMap.put("city", suggestionCity.getCityName());
                        suggestionCityMap.put("citycode", suggestionCity.getCityCode());
                        suggestionCityMap.put("adcode", suggestionCity.getAdCode());
                        suggestionCitys.add(suggestionCityMap);
                    }
                    map.put("searchSuggestionKeywords", searchSuggestionKeywords);
                    // count is filled from getPageCount, whereas getPOIById fixes it at 1.
                    map.put("count", poiResult.getPageCount());
                    map.put("pois", pois);
                    map.put("searchSuggestionCitys", suggestionCitys);

                    searchBack.back(rCode, map);
                }
            });
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }

    }


    /**
     * Plans a driving route through routePointList, with DriveRouteQuery turning the points and
     * mode into the SDK query. simpyJson chooses between a short answer, holding the first path
     * only with polyline, distance and duration, and a full answer holding every path with its
     * steps, cities and traffic segments.
     */
    public void routeSearch(List<LatLonPoint> routePointList, Integer mode, Boolean simpyJson, SearchBack searchBack) {
        try {
            DriveRouteQuery driveRouteQuery = new DriveRouteQuery(routePointList, mode);
            RouteSearch.DriveRouteQuery query = driveRouteQuery.build();
            // The drive listener is set on the shared RouteSearch on every call, before
            // calculateDriveRouteAsyn starts.
            getRouteSearch().setRouteSearchListener(new DriveRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                    Map<String, Object> map = new HashMap<>();
                    // On a null result, searchBack gets the rCode with an empty map.
                    if (driveRouteResult == null) {
                        searchBack.back(i, map);
                        return;
                    }
                    List<DrivePath> paths = driveRouteResult.getPaths();
                    List pathList = new ArrayList();
                    // The short form needs at least one path. With zero paths, the else branch
                    // runs over an empty list and paths ends up empty. For example, simpyJson true
                    // with 3 paths gives one entry built from the first path only.
                    if (simpyJson && paths.size() > 0) {
                        DrivePath path = paths.get(0);
                        // objListJoin turns the point list into a single string. The short form
                        // leaves out restriction, tolls, traffic lights, strategy and steps.
                        String polyline = LatLngUtil.objListJoin(path.getPolyline());
                        Map pathMap = new HashMap();
                        pathMap.put("polyline", polyline);
                        pathMap.put("distance", path.getDistance());
                        pathMap.put("duration", path.getDuration());
                        pathList.add(pathMap);
                    } else {
                        // Full form: one map per path, with path totals first and then one map per
                        // step.
                        for (DrivePath path : paths) {
                            Map pathMap = new HashMap();
                            pathMap.put("polyline", LatLngUtil.objListJoin(path.getPolyline()));
                            pathMap.put("distance", path.getDistance());
                            pathMap.put("restriction", path.getRestriction());
                            pathMap.put("tolls", path.getTolls());
                            pathMap.put("totalTrafficLights", path.getTotalTrafficlights());
                            pathMap.put("duration", path.getDuration());
                            pathMap.put("strategy", path.getStrategy());
                            pathMap.put("tollDistance", path.getTollDistance());
                            List steps = new ArrayList();
                            for (DriveStep step : path.getSteps()) {
                                Map stepMap = new HashMap();
                                stepMap.put("orientation", step.getOrientation());
                                stepMap.put("assistantAction", step.getAssistantAction());
                                stepMap.put("tollDistance", step.getTollDistance());
                                stepMap.put("tollRoad", step.getTollRoad());
                                stepMap.put("road", step.getRoad());
                                stepMap.put("action", step.getAction());
                                stepMap.put("instruction", step.getInstruction());
                                stepMap.put("duration", step.getDuration());
                                stepMap.put("distance", step.getDistance());
                                stepMap.put("tolls", step.getTolls());
                                stepMap.put("polyline", LatLngUtil.objListJoin(step.getPolyline()));

                                // Lists each city the step passes through, with that city's
                                // districts as name/adcode maps under the key district.
                                List cities = new ArrayList();
                                List<RouteSearchCity> routeSearchCityList = step.getRouteSearchCityList();
                                for (RouteSearchCity city : routeSearchCityList) {
                                    Map cityMap = new HashMap();
                                    cityMap.put("city", city.getSearchCityName());
                                    cityMap.put("adcode", city.getSearchCityAdCode());
                                    cityMap.put("citycode", city.getSearchCitycode());
                                    List distinctList = new ArrayList();
                                    for (District district : city.getDistricts()) {
                                        Map districtMap = new HashMap();
                                        districtMap.put("adcode", district.getDistrictAdcode());
                                        districtMap.put("name", district.getDistrictName());
                                        distinctList.add(districtMap);
                                    }
                                    cityMap.put("district", distinctList);
                                    cities.add(cityMap);
                                }
                                stepMap.put("cities", cities);
                                // tmcs holds the step's traffic segments, each with its own joined
                                // polyline, status and distance.
                                List tmcList = new ArrayList();
                                for (TMC tmc : step.getTMCs()) {
                                    Map tmcMap = new HashMap();
                                    tmcMap.put("polyline", LatLngUtil.objListJoin(tmc.getPolyline()));
                                    tmcMap.put("status", tmc.getStatus());
                                    tmcMap.put("distance", tmc.getDistance());
                                    tmcList.add(tmcMap);
                                }
                                stepMap.put("tmcs", tmcList);
                                steps.add(stepMap);
                            }
                            pathMap.put("steps", steps);
                            pathList.add(pathMap);
                        }
                    }
                    map.put("paths", pathList);
                    // i is the SDK result code, passed through unchanged together with the built
                    // paths.
                    searchBack.back(i, map);
                }
            });
            getRouteSearch().calculateDriveRouteAsyn(query);
        } catch (AMapException e) {
            // A failure from getRouteSearch or from starting the request answers at once with the
            // SDK code and an empty map.
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }
    }

    /**
     * Truck version of routeSearch. The same DriveRouteQuery builds a TruckRouteQuery from
     * truckInfo. Here the path polyline is not read from the path; it is put together from the
     * steps' polylines.
     */
    public void truckRouteSearch(List<LatLonPoint> routePointList, Integer mode, TruckInfo truckInfo, Boolean simpyJson, SearchBack searchBack) {
        try {
            DriveRouteQuery driveRouteQuery = new DriveRouteQuery(routePointList, mode);
            RouteSearch.TruckRouteQuery query = driveRouteQuery.build(truckInfo);
            // Sets a truck listener on the same shared RouteSearch used for drive searches, again
            // before the request starts.
            getRouteSearch().setOnTruckRouteSearchListener(new RouteSearch.OnTruckRouteSearchListener() {
                @Override
                public void onTruckRouteSearched(TruckRouteRestult restult, int i) {
                    Map<String, Object> map = new HashMap<>();
                    // No result means an empty map with the given code.
                    if (restult == null) {
                        searchBack.back(i, map);
                        return;
                    }
                    List<TruckPath> paths = restult.getPaths();
                    List pathList = new ArrayList();
                    // Same short/full choice as for drive routes: the short form is used only when
                    // simpyJson is true and at least one path exists.
                    if (simpyJson && paths.size() > 0) {
                        TruckPath path = paths.get(0);
                        // Steps' polylines are joined with ';' between them and none after the
                        // last. For example, steps giving "a", "b" and "c" produce "a;b;c", and a
                        // path with zero steps gives an empty string.
                        StringBuilder sb = new StringBuilder();
                        Map pathMap = new HashMap();
                        for (int stepIndex = 0; stepIndex < path.getSteps().size(); stepIndex++) {
                            TruckStep truckStep = path.getSteps().get(stepIndex);
                            sb.append(LatLngUtil.objListJoin(truckStep.getPolyline()));
                            if (stepIndex < path.getSteps().size() - 1) {
                                sb.append(";");
                            }
                        }
                        pathMap.put("polyline", sb.toString());
                        pathMap.put("distance", path.getDistance());
                        pathMap.put("duration", path.getDuration());
                        pathList.add(pathMap);
                    } else {
                        for (TruckPath path : paths) {
                            Map pathMap = new HashMap();

                            // Path totals are put first. polyline is added only after the step
                            // loop, once sb holds every step's string.
                            pathMap.put("distance", path.getDistance());
                            pathMap.put("restriction", path.getRestriction());
                            pathMap.put("tolls", path.getTolls());
                            pathMap.put("totalTrafficLights", path.getTotalTrafficlights());
                            pathMap.put("duration", path.getDuration());
                            pathMap.put("strategy", path.getStrategy());
                            pathMap.put("tollDistance", path.getTollDistance());
                            StringBuilder sb = new StringBuilder();

                            List steps = new ArrayList();
                            for (int stepIndex = 0; stepIndex < path.getSteps().size(); stepIndex++) {
                                TruckStep step = path.getSteps().get(stepIndex);
                                Map stepMap = new HashMap();
                                stepMap.put("orientation", step.getOrientation());
                                stepMap.put("assistantAction", step.getAssistantAction());
                                stepMap.put("tollDistance", step.getTollDistance());
                                stepMap.put("tollRoad", step.getTollRoad());
                                stepMap.put("road", step.getRoad());
                                stepMap.put("action", step.getAction());
                                stepMap.put("instruction", step.getInstruction());
                                stepMap.put("duration", step.getDuration());
                                stepMap.put("distance", step.getDistance());
                                stepMap.put("tolls", step.getTolls());
                                stepMap.put("polyline", LatLngUtil.objListJoin(step.getPolyline()));
                                // The step polyline just stored is read back, so the path polyline
                                // is built from exactly the strings each step reports.
                                String stepPolyline = (String) stepMap.get("polyline");
                                sb.append(stepPolyline);
                                // The separator goes only between steps, as in the short form, so
                                // the path string never ends with ';'.
                                if (stepIndex < path.getSteps().size() - 1) {
                                    sb.append(";");
                                }
                                // cities and tmcs per step are built the same way as for drive
                                // routes.
                                List cities = new ArrayList();
                                List<RouteSearchCity> routeSearchCityList = step.getRouteSearchCityList();
                                for (RouteSearchCity city : routeSearchCityList) {
                                    Map cityMap = new HashMap();
                                    cityMap.put("city", city.getSearchCityName());
                                    cityMap.put("adcode", city.getSearchCityAdCode());
                                    cityMap.put("citycode", city.getSearchCitycode());
                                    List distinctList = new ArrayList();
                                    for (District district : city.getDistricts()) {
                                        Map districtMap = new HashMap();
                                        districtMap.put("adcode", district.getDistrictAdcode());
                                        districtMap.put("name", district.getDistrictName());
                                        distinctList.add(districtMap);
                                    }
                                    cityMap.put("district", distinctList);
                                    cities.add(cityMap);
                                }
                                stepMap.put("cities", cities);
                                List tmcList = new ArrayList();
                                for (TMC tmc : step.getTMCs()) {
                                    Map tmcMap = new HashMap();
                                    tmcMap.put("polyline", LatLngUtil.objListJoin(tmc.getPolyline()));
                                    tmcMap.put("status", tmc.getStatus());
                                    tmcMap.put("distance", tmc.getDistance());
                                    tmcList.add(tmcMap);
                                }
                                stepMap.put("tmcs", tmcList);
                                steps.add(stepMap);

                            }
                            pathMap.put("steps", steps);
                            // sb was filled inside the step loop, so this is the ';'-joined string
                            // of every step polyline in order.
                            pathMap.put("polyline", sb.toString());
                            pathList.add(pathMap);

                        }
                    }
                    map.put("paths", pathList);
                    searchBack.back(i, map);
                }
            });
            // calculateTruckRouteAsyn answers on the truck listener set above, not on the drive
            // listener.
            getRouteSearch().calculateTruckRouteAsyn(query);
        } catch (AMapException e) {
            // Errors from getRouteSearch or from starting the request answer at once with the SDK
            // code and an empty map.
            searchBack.back(e.getErrorCode(), new HashMap<>());
        }
    }


    public void routeBack() {

    }


}
