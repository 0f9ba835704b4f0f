// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not the real library).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
