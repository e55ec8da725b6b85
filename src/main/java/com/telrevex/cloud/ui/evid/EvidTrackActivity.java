/*
 * Fetches a track from the server using the tag in the "index" extra and shows it on a Baidu map
 * with a marker and a coordinate and address panel. requestTrack reads mapType from the response.
 * Inside China with mapType 1, the points go to convertAndLoad, which converts them through
 * MessageService; otherwise they are converted locally from GPS when mapType is 1, or used as
 * given. Both paths end in showPoints, which centres the map on a single point and fills the start
 * panel. When the server gave no address, showPoints asks the GeoCoder created in initView, whose
 * listener fills the panel asynchronously; onDestroy releases that GeoCoder along with the map
 * view.
 */
package com.telrevex.cloud.ui.evid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.MessageService;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EvidTrackActivity extends BaseActivity {
  /**
   * Bound by EvidTrackActivity_ViewBinding.
   */
  @BindView(R.id.map_view)
  MapView mMapView;
  @BindView(R.id.fl_start)
  View mFlStart;
  @BindView(R.id.tv_start_tips)
  TextView mTvStartTips;
  @BindView(R.id.tv_start_latLng)
  TextView mTvStartLatlng;
  @BindView(R.id.tv_start_address)
  TextView mTvStartAddress;
  @BindView(R.id.fl_end)
  View mFlEnd;
  @BindView(R.id.tv_end_tips)
  TextView mTvEndTips;
  @BindView(R.id.tv_end_latLng)
  TextView mTvEndLatlng;
  @BindView(R.id.tv_end_address)
  TextView mTvEndAddress;


  private BaiduMap baiduMap;
  /**
   * Created in initView and destroyed in onDestroy; its listener fills the start panel from
   * reverse-geocode results.
   */
  private GeoCoder geoCoder;


  private void requestTrack(String tag) {
    ApiClient.create(ApiService2.class)
        .getTrack(tag)
        .compose(ApiClient.applySchedulers())
        .subscribe(new ApiObserver<JsonObject>() {
          @Override
          public void onSuccess(JsonObject data) {
            // getNumber's result is cast to int, so a fractional mapType would be truncated before
            // the comparisons below.
            int mapType = (int) ApiObserver.getNumber(data, "mapType");
            // mapType 1 inside China is converted on the server; every other case is handled
            // locally in the else branch.
            if (AccountUtil.isInChina() && mapType == 1) {
              convertAndLoad(data);
            } else {
              LocationHelper.setMapType(mapType);
              CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS);
              ArrayList<LatLng> points = new ArrayList<>();
              List<String> addressList = new ArrayList<>();
              JsonArray array = data.getAsJsonArray("position");
              for (int i = 0; i < array.size(); ++i) {
                JsonObject item = array.get(i).getAsJsonObject();
                double latitude = ApiObserver.getNumber(item, "latitude");
                double longitude = ApiObserver.getNumber(item, "longitude");
                LatLng latLng = new LatLng(latitude, longitude);
                // Only mapType 1 is converted from GPS coordinates; other types are drawn as
                // received.
                if (mapType == 1) {
                  latLng = converter.coord(latLng).convert();
                }
                points.add(latLng);
                // Addresses are appended in the same order as points, so showPoints can match them
                // by index.
                addressList.add(ApiObserver.getString(item, "detailAddress"));
              }
              showPoints(points, addressList);
            }
          }
        });
  }

  private void moveMapTo(LatLng latLng) {
    MapStatus.Builder builder = new MapStatus.Builder();
    builder.target(latLng);
    // Centres the map on latLng without animation.
    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
  }

  private void addMarker(LatLng latLng, int resId) {
    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(resId);
    MarkerOptions options = new MarkerOptions().position(latLng).icon(descriptor);
    baiduMap.addOverlay(options);
  }

  private void showStartAddress(double latitude, double longitude, String address) {
    mTvStartLatlng.setText(String.format(Locale.CHINA, "%f，%f", latitude, longitude));
    mTvStartAddress.setText(address);
    mFlStart.setVisibility(View.VISIBLE);
  }

  private void showPoints(ArrayList<LatLng> points, List<String> addressList) {
    // A null list counts as empty.
    int size = points == null ? 0 : points.size();
    if (size == 0) {
      return;
    }
    // With exactly one point, the map is centred on it, a marker is added and the start tips text
    // is set.
    if (size == 1) {
      LatLng latLng = points.get(0);
      moveMapTo(latLng);
      mTvStartTips.setText("参考位置：");
      addMarker(latLng, R.mipmap.icon_gcoding);
      String address = addressList.get(0);
      // With no stored address, the reverse-geocode listener from initView fills the panel later,
      // using the location the geocoder returns rather than latLng.
      if (TextUtils.isEmpty(address)) {
        Logger.warn("address is empty");
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
      } else {
        showStartAddress(latLng.latitude, latLng.longitude, address);
      }
    }
  }

  private void convertAndLoad(JsonObject data) {
    JsonArray array = data.getAsJsonArray("position");
    int size = array.size();
    if (size == 0) {
      return;
    }

    final List<String> addressList = new ArrayList<>();

    // Builds lng,lat pairs each preceded by ';', and substring(1) drops the leading one. For
    // example, points at lat 30.5/lng 120.1 and lat 31.0/lng 121.2 give "120.1,30.5;121.2,31.0".
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < size; ++i) {

      JsonObject item = array.get(i).getAsJsonObject();
      double latitude = ApiObserver.getNumber(item, "latitude");
      double longitude = ApiObserver.getNumber(item, "longitude");

      addressList.add(ApiObserver.getString(item, "detailAddress"));

      builder.append(";").append(longitude).append(",").append(latitude);
    }
    ApiClient.create(MessageService.class)
        .convert(builder.substring(1))
        .compose(ApiClient.applySchedulers())
        .subscribe(new ApiObserver<JsonObject>() {
          @Override
          public void onSuccess(JsonObject data) {
            JsonArray array = data.getAsJsonArray("result");
            ArrayList<LatLng> points = new ArrayList<>();
            for (int i = 0; i < array.size(); ++i) {
              JsonObject item = array.get(i).getAsJsonObject();
              // The converted result names latitude y and longitude x, matching the lng,lat order
              // of the request.
              double lat = ApiObserver.getNumber(item, "y");
              double lng = ApiObserver.getNumber(item, "x");
              points.add(new LatLng(lat, lng));
            }
            // addressList was filled in request order, and showPoints reads it at the same index
            // as the converted points.
            showPoints(points, addressList);
          }
        });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.evid_track_activity;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Frees the geocoder made in initView and the map view's own resources.
    geoCoder.destroy();
    mMapView.onDestroy();
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    baiduMap = mMapView.getMap();
    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    geoCoder = GeoCoder.newInstance();
    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
      @Override
      public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

      }

      @Override
      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A result without a location is ignored, so the start panel stays hidden.
        LatLng location = result.getLocation();
        if (location == null) {
          return;
        }
        // The address and its semantic description are shown on two lines.
        String address = result.getAddress() + "\n" + result.getSematicDescription();
        double latitude = location.latitude;
        double longitude = location.longitude;
        showStartAddress(latitude, longitude, address);
      }
    });

    // Both panels start hidden; showStartAddress reveals the start panel once an address is known.
    mFlStart.setVisibility(View.GONE);
    mFlEnd.setVisibility(View.GONE);

    // The server tag arrives in the "index" extra.
    String tag = getIntent().getStringExtra("index");
    requestTrack(tag);
  }
}
