/*
 * Drives the password change, the profile edits, the address wheels and the avatar upload for new
 * users with fixed 13912… phones, a different one in each test. profileOf registers and logs in,
 * then opens the profile from the user centre avatar. A row edit opens ProfileModifyActivity with
 * the intent the profile started for a result; handBack then feeds that screen's result back.
 * Saved values are checked against the server's member/query reply through serverUser.
 */
package com.zalmetec.sunny.mine;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.*;
import com.zalmetec.sunny.module.mine.ui.*;
import com.zalmetec.sunny.widget.ClickableListItem;
import com.zalmetec.sunny.widget.wheel.WheelView;
import java.io.*;
import org.junit.*;
import org.robolectric.shadows.*;
import server.BackendServer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/** Change password, the profile with its edits, address wheels and avatar. */
public class ProfileJobsTest extends MineTest {

    /** The profile screen as the user centre's avatar opens it, for a new logged-in user. */
    static UserInfoActivity profileOf(String phone) {
        // The password pro123 is what tryLogin must accept next, and what the password test later
        // has to stop working.
        register(phone, "pro123");
        assertTrue(tryLogin(phone, "pro123"));
        // userCentre shows MainActivity on pager page 2, where the avatar R.id.img_head is tapped.
        com.zalmetec.sunny.module.main.ui.MainActivity main = userCentre().get();
        tap(main, R.id.img_head);
        return follow(main, UserInfoActivity.class);
    }

    /**
     * A profile row shows its current value as the ClickableListItem's subtitle.
     */
    static String sub(Activity a, int id) {
        return ((ClickableListItem) a.findViewById(id)).getSubTitle();
    }

    /** Opens the edit screen of a profile row. */
    static ProfileModifyActivity edit(UserInfoActivity info, int row) {
        info.findViewById(row).performClick();
        // Peeking, not taking, leaves the request queued, so handBack can take the same request
        // and answer it.
        return launch(ProfileModifyActivity.class, shadowOf(info).peekNextStartedActivityForResult().intent);
    }

