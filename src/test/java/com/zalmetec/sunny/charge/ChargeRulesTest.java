package com.zalmetec.sunny.charge;

import android.app.*;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenletro.app.zxing.MipcaActivityCapture;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.module.charge.service.ChargeStatusServiceRefactor;
import com.zalmetec.sunny.module.charge.ui.*;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the charge screens rest on: start codes and the 7-try limit, status codes, the 16-character code. */
public class ChargeRulesTest extends ChargeTestBase {

    @Test
    public void startFailuresShowTheirReason() throws Exception {
        // elecError 1 on the first reply: the connection fault; OK stops the service and closes the screen.
        PaymentSuccedActivityRefactor pay = pay(chargeType(1000, 103, "3号交流桩(连线故障)"), R.id.rb_charge_type_money);
        start(pay);
        poll(3000);
        assertTrue(dialogText().contains("启动失败:连线故障,请检查"));
        ok();
        assertTrue(pay.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();

        // The pile is stopped at the station before it confirms: six undecided replies keep polling, the 7th fails.
        pay = pay(chargeType(1000, 105, "1号交流桩"), R.id.rb_charge_type_money);
        start(pay);
        call("charge/shutdown", "{\"orderNumber\":\"" + order + "\"}");
        for (int i = 1; i <= 6; i++) {
            poll(3000);
            assertTrue(noteText(ONGOING).contains("充电桩启动中"));
            assertFalse(dialogText().contains("启动故障"));
        }
        poll(3000);
        assertTrue(dialogText().contains("启动故障"));
        later(60000);
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The screen closes without OK and the service runs on: the next charge has its own seven tries.
        screens.get(screens.size() - 1).pause().stop().destroy();
        pay = pay(chargeType(1000, 105, "1号交流桩"), R.id.rb_charge_type_money);
        while (shadowOf(app).getNextStartedService() != null) ;
        pay.findViewById(R.id.btn_payment_ok).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        poll(3000);
        assertTrue(noteText(ONGOING).contains("充电桩启动中"));
        assertFalse(dialogText().contains("启动故障"));
        service.destroy();
        call("charge/shutdown", "{\"orderNumber\":\"" + order + "\"}");

        // Another driver takes the pile between paying and starting: the startup's refusal is shown.
        pay = pay(chargeType(1000, 105, "1号交流桩"), R.id.rb_charge_type_money);
        String taken = newOrder(token(newUser(1000)));
        call("charge/startup", "{\"orderNumber\":\"" + taken + "\"}");
        while (shadowOf(app).getNextStartedService() != null) ;
        pay.findViewById(R.id.btn_payment_ok).performClick();
        waitFor(() -> dialogText().contains("充电桩启动失败,请重试:(充电桩正在使用中)"));
        assertNull(shadowOf(app).getNextStartedService());
        ok();
        assertTrue(pay.isFinishing());
        call("charge/shutdown", "{\"orderNumber\":\"" + taken + "\"}");
    }

    @Test
    public void statusCodesDuringTheCharge() throws Exception {
        // Android restarts the killed service with its last intent, no screen bound: the charge
        // goes on (165), the session's start time kept, the notification updated.
        ChargeMonitorActivityRefactor monitor = monitor(1000, R.id.rb_charge_type_money);
        long started = ((ChargeStatusServiceRefactor.LocalBinder) service.get().onBind(new Intent())).getStartTime();
        Intent last = monitor.getIntent();
        screens.get(screens.size() - 1).pause().stop().destroy();
        Intent redelivered = new Intent(app, ChargeStatusServiceRefactor.class)
                .putExtra("gid", AC_PILE).putExtra("orderNumber", order);
        service.destroy();
        service = Robolectric.buildService(ChargeStatusServiceRefactor.class, redelivered).create()
                .startCommand(Service.START_FLAG_REDELIVERY, 2);
        poll(3000);
        poll(7000);
        assertTrue(noteText(ONGOING).contains("正在充电"));
        assertEquals(started, ((ChargeStatusServiceRefactor.LocalBinder) service.get().onBind(last)).getStartTime());
        service.destroy();
        service = null;
        call("charge/shutdown", "{\"orderNumber\":\"" + order + "\"}");

        // A charge "until full" (200 元): 165 while charging, then 170 ends the session as full.
        monitor = monitor(20000, 0);
        for (int i = 1; i < 6; i++) poll(7000);
        assertFalse(monitor.isFinishing());
        poll(7000);
        assertNull(note(ONGOING));
        assertEquals("阳光充电 | 电池已充满，金额以实际使用电量为准，点击查看结算信息", noteText(ALERT));
        assertTrue(monitor.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPileCodeHasSixteenCharacters() throws Exception {
        // Typed on the scanner that the station detail's menu opens (the field takes at most 16).
        login(newUser(0), PWD);
        PileStationDetailActivity detail = open(PileStationDetailActivity.class, stationIntent(101));
        shadowOf(detail).clickMenuItem(1);
        MipcaActivityCapture capture = next(detail, MipcaActivityCapture.class);
        assertTrue(screenText(capture).contains("二维码扫描"));
        for (String typed : new String[]{"", "320508000101000", "3205080001010001"}) {
            ((EditText) capture.findViewById(R.id.et_gid)).setText(typed);
            tap(capture, R.id.btn_gid);
            assertEquals(typed.length() == 16, capture.isFinishing());
        }
        assertEquals("无效的二维码", toast());
        assertEquals("3205080001010001", next(capture, ChargeTypeActivity.class).getIntent().getStringExtra("gid"));
        capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        next(capture, ChargeTypeActivity.class);
        assertNull(shadowOf(capture).getNextStartedActivity()); // one press submits once

        // A scanned text reaching the main screen: only 16 characters open the charge type, gated by login.
        MainActivity main = open(MainActivity.class, null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        scanned(main, "http://x.example/p");
        assertEquals("无效的二维码", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        scanned(main, "3205080001010001");
        assertEquals("3205080001010001", next(main, ChargeTypeActivity.class).getIntent().getStringExtra("gid"));
        guest();
        scanned(main, "3205080001010001");
        assertEquals(ChargeTypeActivity.class.getName(), next(main, LoginActivity.class).getIntent().getStringExtra("orginalAction"));
    }

    /** The scanner, opened from the main screen's menu, returns the text. */
    static void scanned(MainActivity main, String text) {
        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }
}
