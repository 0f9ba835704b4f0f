package com.zalmetec.sunny.mine;

import android.content.Intent;
import android.view.View;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.CollectActivity;
import com.zalmetec.sunny.module.mine.ui.ForgetPwdActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;
import com.zalmetec.sunny.module.mine.ui.MyOrderActivity;
import com.zalmetec.sunny.module.mine.ui.MyWalletActivity;
import com.zalmetec.sunny.module.mine.ui.RegisterActivity;
import com.zalmetec.sunny.module.mine.ui.SettingActivity;
import com.zalmetec.sunny.module.mine.ui.UserInfoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J15-J19: the user centre, login, register, forgotten and changed password. */
public class AccountJobsTest extends MineTest {

    @Test
    public void userCentreGuestAndLoggedIn() {
        ActivityController<MainActivity> c = userCentre();
        MainActivity main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_uc_name).getVisibility());
        int[] rows = {R.id.img_head, R.id.cli_order, R.id.cli_wallet, R.id.cli_collect};
        String[] targets = {UserInfoActivity.class.getName(), MyOrderActivity.class.getName(),
                MyWalletActivity.class.getName(), CollectActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(targets[i], next.getStringExtra("orginalAction"));
        }
        main.findViewById(R.id.cli_setting).performClick();
        follow(main, SettingActivity.class);

        login("13800000000", "123456");
        c.pause().resume();
        assertTrue(screenText(main), screenText(main).contains(LoginUserHelper.getHelper().getUserInfo().nickName));
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(targets[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginChecksAndReturnsToTheAskingScreen() {
        MainActivity main = userCentre().get();
        main.findViewById(R.id.cli_order).performClick();
        LoginActivity screen = follow(main, LoginActivity.class);
        screen.findViewById(R.id.btn_login).performClick();
        toastIs("请输入手机号");
        type(screen, R.id.et_login_mobile, "13800000000");
        screen.findViewById(R.id.btn_login).performClick();
        toastIs("请输入密码");
        type(screen, R.id.et_login_pwd, "654321");
        screen.findViewById(R.id.btn_login).performClick();
        toastIs("密码错误");
        assertFalse(LoginUserHelper.getHelper().isLogined());
        type(screen, R.id.et_login_pwd, "123456");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(screen::isFinishing);
        assertEquals("13800000000", LoginUserHelper.getHelper().getUserInfo().mobile);
        follow(screen, MyOrderActivity.class);
        android.content.SharedPreferences sp = screen.getSharedPreferences("userInfo", 0);
        assertTrue(sp.getBoolean("isLogined", false));
        assertEquals("13800000000", sp.getString("account", null));
        assertEquals("123456", sp.getString("pwd", null));
        // The start page logs in again with what was saved.
        LoginUserHelper.getHelper().logOut();
        launch(com.zalmetec.sunny.base.StartPage.class);
        waitFor(() -> LoginUserHelper.getHelper().isLogined());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String phone = "13912000017";
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = follow(login, RegisterActivity.class);
        assertTrue(screenText(reg).contains("注册"));
        type(reg, R.id.et_regist_mobile, "15412345678");
        reg.findViewById(R.id.tv_getyzm).performClick();
        toastIs("输入的手机号有误，请重新输入");
        type(reg, R.id.et_regist_mobile, phone);
        reg.findViewById(R.id.tv_getyzm).performClick();
        toastIs("发送成功，请耐心等候手机信息");
        type(reg, R.id.et_regist_pwd, "12345");
        reg.findViewById(R.id.btn_register).performClick();
        toastIs("密码为6-20字母或数字组合");
        type(reg, R.id.et_regist_pwd, "abc123");
        type(reg, R.id.et_regist_yzm, BackendServer.smsCode(phone));
        reg.findViewById(R.id.btn_register).performClick();
        toastIs("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(tryLogin(phone, "abc123"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = "13912000018";
        register(phone, "old123");
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_question).performClick();
        ForgetPwdActivity f = follow(login, ForgetPwdActivity.class);
        f.findViewById(R.id.tv_getcode).performClick();
        toastIs("手机号不能为空");
        later(60000);
        type(f, R.id.tv_change_mob, phone);
        f.findViewById(R.id.tv_getcode).performClick();
        toastIs("发送成功，请耐心等候手机信息");
        type(f, R.id.et_change_new, "new1");
        menu(f, "修改");
        toastIs("密码为6-20字母或数字组合");
        type(f, R.id.et_change_new, "new123");
        type(f, R.id.et_change_checked, "new124");
        menu(f, "修改");
        toastIs("输入不一致，请重新输入！");
        type(f, R.id.et_change_checked, "new123");
        type(f, R.id.et_change_code, BackendServer.smsCode(phone));
        menu(f, "修改");
        toastIs("操作成功，请登录");
        assertTrue(f.isFinishing());
        assertFalse(tryLogin(phone, "old123"));
        assertEquals("密码错误", shown());
        assertTrue(tryLogin(phone, "new123"));
    }
}
