// Stand-in for the WeChat SDK's BaseResp (not the real library).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** 0 success, -2 cancelled by the user. */
    public int errCode;

    /** 5 is a pay response. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
    }
}
