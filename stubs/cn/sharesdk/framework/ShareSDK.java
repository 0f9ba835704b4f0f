// Stand-in for ShareSDK's ShareSDK entry class (not the real library): no share service.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
