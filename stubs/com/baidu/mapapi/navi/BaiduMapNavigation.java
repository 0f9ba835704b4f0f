// Stand-in for the Baidu map SDK's BaiduMapNavigation (not the real library): the Baidu map app is absent.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
    }
}
