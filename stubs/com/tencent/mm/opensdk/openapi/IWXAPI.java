// Stand-in for the WeChat SDK's IWXAPI (not the real library).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
