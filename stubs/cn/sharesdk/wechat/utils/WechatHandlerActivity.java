// Stand-in for ShareSDK's WechatHandlerActivity (not the real library): the screen WeChat opens with a request.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads WeChat's request from the intent that opened it, hands its message to the callback of its
 * kind and closes. The intent's extras as WeChat sends them: "_wxapi_command_type" 3 (get a message
 * from the app) or 4 (show a message); an app-extend message carries "_wxappextendobject_extInfo".
 */
public class WechatHandlerActivity extends Activity {
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra("_wxappextendobject_extInfo")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
            msg.mediaObject = obj;
        }
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case COMMAND_GETMESSAGE_FROM_WX:
                onGetMessageFromWXReq(msg);
                break;
            case COMMAND_SHOWMESSAGE_FROM_WX:
                onShowMessageFromWXReq(msg);
                break;
            default:
                break;
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
