package com.zalmetec.sunny.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.mine.ui.ChangePwdActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;
import com.zalmetec.sunny.module.mine.ui.ProfileModifyActivity;
import com.zalmetec.sunny.module.mine.ui.UserInfoActivity;
import com.zalmetec.sunny.widget.ClickableListItem;
import com.zalmetec.sunny.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J19-J21: change password, the profile with its edits, address wheels and avatar. */
public class ProfileJobsTest extends MineTest {

    /** The profile screen as the user centre's avatar opens it, for a new logged-in user. */
    static UserInfoActivity profileOf(String phone) {
        register(phone, "pro123");
        assertTrue(tryLogin(phone, "pro123"));
        com.zalmetec.sunny.module.main.ui.MainActivity main = userCentre().get();
        main.findViewById(R.id.img_head).performClick();
        return follow(main, UserInfoActivity.class);
    }

    static String sub(Activity a, int id) {
        return ((ClickableListItem) a.findViewById(id)).getSubTitle();
    }

    /** Opens a profile row's edit screen, lets it edit and hands its result back as Android does. */
    static ProfileModifyActivity edit(UserInfoActivity info, int row) {
        info.findViewById(row).performClick();
        return launch(ProfileModifyActivity.class, shadowOf(info).peekNextStartedActivityForResult().intent);
    }

    static void handBack(UserInfoActivity info, ProfileModifyActivity edit) {
        assertTrue(edit.isFinishing());
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Picks the wheel rows of the address dialog and confirms it. */
    static void pickAddress(UserInfoActivity info, int province, int city, int district) {
        info.findViewById(R.id.userinfo_addr).performClick();
        ((WheelView) dialog().findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) dialog().findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) dialog().findViewById(R.id.id_district)).setCurrentItem(district);
        confirm("修改常驻地");
    }

    @Test
    public void changedPasswordIsTheOneThatWorks() {
        String phone = "13912000019";
        UserInfoActivity info = profileOf(phone);
        info.findViewById(R.id.userinfo_pwd).performClick();
        ChangePwdActivity c = follow(info, ChangePwdActivity.class);
        assertTrue(screenText(c).contains("修改密码") && screenText(c).contains(phone));
        c.findViewById(R.id.tv_getcode).performClick();
        toastIs("发送成功，请耐心等候手机信息");
        type(c, R.id.et_change_new, "chg123");
        menu(c, "修改");
        toastIs("请再次输入修改密码");
        type(c, R.id.et_change_checked, "chg124");
        menu(c, "修改");
        toastIs("输入不一致，请重新输入！");
        type(c, R.id.et_change_checked, "chg123");
        type(c, R.id.et_change_code, BackendServer.smsCode(phone));
        menu(c, "修改");
        toastIs("修改成功，请重新登录");
        assertTrue(c.isFinishing());
        assertFalse(LoginUserHelper.getHelper().isLogined());
        follow(c, LoginActivity.class);
        assertFalse(tryLogin(phone, "pro123"));
        assertTrue(tryLogin(phone, "chg123"));
    }

    @Test
    public void profileEditsAreSavedOnlyWhenChanged() throws Exception {
        UserInfoActivity info = profileOf("13912000020");
        assertTrue(screenText(info).contains("个人信息") && screenText(info).contains("13912000020"));
        menu(info, "保存");
        toastIs("无修改内容");

        ProfileModifyActivity name = edit(info, R.id.userinfo_name);
        assertTrue(screenText(name).contains("昵称"));
        type(name, R.id.et_profile, "");
        menu(name, "修改");
        toastIs("请输入内容");
        type(name, R.id.et_profile, "阳光车主");
        menu(name, "修改");
        handBack(info, name);
        ProfileModifyActivity sex = edit(info, R.id.userinfo_sex);
        sex.findViewById(R.id.container_female).performClick();
        menu(sex, "修改");
        handBack(info, sex);
        // The wheels of assets/province_data.xml; a municipality shows without its province name.
        pickAddress(info, 0, 0, 3);
        assertEquals("北京市海淀区", sub(info, R.id.userinfo_addr));
        pickAddress(info, 2, 0, 2);
        assertEquals("阳光车主", sub(info, R.id.userinfo_name));
        assertEquals("女", sub(info, R.id.userinfo_sex));
        assertEquals("江苏省苏州市吴中区", sub(info, R.id.userinfo_addr));

        menu(info, "保存");
        confirm("是否保存已修改内容？");
        toastIs("用户资料修改成功！");
        JSONObject user = serverUser();
        assertEquals("阳光车主", user.getString("nickName"));
        assertEquals("2", user.getString("sex"));
        assertEquals("江苏省苏州市吴中区", user.getString("address"));
        menu(info, "保存");
        toastIs("无修改内容");
    }

    @Test
    public void avatarFromCameraAndGalleryIsUploaded() throws Exception {
        UserInfoActivity info = profileOf("13912000021");
        String before = serverUser().getString("headImage");

        info.findViewById(R.id.userinfo_rl_head).performClick();
        assertEquals("修改头像", shadowOf(dialog()).getTitle().toString());
        dialog().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        clearToast();
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        toastIs("上传成功");
        String fromCamera = serverUser().getString("headImage");
        assertNotEquals(before, fromCamera);
        assertEquals(fromCamera, LoginUserHelper.getHelper().getUserInfo().headImage);

        info.findViewById(R.id.userinfo_rl_head).performClick();
        dialog().findViewById(R.id.tv_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        clearToast();
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        toastIs("上传成功");
        String fromGallery = serverUser().getString("headImage");
        assertNotEquals(fromCamera, fromGallery);
        assertEquals(fromGallery, LoginUserHelper.getHelper().getUserInfo().headImage);
    }
}
