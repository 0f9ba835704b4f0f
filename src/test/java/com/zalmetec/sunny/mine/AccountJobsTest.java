/*
 * Tests of the account screens, built on MineTest's helpers: the user centre as guest and after
 * login, login's field checks and its return to the screen that asked, registration with an SMS
 * code, and the password reset. A guest's tap on a protected row opens login with the target class
 * name in the orginalAction extra. After a good login the login screen finishes and that target
 * opens. Codes come from BackendServer.smsCode, and the toasts are checked in the order the
 * screens' checks fire.
 */
package com.zalmetec.sunny.mine;

import android.content.*;
import android.view.View;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.*;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.*;
import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/** The user centre, login, register and the forgotten password. */
public class AccountJobsTest extends MineTest {

    @Test
    public void userCentreGuestAndLoggedIn() {
        ActivityController<MainActivity> c = userCentre();
        MainActivity main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_uc_name).getVisibility());
        // rows and targets are parallel arrays in which index i of one pairs with index i of the
        // other, so both must change together.
        int[] rows = {R.id.img_head, R.id.cli_order, R.id.cli_wallet, R.id.cli_collect};
        Class<?>[] targets = {UserInfoActivity.class, MyOrderActivity.class, MyWalletActivity.class, CollectActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(targets[i].getName(), next(main, LoginActivity.class).getStringExtra("orginalAction"));
        }
        tap(main, R.id.cli_setting);
        follow(main, SettingActivity.class);

        login("13800000000", "123456");
        // After the login, pausing and resuming the same activity is what brings the nickname up,
        // with no new screen.
        c.pause().resume();
        shows(main, LoginUserHelper.getHelper().getUserInfo().nickName);
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            next(main, targets[i]);
        }
    }

    @Test
    public void loginChecksAndReturnsToTheAskingScreen() {
        MainActivity main = userCentre().get();
        tap(main, R.id.cli_order);
        LoginActivity screen = follow(main, LoginActivity.class);
        // The checks fire in order: empty mobile, empty password, then a wrong password. A refused
        // login leaves the user logged out.
        tap(screen, R.id.btn_login);
        toastIs("请输入手机号");
        type(screen, R.id.et_login_mobile, "13800000000");
        tap(screen, R.id.btn_login);
        toastIs("请输入密码");
        type(screen, R.id.et_login_pwd, "654321");
        tap(screen, R.id.btn_login);
        toastIs("密码错误");
        assertFalse(LoginUserHelper.getHelper().isLogined());
        type(screen, R.id.et_login_pwd, "123456");
        tap(screen, R.id.btn_login);
        waitFor(screen::isFinishing);
        assertEquals("13800000000", LoginUserHelper.getHelper().getUserInfo().mobile);
        follow(screen, MyOrderActivity.class);
        // A successful login leaves the flag, account and password in the userInfo preferences.
        SharedPreferences sp = screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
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
        tap(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        shows(reg, "注册");
        // 15412345678 is refused by the mobile check before any code is sent.
        type(reg, R.id.et_regist_mobile, "15412345678");
        tap(reg, R.id.tv_getyzm);
        toastIs("输入的手机号有误，请重新输入");
        type(reg, R.id.et_regist_mobile, phone);
        tap(reg, R.id.tv_getyzm);
        toastIs("发送成功，请耐心等候手机信息");
        // A five-character password breaks the 6 to 20 rule, so registration stops there.
        type(reg, R.id.et_regist_pwd, "12345");
        tap(reg, R.id.btn_register);
        toastIs("密码为6-20字母或数字组合");
        type(reg, R.id.et_regist_pwd, "abc123");
        type(reg, R.id.et_regist_yzm, BackendServer.smsCode(phone));
        tap(reg, R.id.btn_register);
        toastIs("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(tryLogin(phone, "abc123"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = "13912000018";
        register(phone, "old123");
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.tv_question);
        ForgetPwdActivity f = follow(login, ForgetPwdActivity.class);
        tap(f, R.id.tv_getcode);
        toastIs("手机号不能为空");
        later(60000);
        type(f, R.id.tv_change_mob, phone);
        tap(f, R.id.tv_getcode);
        toastIs("发送成功，请耐心等候手机信息");
        type(f, R.id.et_change_new, "new1");
        // The change is sent through the options item titled 修改. The length check runs first, then
        // the check that both new fields agree, then the code.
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
        // The old password now gets 密码错误, and the new one logs in.
        assertFalse(tryLogin(phone, "old123"));
        assertEquals("密码错误", toast());
        assertTrue(tryLogin(phone, "new123"));
    }
}
