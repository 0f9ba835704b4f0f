// Stand-in for the Baidu map SDK's MapStatusUpdate (not the real library): one change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * One change of map status: a whole new status, a new centre keeping the zoom, or a zoom step.
 */
public class MapStatusUpdate {
    static final int NEW_STATUS = 1;
    static final int NEW_TARGET = 2;
    static final int ZOOM_BY = 3;

    private final int kind;
    private final MapStatus status;
    private final LatLng target;
    private final float zoomBy;

    MapStatusUpdate(int kind, MapStatus status, LatLng target, float zoomBy) {
        this.kind = kind;
        this.status = status;
        this.target = target;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        switch (kind) {
            case NEW_STATUS:
                return status;
            case NEW_TARGET:
                return new MapStatus(target, current.zoom);
            default:
                return new MapStatus(current.target, current.zoom + zoomBy);
        }
    }
}
