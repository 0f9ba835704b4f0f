// Stand-in for the Baidu map SDK's Marker (not the real library): holds what its MarkerOptions gave.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng position;
    private final Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
