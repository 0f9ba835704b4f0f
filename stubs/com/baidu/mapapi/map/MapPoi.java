// Stand-in for the Baidu map SDK's MapPoi (not the real library).
package com.baidu.mapapi.map;

public class MapPoi {
}