    static void handBack(UserInfoActivity info, ProfileModifyActivity edit) {
        // The edit screen must already have closed, which its 修改 menu item does after a valid
        // entry.
        assertTrue(edit.isFinishing());
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        // Gives the profile the edit screen's own result code and intent, as onActivityResult
        // would receive them.
        shadowOf(info).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Picks the wheel rows of the address dialog and confirms it. */
    static void pickAddress(UserInfoActivity info, int province, int city, int district) {
        tap(info, R.id.userinfo_addr);
        ((WheelView) dialog().findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) dialog().findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) dialog().findViewById(R.id.id_district)).setCurrentItem(district);
        // The dialog must carry this title, and its OK button applies the three wheel choices.
        confirm("修改常驻地");
    }

    @Test
    public void changedPasswordIsTheOneThatWorks() {
        String phone = "13912000019";
        UserInfoActivity info = profileOf(phone);
        // The change screen must show the logged-in phone, and the code is sent to it.
        tap(info, R.id.userinfo_pwd);
        ChangePwdActivity c = follow(info, ChangePwdActivity.class);
        shows(c, "修改密码", phone);
        tap(c, R.id.tv_getcode);
        toastIs("发送成功，请耐心等候手机信息");
        type(c, R.id.et_change_new, "chg123");
        // With only the new password typed, the repeat field is asked for first.
        menu(c, "修改");
        toastIs("请再次输入修改密码");
        type(c, R.id.et_change_checked, "chg124");
        menu(c, "修改");
        toastIs("输入不一致，请重新输入！");
        type(c, R.id.et_change_checked, "chg123");
        // A refused change keeps the screen and the login, for another try.
        type(c, R.id.et_change_code, "000000");
        // 000000 is refused, yet the screen and the login stay, so the right code can then be
        // tried.
        menu(c, "修改");
        toastIs("验证码错误");
        assertFalse(c.isFinishing());
        assertTrue(LoginUserHelper.getHelper().isLogined());
        // BackendServer.smsCode gives the code sent by the tap on tv_getcode above.
        type(c, R.id.et_change_code, BackendServer.smsCode(phone));
        menu(c, "修改");
        toastIs("修改成功，请重新登录");
        assertTrue(c.isFinishing());
        // A successful change logs the user out and moves on to the login screen.
        assertFalse(LoginUserHelper.getHelper().isLogined());
        follow(c, LoginActivity.class);
        // Only the new password logs in; the old one from profileOf is refused.
        assertFalse(tryLogin(phone, "pro123"));
        assertTrue(tryLogin(phone, "chg123"));
    }

    @Test
    public void profileEditsAreSavedOnlyWhenChanged() throws Exception {
        UserInfoActivity info = profileOf("13912000020");
        shows(info, "个人信息", "13912000020");
        // Nothing was edited yet, so saving just toasts 无修改内容.
        menu(info, "保存");
        toastIs("无修改内容");

        ProfileModifyActivity name = edit(info, R.id.userinfo_name);
        shows(name, "昵称");
        // An empty nickname is refused and the edit screen stays open.
        type(name, R.id.et_profile, "");
        menu(name, "修改");
        toastIs("请输入内容");
        type(name, R.id.et_profile, "阳光车主");
        menu(name, "修改");
        handBack(info, name);
        ProfileModifyActivity sex = edit(info, R.id.userinfo_sex);
        // The female choice is stored on the server as sex "2".
        tap(sex, R.id.container_female);
        menu(sex, "修改");
        handBack(info, sex);
        // The wheels of assets/province_data.xml; a municipality shows without its province name.
        pickAddress(info, 0, 0, 3);
        assertEquals("北京市海淀区", sub(info, R.id.userinfo_addr));
        // The second pick replaces the first: wheel rows 2, 0, 2 give 江苏省苏州市吴中区.
        pickAddress(info, 2, 0, 2);
        assertEquals("阳光车主", sub(info, R.id.userinfo_name));
        assertEquals("女", sub(info, R.id.userinfo_sex));
        assertEquals("江苏省苏州市吴中区", sub(info, R.id.userinfo_addr));

        menu(info, "保存");
        // Saving asks for confirmation first; the server values are read only after the success
        // toast.
        confirm("是否保存已修改内容？");
        toastIs("用户资料修改成功！");
        JSONObject user = serverUser();
        assertEquals("阳光车主", user.getString("nickName"));
        assertEquals("2", user.getString("sex"));
        assertEquals("江苏省苏州市吴中区", user.getString("address"));
        // After a save nothing is pending, so a second save reports 无修改内容 again.
        menu(info, "保存");
        toastIs("无修改内容");
        // A dialog closed without confirming leaves save working.
        tap(info, R.id.userinfo_addr);
        // Cancelling the address dialog must not count as a change.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        clearToast();
        menu(info, "保存");
        toastIs("无修改内容");
    }

    /** Picks a photo in the avatar dialog and hands the result back; the server has it then. */
    static String upload(UserInfoActivity info, int row, String action, Intent result) throws Exception {
        // The server's headImage from before, so the upload is proven by a changed value.
        String before = serverUser().getString("headImage");
        tap(info, R.id.userinfo_rl_head);
        assertEquals("修改头像", shadowOf(dialog()).getTitle().toString());
        dialog().findViewById(row).performClick();
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        // The camera row must start ACTION_IMAGE_CAPTURE and the gallery row ACTION_GET_CONTENT.
        assertEquals(action, req.intent.getAction());
        clearToast();
        // Delivered with RESULT_OK and the given data, as the camera or the gallery app would.
        shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, result);
        toastIs("上传成功");
        String now = serverUser().getString("headImage");
        assertNotEquals(before, now);
        // The cached user must hold the same image value as the server.
        assertEquals(now, LoginUserHelper.getHelper().getUserInfo().headImage);
        return now;
    }

    @Test
    public void avatarFromCameraAndGalleryIsUploaded() throws Exception {
        UserInfoActivity info = profileOf("13912000021");
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera answer is the bitmap itself, in the "data" extra.
        upload(info, R.id.tv_camera, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The gallery answer is only a content Uri, so its PNG bytes are registered with the
        // shadow resolver for the screen to read.
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        upload(info, R.id.tv_gallery, Intent.ACTION_GET_CONTENT, new Intent().setData(uri));
    }
}
