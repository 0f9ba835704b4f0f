// Stand-in for the Baidu map SDK's BitmapDescriptor (not the real library): names a drawable, draws nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;
    boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
        recycled = true;
    }
}
