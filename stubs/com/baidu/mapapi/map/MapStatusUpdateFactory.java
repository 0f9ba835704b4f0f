// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (not the real library).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * zoomIn and zoomOut shift the zoom by one level, with no range check here.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(MapStatusUpdate.NEW_TARGET, null, latLng, 0f);
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(MapStatusUpdate.NEW_STATUS, status, null, 0f);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, null, null, 1f);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, null, null, -1f);
    }
}
