// Stand-in for the WeChat SDK's BaseReq under its obfuscated name (not the real library).
package com.f.a.b.d;

public abstract class a_2 {
}
