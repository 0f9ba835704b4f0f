/*
 * Drives the settings screen, opened from the user centre, through clearing the image cache, its
 * feedback, reminder and about rows and logout. It then checks that reminder switches survive a
 * relaunch, that empty feedback is refused, and what the about screen does for the agreement,
 * sharing, the service call and update checks. The first test expects no user logged in at its
 * start. The update test sets the server's latest version back to 1 in a finally block, so later
 * tests see no newer version.
 */
package com.zalmetec.sunny.mine;

import android.content.*;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.*;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.*;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.widget.ClickableListItem;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.*;
import server.BackendServer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/** Settings with cache and logout, reminders, feedback, about and the agreement. */
public class SettingsJobsTest extends MineTest {

    /**
     * Taps the settings row of the main activity's user centre and returns the settings activity
     * that the tap started.
     */
    static SettingActivity settings() {
        MainActivity main = userCentre().get();
        tap(main, R.id.cli_setting);
        return follow(main, SettingActivity.class);
    }

    /**
     * Reads the clear-cache row's subtitle, which shows the cache size in "Kb".
     */
    static String sub(SettingActivity s) {
        return ((ClickableListItem) s.findViewById(R.id.setting_qchc)).getSubTitle();
    }

    @Test
    public void settingsCacheRowsAndLogout() throws Exception {
        // A 3 KB file in the image cache makes the shown size non-zero, so clearing has a visible
        // effect.
        File cached = new File(FileUtils.getImageCacheDir(), "t12.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity s = settings();
        shows(s, "设置");
        // No one is logged in yet, so the logout button is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.btn_logout).getVisibility());
        // The size appears only once it has been worked out, so the test waits for a "Kb" value
        // other than "0 Kb".
        waitFor(() -> sub(s).endsWith("Kb") && !sub(s).equals("0 Kb"));
        tap(s, R.id.setting_qchc);
        confirm("确认清除缓存?");
        toastIs("清除缓存成功");
        assertEquals("0 Kb", sub(s));
        // Clearing resets the subtitle to "0 Kb" and deletes the file itself.
        assertFalse(cached.exists());

        tap(s, R.id.setting_yjfk);
        // While logged out, the feedback row opens the login screen and passes the feedback
        // activity's class name in the "orginalAction" extra.
        assertEquals(FeedbackActivity.class.getName(), follow(s, LoginActivity.class).getIntent().getStringExtra("orginalAction"));
        tap(s, R.id.setting_txsz);
        follow(s, RemindActivity.class);
        tap(s, R.id.setting_gy);
        follow(s, AboutActivity.class);

        login("13800000000", "123456");
        SettingActivity in = settings();
        tap(in, R.id.setting_yjfk);
        follow(in, FeedbackActivity.class);
        tap(in, R.id.btn_logout);
        assertFalse(LoginUserHelper.getHelper().isLogined());
        // With true as the default, this passes only if "isLogined" is stored as false, not merely
        // absent.
        assertFalse(in.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("isLogined", true));
        // The button is checked only after later(1000), giving the screen that time to react to
        // the logout.
        later(1000);
        assertEquals(View.GONE, in.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void reminderSwitchesAreKept() {
        SettingActivity s = settings();
        tap(s, R.id.setting_txsz);
        RemindActivity r = follow(s, RemindActivity.class);
        shows(r, "提醒设置");
        tap(r, R.id.switch_new);
        tap(r, R.id.switch_charg);
        // A fresh launch still shows both tapped switches on and switch_note off, so the choices
        // outlive the activity; turning one off again is kept the same way.
        RemindActivity again = launch(RemindActivity.class);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_new)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_note)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_charg)).isChecked());
        tap(again, R.id.switch_new);
        assertFalse(((SwitchCompat) launch(RemindActivity.class).findViewById(R.id.switch_new)).isChecked());
    }

    @Test
    public void feedbackRefusesEmptyText() {
        login("13800000000", "123456");
        SettingActivity s = settings();
        tap(s, R.id.setting_yjfk);
        FeedbackActivity f = follow(s, FeedbackActivity.class);
        shows(f, "意见反馈");
        // The "修改" menu item sends the feedback; with no text, a toast asks for content and the
        // screen stays open.
        menu(f, "修改");
        toastIs("请填写反馈内容");
        assertFalse(f.isFinishing());
        type(f, R.id.fb_msg, "希望增加更多充电站");
        menu(f, "修改");
        toastIs("反馈信息成功");
        assertTrue(f.isFinishing());
    }

    @Test
    public void aboutVersionAgreementShareCallAndUpdate() throws Exception {
        SettingActivity s = settings();
        tap(s, R.id.setting_gy);
        AboutActivity a = follow(s, AboutActivity.class);
        shows(a, "关于", "版本号:1.0");
        tap(a, R.id.cli_yhxy);
        shows(follow(a, ProtocolActivity.class), "充电用户协议");

        tap(a, R.id.cli_share);
        OnekeyShare share = OnekeyShare.getLastShown();
        assertEquals(a.getString(R.string.share), share.get("title"));
        assertTrue(share.get("text").toString().startsWith("便捷的电动车充电平台\n下载链接\nhttp://"));

        tap(a, R.id.cli_kefu);
        // The dialog's message is the service number, and confirming starts a call to that number
        // as a tel: URI.
        assertEquals("0512-00000000", shadowOf(dialog()).getMessage().toString());
        confirm("需要拨打客服吗？");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0512-00000000", call.getDataString());

        tap(a, R.id.cli_check);
        toastIs("当前已是最新版本");
        // At version 1 the check only toasts and does not give the row the new-version text.
        assertNotEquals("发现新版本", ((ClickableListItem) a.findViewById(R.id.cli_check)).getSubTitle());

        // With version 99 on the server, a new about screen marks the row; confirming downloads
        // the package as Edsz.apk in the netroid cache directory and closes the screen.
        BackendServer.setLatestVersion(99, "download/sunny-99.apk");
        try {
            AboutActivity newer = launch(AboutActivity.class);
            ClickableListItem check = newer.findViewById(R.id.cli_check);
            waitFor(() -> "发现新版本".equals(check.getSubTitle()));
            check.performClick();
            confirm("是否进行版本更新?");
            waitFor(newer::isFinishing);
            File apk = new File(FileUtils.getNetroidCacheDir(), "Edsz.apk");
            assertEquals("Stand-in APK, version 99", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        } finally {
            BackendServer.setLatestVersion(1, "download/sunny-1.apk");
        }
    }
}
