// Stand-in for the WeChat SDK's BaseReq (not the real library).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
