package com.zalmetec.sunny.charge;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.service.ChargeStatusServiceRefactor;
import com.zalmetec.sunny.module.charge.ui.ChargeMonitorActivityRefactor;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.module.charge.ui.PaymentSuccedActivityRefactor;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;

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

/** Helpers of the charge area's tests: own users, screens kept to be closed, and Android's part for the status service. */
abstract class ChargeTestBase extends AppTest {
    static final String PWD = "123456";
    /** Ids of the status service's ongoing notification and of its alerts. */
    static final int ONGOING = 0x7b, ALERT = 0x7c;
    static int phones = 100000;

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    ServiceController<ChargeStatusServiceRefactor> service;
    String order;

    @Before
    public void guest() {
        LoginUserHelper.getHelper().logOut();
        // The device has the scanner's beep sound (a 200 ms clip).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Closes what the test left open, as Android does when the app goes. */
    @After
    public void close() {
        for (ActivityController<?> screen : screens)
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        try {
            if (order != null) call("charge/shutdown", "{\"orderNumber\":\"" + order + "\"}");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new user of this area (phone 13911......), registered through the backend and credited with money (fen). */
    static String newUser(int money) throws Exception {
        String phone = "13911" + (phones++);
        call("sms", "{\"mobile\":\"" + phone + "\",\"flag\":\"1\"}");
        call("member/reg", "{\"mobile\":\"" + phone + "\",\"pwd\":\"" + PWD + "\",\"securityCode\":\""
                + BackendServer.smsCode(phone) + "\"}");
        if (money > 0) {
            String token = call("member/login", "{\"mobile\":\"" + phone + "\",\"pwd\":\"" + PWD + "\"}")
                    .getJSONObject("body").getString("token");
            call("alipay/getParams", "{\"userToken\":\"" + token + "\",\"money\":" + money + "}");
            BackendServer.confirmPayment(BackendServer.lastTradeNo());
        }
        return phone;
    }

    /** A backend call (POST with the JSON, or GET without). */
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

    /** The intent a station row builds: the station as the station list gives it. */
    static Intent stationIntent(long id) throws Exception {
        for (Object row : call("pileStation/list/120.5853/31.2990/0/10/1", null).getJSONArray("body"))
            if (((JSONObject) row).getLongValue("id") == id)
                return new Intent(RuntimeEnvironment.getApplication(), PileStationDetailActivity.class)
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

    /** A new user with the money (fen) taps the station's free pile and gets the charge type screen. */
    ChargeTypeActivity chargeType(int money, long station, String pile) throws Exception {
        login(newUser(money), PWD);
        PileStationDetailActivity detail = open(PileStationDetailActivity.class, stationIntent(station));
        waitFor(() -> find(detail, pile) != null);
        click(find(detail, pile));
        return next(detail, ChargeTypeActivity.class);
    }

    /** Chooses the way to charge (a radio id, or 0 for the preset) and pays: the payment screen. */
    PaymentSuccedActivityRefactor pay(ChargeTypeActivity type, int radio) {
        if (radio != 0) type.findViewById(radio).performClick();
        type.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(type).peekNextStartedActivity() != null);
        PaymentSuccedActivityRefactor pay = next(type, PaymentSuccedActivityRefactor.class);
        order = pay.getIntent().getStringExtra("orderNumber");
        return pay;
    }

    /** Taps 开始充电 with Android's part: the status service is created, started with the app's intent and bound. */
    void start(PaymentSuccedActivityRefactor pay) {
        service = Robolectric.buildService(ChargeStatusServiceRefactor.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChargeStatusServiceRefactor.class), service.get().onBind(new Intent()));
        while (shadowOf(app).getNextStartedService() != null) ;
        pay.findViewById(R.id.btn_payment_ok).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    /** A new user pays for a charge (the way's radio) at 高铁新城's AC pile and starts it: the monitor. */
    ChargeMonitorActivityRefactor monitor(int money, int radio) throws Exception {
        PaymentSuccedActivityRefactor pay = pay(chargeType(money, 105, "1号交流桩"), radio);
        start(pay);
        for (int i = 0; i < 3; i++) poll(3000);
        return next(pay, ChargeMonitorActivityRefactor.class);
    }

    /** Lets the service's next poll fall due and waits until its reply shows (notification or dialog). */
    void poll(long delay) {
        Notification before = note(ONGOING);
        Dialog dialog = ShadowDialog.getLatestDialog();
        later(delay);
        waitFor(() -> note(ONGOING) != before || ShadowDialog.getLatestDialog() != dialog);
    }

    Notification note(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** What a notification shows: its custom layout's texts, or title and text. */
    String noteText(int id) {
        Notification n = note(id);
        if (n.extras.getString(Notification.EXTRA_TEXT) != null)
            return n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT);
        StringBuilder sb = new StringBuilder();
        texts(n.contentView.apply(app, new FrameLayout(app)), sb);
        return sb.toString();
    }

    /** The text of the latest toast (the app's toasts show a custom view). */
    static String toastText() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.content)).getText().toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? screenTextOf(d.getWindow().getDecorView()) : "";
    }

    static String screenTextOf(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
    }

    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view, or the nearest parent that handles taps (a list row). */
    static void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the dialog's OK button. */
    static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
