// Stand-in for ShareSDK's ShareSDK entry class (not the real library): no share service, only plain state.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean inited;

    public static void initSDK(Context context) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
