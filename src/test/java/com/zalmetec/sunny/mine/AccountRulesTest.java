package com.zalmetec.sunny.mine;

import android.content.*;
import android.widget.*;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.*;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.module.mine.ui.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/** Rules the account screens rest on: ranks, the return after login, the length cap, the SMS countdown. */
public class AccountRulesTest extends MineTest {

    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static LoginActivity logIn(Intent loginIntent) {
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        type(login, R.id.et_login_mobile, "13800000000");
        type(login, R.id.et_login_pwd, "123456");
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void ranksGateScreensAndLoginReturnsToThem() {
        SettingActivity from = launch(SettingActivity.class);
        PermissionHelper gate = PermissionHelper.getHelper();
        // A visitor reaches visitor screens, listed or not.
        gate.startActivity(from, new Intent(from, SettingActivity.class));
        next(from, SettingActivity.class);
        gate.startActivity(from, new Intent(from, AboutActivity.class));
        next(from, AboutActivity.class);

        // A login-gated screen sends a visitor to login with the target and its extras, then on.
        gate.startActivity(from, new Intent(from, ChargeTypeActivity.class).putExtra("gid", "3205080001030001"));
        Intent toLogin = next(from, LoginActivity.class);
        assertEquals(0, toLogin.getIntExtra("actionType", -1));
        assertEquals("3205080001030001", next(logIn(toLogin), ChargeTypeActivity.class).getStringExtra("gid"));

        // Logged in, and as a real-name user, the gate lets the start through.
        gate.startActivity(from, new Intent(from, UserInfoActivity.class));
        next(from, UserInfoActivity.class);
        LoginUserHelper.getHelper().getUserInfo().isRealName = true;
        gate.startActivityForResult(from, new Intent(from, UserInfoActivity.class), 5);
        assertEquals(5, shadowOf(from).getNextStartedActivityForResult().requestCode);
        next(from);

        // For a result, a visitor goes to login without extras; login then only closes.
        LoginUserHelper.getHelper().logOut();
        gate.startActivityForResult(from, new Intent(from, UserInfoActivity.class).putExtra("x", 1), 5);
        toLogin = next(from, LoginActivity.class);
        assertEquals(1, toLogin.getIntExtra("actionType", -1));
        assertFalse(toLogin.hasExtra("x"));
        assertNull(next(logIn(toLogin)));
        // Login with no target only closes too.
        LoginUserHelper.getHelper().logOut();
        assertNull(next(logIn(null)));
    }

    @Test
    public void serverRefusalsShowItsMessage() {
        assertFalse(tryLogin("13912000031", "abc123"));
        assertEquals("该手机号未注册", toast());
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.et_regist_mobile, "13912000031");
        type(reg, R.id.et_regist_pwd, "abc123");
        type(reg, R.id.et_regist_yzm, "000000");
        tap(reg, R.id.btn_register);
        toastIs("验证码错误");
        assertFalse(reg.isFinishing());
        // A refused reset keeps the screen and the login, for another try.
        login("13800000000", "123456");
        ForgetPwdActivity f = launch(ForgetPwdActivity.class);
        type(f, R.id.tv_change_mob, "13800000000");
        type(f, R.id.et_change_code, "000000");
        type(f, R.id.et_change_new, "abc123");
        type(f, R.id.et_change_checked, "abc123");
        clearToast();
        menu(f, "修改");
        toastIs("验证码错误");
        assertFalse(f.isFinishing());
        assertTrue(LoginUserHelper.getHelper().isLogined());
        assertTrue(tryLogin("13800000000", "123456"));
    }

    @Test
    public void textFieldsAreCappedAtTheirLength() {
        int[] types = {1, 2, 4};
        int[] caps = {10, 11, 8};
        for (int i = 0; i < types.length; i++) {
            Intent in = new Intent().putExtra("type", types[i]).putExtra("data", "");
            ProfileModifyActivity p = launch(ProfileModifyActivity.class, in);
            EditText field = p.findViewById(R.id.et_profile);
            clearToast();
            field.getText().append("1234567890123".substring(0, caps[i])); // as the keyboard types
            assertEquals(caps[i], field.length());
            assertEquals("-", toast());
            field.getText().append("9");
            assertEquals(caps[i], field.length());
            assertEquals("最多能输入" + caps[i] + "个字符", toast());
            menu(p, "修改");
            assertEquals("1234567890123".substring(0, caps[i]), shadowOf(p).getResultIntent().getStringExtra("result"));
            assertEquals(types[i], shadowOf(p).getResultCode());
        }
    }

    @Test
    public void smsCountdownLocksTheButtonAndOutlivesTheScreen() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity reg = c.get();
        TextView button = reg.findViewById(R.id.tv_getyzm);
        // A refused send (the number is registered) leaves the button free.
        type(reg, R.id.et_regist_mobile, "13800000000");
        button.performClick();
        toastIs("发送失败");
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());

        type(reg, R.id.et_regist_mobile, "13912000030");
        button.performClick();
        toastIs("发送成功，请耐心等候手机信息");
        later(30000);
        assertEquals("30 s", button.getText().toString());
        assertFalse(button.isClickable());
        // The rest is kept by the wall clock (System.currentTimeMillis: later() does not move it).
        c.pause().stop().destroy();
        RegisterActivity again = launch(RegisterActivity.class);
        TextView button2 = again.findViewById(R.id.tv_getyzm);
        assertTrue(button2.getText().toString(), button2.getText().toString().matches("(2[5-9]|30) s"));
        assertFalse(button2.isClickable());
        later(30000);
        assertEquals("获取验证码", button2.getText().toString());
        assertTrue(button2.isClickable());

        // The password screens lock as a number is sent to, whatever the send gives, for 60 s.
        ForgetPwdActivity f = launch(ForgetPwdActivity.class);
        TextView code = f.findViewById(R.id.tv_getcode);
        code.performClick();
        toastIs("手机号不能为空");
        type(f, R.id.tv_change_mob, "13800000000");
        code.performClick();
        later(1000);
        assertFalse(code.isClickable());
        assertEquals("59s", code.getText().toString());
        later(59000);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());
    }
}
