package com.zalmetec.sunny.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;
import com.zalmetec.sunny.module.mine.ui.RegisterActivity;
import com.zalmetec.sunny.util.ToastDateUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Helpers of the account and settings tests. Users that change anything have phones 13912…. */
public abstract class MineTest extends AppTest {

    @Before
    public void loggedOut() {
        LoginUserHelper.getHelper().logOut();
    }

    /** Text of the app's toast (ToastDateUtils keeps one toast whose text view changes). */
    static String shown() {
        if (ToastDateUtils.toast == null) return null;
        return ((TextView) ToastDateUtils.toast.getView().findViewById(R.id.content)).getText().toString();
    }

    static void clearToast() {
        ToastDateUtils.showToast("-");
    }

    /** Waits for the app's toast to show this text. */
    static void toastIs(String text) {
        waitFor(() -> text.equals(shown()));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the options-menu item with this title, as the toolbar does. */
    static void menu(Activity a, String title) {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                a.onOptionsItemSelected(item);
                return;
            }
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

    /** Registers a user through the register screen with the code the server sent. */
    static void register(String phone, String pwd) {
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.et_regist_mobile, phone);
        reg.findViewById(R.id.tv_getyzm).performClick();
        waitFor(() -> BackendServer.smsCode(phone) != null);
        type(reg, R.id.et_regist_pwd, pwd);
        type(reg, R.id.et_regist_yzm, BackendServer.smsCode(phone));
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
    }

    /** Tries a login on the login screen; true when it logged in, else the toast shows why. */
    static boolean tryLogin(String phone, String pwd) {
        LoginUserHelper.getHelper().logOut();
        LoginActivity screen = launch(LoginActivity.class);
        type(screen, R.id.et_login_mobile, phone);
        type(screen, R.id.et_login_pwd, pwd);
        clearToast();
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> LoginUserHelper.getHelper().isLogined() || !"-".equals(shown()));
        return LoginUserHelper.getHelper().isLogined();
    }

    /** What the server's member/query returns for the logged-in user. */
    static JSONObject serverUser() throws Exception {
        JSONObject p = new JSONObject();
        p.put("token", LoginUserHelper.getHelper().getUserInfo().token);
        JSONObject reply = post("member/query", p.toJSONString());
        return reply.getJSONObject("body");
    }

    static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
