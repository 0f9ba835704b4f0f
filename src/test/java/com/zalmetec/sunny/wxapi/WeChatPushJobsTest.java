/*
 * Checks that WeChat and JPush reach the app. WeChat's callback name resolves to WXEntryActivity
 * and its show and get requests act there, and its refresh broadcast resolves to AppRegister.
 * Opening the settings screen sets JPush up, and an alias set through PushHelper then reaches it.
 * fromWeChat builds the WeChat intents the first test sends.
 */
package com.zalmetec.sunny.wxapi;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.base.StartPage;
import com.zalmetec.sunny.module.mine.ui.SettingActivity;
import com.zalmetec.sunny.util.PushHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static cn.sharesdk.wechat.utils.WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's requests to the share callbacks, WeChat's app registration broadcast, and the JPush setup. */
public class WeChatPushJobsTest extends AppTest {

    /** An intent to the screen WeChat calls back, by the name WeChat uses (package + ".wxapi.WXEntryActivity"). */
    static Intent fromWeChat(int command) {
        // The name is in package com.zalmetec.edsz while the class lives in
        // com.zalmetec.sunny.wxapi, so only the manifest links the two.
        return new Intent().setClassName("com.zalmetec.edsz", "com.zalmetec.edsz.wxapi.WXEntryActivity")
                .putExtra("_wxapi_command_type", command);
    }

    @Test
    public void weChatRequestsReachTheShareCallbacks() {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(fromWeChat(COMMAND_SHOWMESSAGE_FROM_WX), 0);
        // A targetActivity means the name is an alias pointing at WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), target.activityInfo.targetActivity);
        // WeChat shows a message of the app: its extInfo is shown.
        WXEntryActivity show = launch(WXEntryActivity.class,
                fromWeChat(COMMAND_SHOWMESSAGE_FROM_WX).putExtra("_wxappextendobject_extInfo", "station=101"));
        // The extInfo appears as a toast, and the screen finishes.
        assertEquals("station=101", toast());
        assertTrue(show.isFinishing());
        // WeChat asks the app for a message: the app's own start screen opens.
        WXEntryActivity get = launch(WXEntryActivity.class, fromWeChat(COMMAND_GETMESSAGE_FROM_WX));
        Intent started = shadowOf(get).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void weChatRefreshBroadcastReachesAppRegister() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(refresh, 0);
        // Only the first receiver is checked.
        assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // After the broadcast, later(10) runs what it queued; the test passes if none of it
        // throws.
        later(10);
    }

    @Test
    public void pushSetUpByTheAppAndAlias() {
        launch(SettingActivity.class);
        // Launching settings alone leaves JPush both inited and resumed.
        assertTrue(JPushInterface.isInited() && JPushInterface.isResumed());
        PushHelper.setAlias("13913000999");
        later(10);
        assertEquals("13913000999", JPushInterface.getAlias());
    }
}
