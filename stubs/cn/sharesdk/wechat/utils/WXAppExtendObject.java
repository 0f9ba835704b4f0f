// Stand-in for ShareSDK's WXAppExtendObject (not the real library).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
