package com.zalmetec.sunny.mine;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.*;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.*;
import com.zalmetec.sunny.util.ToastDateUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import server.BackendServer;
import static org.junit.Assert.*;

/** Helpers of the account and settings tests. Users that change anything have phones 13912…. */
public abstract class MineTest extends AppTest {

    @Before
    public void loggedOut() {
        LoginUserHelper.getHelper().logOut();
    }

    static void clearToast() {
        ToastDateUtils.showToast("-");
    }

    /** Waits for the app's toast to show this text. */
    static void toastIs(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static void shows(Activity a, String... texts) {
        for (String t : texts) assertTrue(screenText(a), screenText(a).contains(t));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the options-menu item with this title, as the toolbar does. */
    static void menu(Activity a, String title) {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++)
            if (title.contentEquals(m.getItem(i).getTitle())) {
                a.onOptionsItemSelected(m.getItem(i));
                return;
            }
        fail("no menu item " + title);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps OK of the dialog on screen, whose title must be the given one. */
    static void confirm(String title) {
        AlertDialog d = dialog();
        assertEquals(title, org.robolectric.Shadows.shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The main screen on its "我的" tab. */
    static ActivityController<MainActivity> userCentre() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().getViewPager().setCurrentItem(2);
        return c;
    }

    /** Registers a user on the register screen. */
    static void register(String phone, String pwd) {
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.et_regist_mobile, phone);
        tap(reg, R.id.tv_getyzm);
        waitFor(() -> BackendServer.smsCode(phone) != null);
        type(reg, R.id.et_regist_pwd, pwd);
        type(reg, R.id.et_regist_yzm, BackendServer.smsCode(phone));
        tap(reg, R.id.btn_register);
        waitFor(reg::isFinishing);
    }

    /** Tries a login; true when logged in, else the toast says why. */
    static boolean tryLogin(String phone, String pwd) {
        LoginUserHelper.getHelper().logOut();
        LoginActivity screen = launch(LoginActivity.class);
        type(screen, R.id.et_login_mobile, phone);
        type(screen, R.id.et_login_pwd, pwd);
        clearToast();
        tap(screen, R.id.btn_login);
        waitFor(() -> LoginUserHelper.getHelper().isLogined() || !"-".equals(toast()));
        return LoginUserHelper.getHelper().isLogined();
    }

    /** What the server's member/query returns for the logged-in user. */
    static JSONObject serverUser() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + "member/query").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"token\":\"" + LoginUserHelper.getHelper().getUserInfo().token + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body");
    }

    /** The screen started next (by any screen: Robolectric keeps one list). */
    static Intent next(Activity a, Class<?> cls) {
        Intent i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
