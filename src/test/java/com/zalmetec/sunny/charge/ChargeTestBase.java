package com.zalmetec.sunny.charge;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.service.ChargeStatusServiceRefactor;
import com.zalmetec.sunny.module.charge.ui.*;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The charge area's helpers: own users, screens closed after each test, Android's part for the status service. */
abstract class ChargeTestBase extends AppTest {
    static final String PWD = "123456", AC_PILE = "3205070001050001";
    /** The status service's notification ids: ongoing, alert. */
    static final int ONGOING = 0x7b, ALERT = 0x7c;
    static int phones = 100000;

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> screens = new ArrayList<>();
    ServiceController<ChargeStatusServiceRefactor> service;
    String order;

    @Before
    public void guest() {
        LoginUserHelper.getHelper().logOut();
        // The device has the scanner's beep (200 ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Closes what the test left open and ends its charge (the pile is free again). */
    @After
    public void close() throws Exception {
        for (ActivityController<?> screen : screens)
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        if (order != null) call("charge/shutdown", "{\"orderNumber\":\"" + order + "\"}");
    }

    /** A new user (phone 13911......) registered through the backend, with money (fen) recharged. */
    static String newUser(int money) throws Exception {
        String phone = "13911" + (phones++);
        call("sms", "{\"mobile\":\"" + phone + "\",\"flag\":\"1\"}");
        call("member/reg", "{\"mobile\":\"" + phone + "\",\"pwd\":\"" + PWD + "\",\"securityCode\":\""
                + BackendServer.smsCode(phone) + "\"}");
        if (money > 0) {
            call("alipay/getParams", "{\"userToken\":\"" + token(phone) + "\",\"money\":" + money + "}");
            BackendServer.confirmPayment(BackendServer.lastTradeNo());
        }
        return phone;
    }

    static String token(String phone) throws Exception {
        return call("member/login", "{\"mobile\":\"" + phone + "\",\"pwd\":\"" + PWD + "\"}").getJSONObject("body").getString("token");
    }

    /** An order of 10 元 on the AC pile, made from another phone. */
    static String newOrder(String token) throws Exception {
        return call("chargeOrder", "{\"gid\":\"" + AC_PILE + "\",\"token\":\"" + token
                + "\",\"cdWay\":\"4\",\"orderMoney\":\"10\",\"cdValue\":\"10\"}").getString("orderNumber");
    }

    static JSONObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The intent a station row builds. */
    Intent stationIntent(long id) throws Exception {
        for (Object row : call("pileStation/list/120.5853/31.2990/0/10/1", null).getJSONArray("body"))
            if (((JSONObject) row).getLongValue("id") == id)
                return new Intent(app, PileStationDetailActivity.class)
                        .putExtra("station", JSON.parseObject(row.toString(), PileStation.class));
        throw new AssertionError("no station " + id);
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen that `from` started last, opened as Android would. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
        return open(cls, i);
    }

    /** A new user with the money taps the station's free pile: the charge type screen. */
    ChargeTypeActivity chargeType(int money, long station, String pile) throws Exception {
        login(newUser(money), PWD);
        PileStationDetailActivity detail = open(PileStationDetailActivity.class, stationIntent(station));
        waitFor(() -> find(detail, pile) != null);
        click(find(detail, pile));
        return next(detail, ChargeTypeActivity.class);
    }

    /** Chooses the way to charge (a radio id, or 0) and pays: the payment screen. */
    PaymentSuccedActivityRefactor pay(ChargeTypeActivity type, int radio) {
        if (radio != 0) type.findViewById(radio).performClick();
        type.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(type).peekNextStartedActivity() != null);
        PaymentSuccedActivityRefactor pay = next(type, PaymentSuccedActivityRefactor.class);
        order = pay.getIntent().getStringExtra("orderNumber");
        return pay;
    }

    /** Taps 开始充电; as Android, creates, starts (the app's intent) and binds the status service. */
    void start(PaymentSuccedActivityRefactor pay) {
        service = Robolectric.buildService(ChargeStatusServiceRefactor.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChargeStatusServiceRefactor.class), service.get().onBind(new Intent()));
        while (shadowOf(app).getNextStartedService() != null) ;
        pay.findViewById(R.id.btn_payment_ok).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    /** A new user pays a charge at 高铁新城's AC pile and starts it: the monitor. */
    ChargeMonitorActivityRefactor monitor(int money, int radio) throws Exception {
        PaymentSuccedActivityRefactor pay = pay(chargeType(money, 105, "1号交流桩"), radio);
        start(pay);
        for (int i = 0; i < 3; i++) poll(3000);
        return next(pay, ChargeMonitorActivityRefactor.class);
    }

    /** Lets the service's next poll fall due; waits for its reply to show (notification or dialog). */
    void poll(long delay) {
        Notification before = note(ONGOING);
        Dialog dialog = ShadowDialog.getLatestDialog();
        later(delay);
        waitFor(() -> note(ONGOING) != before || ShadowDialog.getLatestDialog() != dialog);
    }

    Notification note(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Title and text, or the custom layout's texts. */
    String noteText(int id) {
        Notification n = note(id);
        if (n.extras.getString(Notification.EXTRA_TEXT) != null)
            return n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT);
        return texts(n.contentView.apply(app, new FrameLayout(app)), new StringBuilder()).toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView(), new StringBuilder()).toString() : "";
    }

    static StringBuilder texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return sb;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        return sb;
    }

    static View find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        return null;
    }

    /** Taps the view or the nearest parent that handles taps (a list row). */
    static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static void tap(Activity a, int id) { a.findViewById(id).performClick(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
