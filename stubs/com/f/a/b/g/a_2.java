// Stand-in for the WeChat SDK's IWXAPI under its obfuscated name (not the real library).
package com.f.a.b.g;

import android.content.Intent;

public interface a_2 {
    /** registerApp(appId). */
    boolean a(String appId);

    /** sendReq(req). */
    boolean a(com.f.a.b.d.a_2 req);

    /** isWXAppInstalled(). */
    boolean a();

    /** isWXAppSupportAPI(). */
    boolean b();

    /** handleIntent(intent, handler). */
    boolean a(Intent intent, b handler);
}
