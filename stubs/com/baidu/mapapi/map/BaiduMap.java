// Stand-in for the Baidu map SDK's BaiduMap (not the real library): keeps markers, map status and the info
// window without drawing, and calls the click listeners when asked (performMarkerClick,
// performMapClick).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    /** Removes all markers and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** Moves at once: there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    /** The markers added since the last clear(), in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** A tap on the marker: calls the marker click listener, returning what it returns (false without one). */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map away from markers: calls the map click listener. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }
}
