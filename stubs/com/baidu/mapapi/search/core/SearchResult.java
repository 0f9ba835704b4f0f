// Stand-in for the Baidu search SDK's SearchResult (not the real library).
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
