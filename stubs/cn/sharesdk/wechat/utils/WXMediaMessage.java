// Stand-in for ShareSDK's WXMediaMessage (not the real library).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
