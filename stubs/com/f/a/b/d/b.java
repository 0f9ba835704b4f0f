// Stand-in for the WeChat SDK's BaseResp under its obfuscated name (not the real library).
package com.f.a.b.d;

import android.os.Bundle;

public abstract class b {
    /** errCode: 0 success, -2 cancelled by the user. */
    public int a;

    /** getType(); 5 is a pay response. */
    public abstract int a();

    /** toBundle(bundle). */
    public void a(Bundle bundle) {
        bundle.putInt("_wxapi_baseresp_errcode", a);
    }
}
