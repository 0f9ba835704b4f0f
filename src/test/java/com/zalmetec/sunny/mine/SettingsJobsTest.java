package com.zalmetec.sunny.mine;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.AboutActivity;
import com.zalmetec.sunny.module.mine.ui.FeedbackActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;
import com.zalmetec.sunny.module.mine.ui.ProtocolActivity;
import com.zalmetec.sunny.module.mine.ui.RemindActivity;
import com.zalmetec.sunny.module.mine.ui.SettingActivity;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.widget.ClickableListItem;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.sharesdk.onekeyshare.OnekeyShare;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J30-J34: settings with cache and logout, reminders, feedback, about and the agreement. */
public class SettingsJobsTest extends MineTest {

    static SettingActivity settings() {
        MainActivity main = userCentre().get();
        main.findViewById(R.id.cli_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    static String sub(SettingActivity s) {
        return ((ClickableListItem) s.findViewById(R.id.setting_qchc)).getSubTitle();
    }

    @Test
    public void settingsCacheRowsAndLogout() throws Exception {
        File cached = new File(FileUtils.getImageCacheDir(), "t12.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity s = settings();
        assertTrue(screenText(s).contains("设置"));
        assertEquals(View.GONE, s.findViewById(R.id.btn_logout).getVisibility());
        waitFor(() -> sub(s).endsWith("Kb") && !sub(s).equals("0 Kb"));
        s.findViewById(R.id.setting_qchc).performClick();
        confirm("确认清除缓存?");
        toastIs("清除缓存成功");
        assertEquals("0 Kb", sub(s));
        assertFalse(cached.exists());

        s.findViewById(R.id.setting_yjfk).performClick();
        assertEquals(FeedbackActivity.class.getName(), follow(s, LoginActivity.class).getIntent().getStringExtra("orginalAction"));
        s.findViewById(R.id.setting_txsz).performClick();
        follow(s, RemindActivity.class);
        s.findViewById(R.id.setting_gy).performClick();
        follow(s, AboutActivity.class);

        login("13800000000", "123456");
        SettingActivity in = settings();
        in.findViewById(R.id.setting_yjfk).performClick();
        follow(in, FeedbackActivity.class);
        in.findViewById(R.id.btn_logout).performClick();
        assertFalse(LoginUserHelper.getHelper().isLogined());
        assertFalse(in.getSharedPreferences("userInfo", 0).getBoolean("isLogined", true));
        later(1000);
        assertEquals(View.GONE, in.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void reminderSwitchesAreKept() {
        SettingActivity s = settings();
        s.findViewById(R.id.setting_txsz).performClick();
        RemindActivity r = follow(s, RemindActivity.class);
        assertTrue(screenText(r).contains("提醒设置"));
        ((SwitchCompat) r.findViewById(R.id.switch_new)).performClick();
        ((SwitchCompat) r.findViewById(R.id.switch_charg)).performClick();
        RemindActivity again = launch(RemindActivity.class);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_new)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_note)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_charg)).isChecked());
        ((SwitchCompat) again.findViewById(R.id.switch_new)).performClick();
        assertFalse(((SwitchCompat) launch(RemindActivity.class).findViewById(R.id.switch_new)).isChecked());
    }

    @Test
    public void feedbackRefusesEmptyText() {
        login("13800000000", "123456");
        SettingActivity s = settings();
        s.findViewById(R.id.setting_yjfk).performClick();
        FeedbackActivity f = follow(s, FeedbackActivity.class);
        assertTrue(screenText(f).contains("意见反馈"));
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
        s.findViewById(R.id.setting_gy).performClick();
        AboutActivity a = follow(s, AboutActivity.class);
        assertTrue(screenText(a).contains("关于") && screenText(a).contains("版本号:1.0"));
        a.findViewById(R.id.cli_yhxy).performClick();
        assertTrue(screenText(follow(a, ProtocolActivity.class)).contains("充电用户协议"));

        a.findViewById(R.id.cli_share).performClick();
        OnekeyShare share = OnekeyShare.getLastShown();
        assertEquals(a.getString(R.string.share), share.get("title"));
        assertEquals("便捷的电动车充电平台\n下载链接\nhttp://charge-app.example/cpm/api/weChat/weChatMember/appDownLoad",
                share.get("text"));

        a.findViewById(R.id.cli_kefu).performClick();
        assertEquals("0512-00000000", shadowOf(dialog()).getMessage().toString());
        confirm("需要拨打客服吗？");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0512-00000000", call.getDataString());

        a.findViewById(R.id.cli_check).performClick();
        toastIs("当前已是最新版本");
        assertNotEquals("发现新版本", ((ClickableListItem) a.findViewById(R.id.cli_check)).getSubTitle());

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
