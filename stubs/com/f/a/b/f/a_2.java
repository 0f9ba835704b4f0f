// Stand-in for the WeChat SDK's PayReq under its obfuscated name (not the real library).
package com.f.a.b.f;

public class a_2 extends com.f.a.b.d.a_2 {
    /** appId. */
    public String c;
    /** partnerId. */
    public String d;
    /** prepayId. */
    public String e;
    /** nonceStr. */
    public String f;
    /** timeStamp. */
    public String g;
    /** packageValue. */
    public String h;
    /** sign. */
    public String i;
}
