// Stand-in for the Baidu map SDK's BitmapDescriptor (not the real library): draws nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public void recycle() {
    }
}
