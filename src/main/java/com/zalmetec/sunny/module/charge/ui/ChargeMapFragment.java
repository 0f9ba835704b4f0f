/*
 * Shows charging stations as markers on a Baidu map, follows the device location and opens an info
 * bubble for a tapped station. setStations replaces the station list and redraws every marker;
 * each marker keeps its list index so a tap can find its station. Location callbacks move the
 * my-location dot, center the map there and store myLatLng for the my-position button. The zoom
 * buttons and map taps act on the baiduMap set up in initMap, so setStations and refresh need the
 * view to exist first.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseFragment;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.module.charge.adapter.PileStationBinder;
import com.zalmetec.sunny.module.charge.entity.PileStation;

import java.util.List;

public class ChargeMapFragment extends BaseFragment implements View.OnClickListener, LocationHelper.LocationReceiver {

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Backs the markers by index; replaced only in setStations, which redraws the markers at once
     * so indices stay in step with the list.
     */
    private List<PileStation> stations;

    private BitmapDescriptor markerIcon;
    private InfoWindow infoWindow;
    private double longitude = 0.0;
    private double latitude = 0.0;
    private PileStationBinder windowHelper = new PileStationBinder();
    /**
     * Last located point; null until onLcSuccess or onChangeCity runs, and read by the my-position
     * button.
     */
    LatLng myLatLng;// 坐标

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_map, container, false);

        initMap(view);

        return view;
    }

    private void addMarkers() {
        // Removes the previous batch of overlays before the new ones are added, so markers do not
        // pile up across calls.
        baiduMap.clear();

        // One descriptor is shared by every marker in this batch and recycled when the next batch
        // replaces it, or in onDestroy.
        if (markerIcon != null) markerIcon.recycle();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        // Index into stations, stored in each marker's extra bundle; the third station gets index
        // 2, and a tap on its marker reads stations.get(2).
        int idx = 0;
        for (PileStation station : stations) {
            Bundle args = new Bundle();
            args.putInt("index", idx);
            LatLng position = new LatLng(station.getLat(), station.getLon());
            MarkerOptions options = new MarkerOptions().position(position)
                    .icon(markerIcon)
                    .zIndex(9)
                    .extraInfo(args);
            baiduMap.addOverlay(options);

            ++idx;
        }

        // Set again on each call, replacing the listener from the last batch.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Centers the map on the tapped marker while the bubble is built.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                baiduMap.animateMapStatus(update);

                Bundle args = marker.getExtraInfo();
                PileStation station = stations.get(args.getInt("index"));
                // 绘制地图气泡
                View info = LayoutInflater.from(getActivity()).inflate(R.layout.view_mapwindow, null);
                info.setBackgroundResource(R.drawable.bg_info);
                // windowHelper fills the inflated bubble with this station's details.
                windowHelper.bindStation(info, station, getActivity());

                // 不遮挡marker
                int bottom = -47;
                infoWindow = new InfoWindow(info, marker.getPosition(), bottom);
                baiduMap.showInfoWindow(infoWindow);

                // Returning true marks the tap as handled here.
                return true;
            }
        });
    }

    private void initMap(View root) {
        mapView = (MapView) root.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 隐藏缩放按钮
        mapView.showZoomControls(false);

        // 比例尺
        float zoom = 17f;
        // The map starts at zoom 17 before any location is known.
        MapStatus status = new MapStatus.Builder().zoom(zoom).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));

        // 显示我的位置
        baiduMap.setMyLocationEnabled(true);

        // Tapping empty map closes the open bubble; POI taps return false and are not handled
        // here.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.hideInfoWindow();
            }
        });

        root.findViewById(R.id.img_enlarge).setOnClickListener(this);
        root.findViewById(R.id.img_narrow).setOnClickListener(this);
        root.findViewById(R.id.img_myposition).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared icon of the last marker batch.
        if (markerIcon != null) markerIcon.recycle();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_enlarge: // 放大
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.img_narrow: // 缩小
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.img_myposition: // 定位
                // Before any location fix, myLatLng is still null at this point.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));//根据坐标 定位
                break;
        }
    }

    /**
     * 定位
     */
    @Override
    public void onLcSuccess(BDLocation bdLocation) {
        // mapView is null until onCreateView has run, so fixes that arrive earlier are dropped.
        if (null == bdLocation || null == mapView) return;// 判空
        longitude = bdLocation.getLongitude();// 获取经度
        latitude = bdLocation.getLatitude();// 获取纬度
        // Direction is fixed at 100, and accuracy is taken from the fix's radius.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())// 获取精度信息
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        baiduMap.setMyLocationData(locData);// 设置定位点的信息

        // Stores the point for the my-position button while building the move.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));

        baiduMap.animateMapStatus(msu);// 移动到定位点

    }

    @Override
    public void onLcStart() {

    }

    @Override
    public void onLcTimeOut() {
    }

    /**
     * Replaces the list and redraws all markers from it.
     */
    public void setStations(List<PileStation> elements, int totalPage) {
        this.stations = elements;
        addMarkers();
    }

    public void refresh(){
        // Removes every overlay but keeps the stations list; markers return only with the next
        // setStations.
        baiduMap.clear();
    }

    /**
     * 切换城市
     */
    @Override
    public void onChangeCity(BDLocation location, BDLocation otherLocation) {
        // Same steps as onLcSuccess, applied to location.
        if (null == location || null == mapView) return;// 判空
        longitude = location.getLongitude();// 获取经度
        latitude = location.getLatitude();// 获取纬度
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())// 获取精度信息
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        baiduMap.setMyLocationData(locData);// 设置定位点的信息

        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(myLatLng = new LatLng(location.getLatitude(), location.getLongitude()));

        baiduMap.animateMapStatus(msu);// 移动到定位点
    }
}
