// Stand-in for the WeChat SDK's IWXAPIEventHandler under its obfuscated name (not the real library).
package com.f.a.b.g;

public interface b {
    /** onReq(req). */
    void a(com.f.a.b.d.a_2 req);

    /** onResp(resp). */
    void a(com.f.a.b.d.b resp);
}
