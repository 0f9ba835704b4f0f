/*
 * Registers this device's alias with the JPush service and retries after timeouts. setAlias passes
 * aliasCallback, which logs the result and, on code 6002, posts message 1001 carrying the alias to
 * handler 30 seconds later. The handler then sets the alias again, with null tags, through the
 * same callback, so each further timeout schedules another retry.
 */
package com.zalmetec.sunny.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalmetec.sunny.config.BaseApplication;

import java.util.Set;

public class PushHelper {
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must have one.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Log.d("", "Set alias in handler.");
                    // msg.obj is the alias stored when the retry was scheduled.
                    JPushInterface.setAliasAndTags(BaseApplication.getInstance().getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    return;
                default:
                    Log.i("", "Unhandled msg - " + msg.what);
                    return;
            }
        }
    };
    private static final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 30s.";
                    // The alias reported by the callback is queued, so the retry sets the same
                    // alias.
                    handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 30000);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
            Log.e("", logs);
        }
    };

    public static void init(Context c) {
        JPushInterface.init(c);
        Log.d("", "init JPush");
    }

    public static void setAlias(String alias) {
        JPushInterface.setAlias(BaseApplication.getInstance(), alias, aliasCallback);
    }
}
