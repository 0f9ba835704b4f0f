/*
 * Exercises the station detail, comments, QR scanning, charge type, payment, startup, monitor and
 * settlement screens the way a user moves through them. Each test checks what shows on screen and
 * in dialogs, toasts and notifications, and what call() reads back for the order and the account.
 * Tests step from screen to screen by taking the activity each one started, and waits are made
 * explicit with poll(), later() and waitFor(), so the order of taps and waits is part of each
 * check. The helpers at the end supply input a test run lacks: a push broadcast, a dropped
 * network, a finger swipe and a camera frame holding a QR code.
 */
package com.zalmetec.sunny.charge;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.*;
import android.widget.EditText;

import com.fenletro.app.zxing.MipcaActivityCapture;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.charge.ui.*;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Station detail, comments, scanning and charging, as a user meets them. */
public class ChargeJobsTest extends ChargeTestBase {

    @Test
    public void stationDetailShowsItsPilesAndActions() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        waitFor(() -> find(main, "姑苏人民路充电站") != null);
        click(find(main, "姑苏人民路充电站"));
        PileStationDetailActivity detail = next(main, PileStationDetailActivity.class);
        waitFor(() -> find(detail, "4号交流桩") != null);
        String s = screenText(detail);
        // Each kind shows 1/2, which matches one 空闲 pile out of two per kind in the list below;
        // the tab after 直流桩 is part of the expected text.
        assertTrue(s, s.contains("直流桩(1/2) | 交流桩(1/2)") && s.contains("0512-65000101")
                && s.contains("1号直流桩 |  直流桩\t |  1.5 元/度 |  空闲 | 2号直流桩 |  直流桩\t |  1.5 元/度 |  忙碌 | "
                + "3号交流桩 |  交流桩 |  1.2 元/度 |  空闲 | 4号交流桩 |  交流桩 |  1.2 元/度 |  掉线"));
        click(find(detail, "2号直流桩"));
        // A 忙碌 pile opens nothing; the detail screen shows the in-use message with a retry
        // instead.
        assertTrue(screenText(detail).contains("充电桩已被使用或故障 | 重试"));
        // With the AC tab and the free-only box on, AC piles move ahead of DC ones, and the 忙碌 and
        // 掉线 piles drop out.
        tap(detail, R.id.rb_ac);
        tap(detail, R.id.cb_free);
        s = screenText(detail);
        assertTrue(s, s.indexOf("3号交流桩") < s.indexOf("1号直流桩") && !s.contains("忙碌") && !s.contains("掉线"));
        // The free-only box stays checked, so switching to DC only reorders the list: DC piles
        // come first and there is still no busy pile.
        tap(detail, R.id.rb_dc);
        s = screenText(detail);
        assertTrue(s, s.indexOf("1号直流桩") < s.indexOf("3号交流桩") && !s.contains("忙碌"));

        tap(detail, R.id.tv_detail_addr);
        assertTrue(dialogText().contains("是否导航到这里？"));
        ok();
        tap(detail, R.id.tv_detail_tel);
        assertTrue(dialogText().contains("拨打充电站联系电话？"));
        ok();
        // OK on the call prompt must start ACTION_CALL with the station's number as a tel: URI.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0512-65000101"), call.getData());

        // While logged out, menu item 2 leads to login; pressed again after login at the end, the
        // same item saves the station, shown by the 收藏成功 toast.
        shadowOf(detail).clickMenuItem(2);
        next(detail, LoginActivity.class);
        click(find(detail, "1号直流桩"));
        // Tapping a free pile while logged out goes through login first, and a successful login
        // carries on to charge type for that pile's 16-character code.
        LoginActivity gate = next(detail, LoginActivity.class);
        ((EditText) gate.findViewById(R.id.et_login_mobile)).setText(newUser(0));
        ((EditText) gate.findViewById(R.id.et_login_pwd)).setText(PWD);
        tap(gate, R.id.btn_login);
        waitFor(() -> LoginUserHelper.getHelper().isLogined());
        ChargeTypeActivity type = next(gate, ChargeTypeActivity.class);
        assertEquals("3205080001010001", type.getIntent().getStringExtra("gid"));
        // Both ways of paying are priced: 10.0 元 an hour, and the 1.5 元/度 listed for the DC piles.
        assertTrue(screenText(type).contains("单价10.0元/小时 | ") && screenText(type).contains("单价1.5元/度 | "));
        shadowOf(detail).clickMenuItem(2);
        waitFor(() -> "收藏成功".equals(toast()));
    }

    @Test
    public void stationCommentsArePaged() throws Exception {
        String phone = newUser(20000), token = token(phone);
        // Every comment/save names an order number, so each of the twelve comments gets a fresh
        // order of the same user.
        for (int i = 1; i <= 12; i++)
            call("comment/save", "{\"token\":\"" + token + "\",\"orderNumber\":\"" + newOrder(token)
                    + "\",\"stationId\":\"105\",\"starCount\":8,\"msg\":\"第" + i + "次充电\"}");
        PileStationDetailActivity detail = open(PileStationDetailActivity.class, stationIntent(105));
        tap(detail, R.id.tv_detail_com);
        CommentListActivity comments = next(detail, CommentListActivity.class);
        waitFor(() -> screenText(comments).contains("第3次充电"));
        // Seeing 第3次 without 第2次 means the first page holds ten entries, 第12次 down to 第3次, and 第2次
        // only comes after the swipe loads more.
        assertFalse(screenText(comments).contains("第2次充电"));
        swipeUp(comments.findViewById(R.id.recycleview));
        waitFor(() -> screenText(comments).contains("第1次充电"));
        // The author is shown as 用户 plus the phone number from its eighth character on; for an
        // 11-digit number that is the last four digits.
        assertTrue(screenText(comments).contains("用户" + phone.substring(7)));
    }

    @Test
    public void scannedQrCodeOpensChargeType() throws Exception {
        login(newUser(0), PWD);
        PileStationDetailActivity detail = open(PileStationDetailActivity.class, stationIntent(101));
        shadowOf(detail).clickMenuItem(1); // 扫码 (the main screen's scan menu returns the same way)
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        // The capture screen is launched by hand with the intent the detail screen started for a
        // result.
        MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan.intent);
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Fires surfaceCreated on each registered callback by hand, since no real surface ever
        // comes into being in the test run.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());
        // The camera is taken from CameraManager's private field so its preview size can be set
        // and a frame fed to it.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // 240 by 240 matches the frame that qrFrame builds with size 240.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(qrFrame("3205080001010003", 240));
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("3205080001010003", result.getStringExtra("result"));
        // The scanner's result is handed back to the detail screen by hand, as the framework would
        // do when the scanner closes, and the detail screen then opens charge type for the scanned
        // code.
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("3205080001010003", next(detail, ChargeTypeActivity.class).getIntent().getStringExtra("gid"));
    }

    @Test
    public void chargeTypeTotalsPayAndHelp() throws Exception {
        ChargeTypeActivity type = chargeType(3000, 106, "2号交流桩");
        assertEquals("200", total(type));
        tap(type, R.id.rb_charge_type_time); // minutes at 6 元/小时
        // In time mode the first total, 3.0, is half an hour at 6 元/小时; one step adds another half
        // hour, giving 6.0.
        assertEquals("3.0", total(type));
        plus(type, R.id.aas_charge_time);
        assertEquals("6.0", total(type));
        tap(type, R.id.cw_ration);
        assertEquals("6.0", total(type));
        plus(type, R.id.aas_charge_count);
        // One step of the count stepper doubles the ration total, from 6.0 to 12.0.
        assertEquals("12.0", total(type));
        tap(type, R.id.cw_quota);
        assertEquals("10", total(type));
        plus(type, R.id.aas_charge_money);
        assertEquals("20.0", total(type));

        tap(type, R.id.tv_howtoget);
        HowToGetActivity howTo = next(type, HowToGetActivity.class);
        assertTrue(screenText(howTo).contains("如何获取"));
        // The help screen's confirm button closes it, leaving charge type in front.
        tap(howTo, R.id.btn_howtoget_config);
        assertTrue(howTo.isFinishing());

        tap(type, R.id.cw_full);
        tap(type, R.id.btn_pay);
        // With cw_full chosen the account falls short, and OK on that dialog opens recharge.
        waitFor(() -> dialogText().contains("账户余额不足，请充值"));
        ok();
        next(type, RechargeActivity.class);
        // Back on charge type, the quota is raised once more and paid; the order is made and the
        // screen closes.
        plus(type, R.id.aas_charge_money);
        pay(type, R.id.cw_quota);
        assertEquals("生成订单成功", toast());
        assertTrue(type.isFinishing());
        // call() reads the account back as spent down to 0, and reads the money of the order just
        // made.
        assertEquals(0, call("member/query", "{\"token\":\"" + LoginUserHelper.getHelper().getUserInfo().token + "\"}")
                .getJSONObject("body").getIntValue("money"));
        assertEquals(3000, call("orderDetail/" + order, null).getJSONObject("body").getIntValue("orderMoney"));
    }

    @Test
    public void startupOpensTheMonitor() throws Exception {
        PaymentSuccedActivityRefactor pay = pay(chargeType(1000, 105, "1号交流桩"), R.id.rb_charge_type_money);
        assertTrue(screenText(pay).contains("支付成功"));
        start(pay);
        // After the first poll(3000) the pile is still starting, after the second the payment
        // screen stays open, and after the third the charge runs and the monitor opens.
        poll(3000);
        assertTrue(noteText(ONGOING).contains("充电桩启动中"));
        poll(3000);
        assertFalse(pay.isFinishing());
        poll(3000);
        assertTrue(noteText(ONGOING).contains("正在充电 | 当前电压：220.0 V | 当前电流：32.0 A"));
        ChargeMonitorActivityRefactor monitor = next(pay, ChargeMonitorActivityRefactor.class);
        assertTrue(pay.isFinishing());
        assertEquals("", dialogText()); // the starting spinner is gone
        assertEquals(AC_PILE, monitor.getIntent().getStringExtra("gid"));
        // The monitor receives both the pile code and the order number through its intent.
        assertEquals(order, monitor.getIntent().getStringExtra("orderNumber"));
    }

    @Test
    public void leavingBeforeTheStartResult() throws Exception {
        PaymentSuccedActivityRefactor pay = pay(chargeType(1000, 105, "1号交流桩"), R.id.rb_charge_type_money);
        start(pay);
        // Destroys the last screen built before any start result arrives.
        screens.get(screens.size() - 1).pause().stop().destroy();
        for (int i = 0; i < 3; i++) poll(3000);
        assertTrue(noteText(ONGOING).contains("正在充电")); // the charge goes on, the closed screen opens nothing
        // The closed payment screen must not start the monitor.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void monitorShowsChargeStopOpensOrder() throws Exception {
        ChargeMonitorActivityRefactor monitor = monitor(1000, R.id.rb_charge_type_money);
        assertTrue(screenText(monitor).contains("充电状态"));
        // Two polls of 7000 ms bring the energy to 1.20 and the cost to 1.32; the price text
        // carries a trailing space.
        poll(7000);
        poll(7000);
        waitFor(() -> text(monitor, R.id.tv_state_time).matches("00:00:[0-5][0-9]"));
        assertEquals("1.20", text(monitor, R.id.tv_state_power));
        assertEquals("1.32 ", text(monitor, R.id.tv_state_price));
        offline(() -> { // the stop request fails: the reason shows, the charge and its clock go on
            tap(monitor, R.id.btn_stop);
            waitFor(() -> "网络连接失败，请稍后重试".equals(toast()));
        });
        // The time is read after the failed stop, and it must differ 3000 ms later.
        String time = text(monitor, R.id.tv_state_time);
        later(3000);
        waitFor(() -> !text(monitor, R.id.tv_state_time).equals(time));
        // The failed stop opens no screen.
        assertNull(shadowOf(monitor).getNextStartedActivity());
        tap(monitor, R.id.btn_stop);
        // The second stop gets through: the settling dialog shows and the charge service has been
        // stopped.
        waitFor(() -> dialogText().contains("正在结算金额"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        later(3000);
        // 3000 ms after the stop, order details opens and shows the same 1.32元 and 1.20度 as the
        // monitor.
        OrderDetailsActivity details = next(monitor, OrderDetailsActivity.class);
        waitFor(() -> screenText(details).contains(order));
        assertTrue(screenText(details).contains("1.32元") && screenText(details).contains("1.20度"));
    }

    @Test
    public void servicePollsNotifiesAndEndsTheSession() throws Exception {
        // 30 minutes at 5 元/小时 prepay 2.5 元, which the energy (0.66 元 a poll) uses up in the 4th poll.
        ChargeMonitorActivityRefactor monitor = monitor(3000, R.id.rb_charge_type_time);
        // Polls one to three keep the charge going: three times 0.66 is 1.98 元, still under the
        // 2.5 元 prepaid.
        for (int i = 1; i < 4; i++) {
            poll(7000);
            assertTrue(noteText(ONGOING).contains("正在充电 | 当前电压：220.0 V | 当前电流：32.0 A"));
        }
        // The fourth poll passes 2.5 元 (four times 0.66 is 2.64), so the ongoing notification
        // goes, an alert offers the settlement, the monitor closes and the service stops itself.
        poll(7000);
        assertNull(note(ONGOING));
        assertEquals("阳光充电 | 本次充电结束，点击查看结算信息", noteText(ALERT));
        assertTrue(monitor.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("20", call("orderDetail/" + order, null).getJSONObject("body").getString("electricizeDuration"));
    }

    @Test
    public void pushOpensTheSettlement() throws Exception {
        ChargeMonitorActivityRefactor monitor = monitor(1000, R.id.rb_charge_type_money);
        tap(monitor, R.id.btn_stop); // the push comes while the stop settles
        waitFor(() -> dialogText().contains("正在结算金额"));
        // Push type "1" carries the cost and the power in its extra; power 60 shows as 0.60度 on
        // the settlement screen, so the power counts hundredths of a 度.
        push("1", "充电已停止", "{\"costMoney\":\"0.66\",\"power\":60}");
        waitFor(() -> shadowOf(monitor).peekNextStartedActivity() != null);
        ChargeBalanceActivity balance = next(monitor, ChargeBalanceActivity.class);
        // The settlement screen replaces the monitor and shows the order, the cost, the minutes
        // charged and the user's mobile number.
        assertTrue(monitor.isFinishing());
        String s = screenText(balance);
        assertTrue(s, s.contains("充电结算") && s.contains(order) && s.contains("0.60度") && s.contains("0.66元")
                && s.matches(".*充电时长 \\| [0-9]+分钟 .*") && s.contains(LoginUserHelper.getHelper().getUserInfo().mobile));
        later(3000);
        assertNull(shadowOf(monitor).getNextStartedActivity()); // no order details after the balance
        // Type "7" posts a notification with id 0, whose ticker text is the message.
        push("7", "新站开通", null);
        waitFor(() -> note(0) != null);
        assertEquals("新站开通", note(0).tickerText);
    }

    // ------------------------------------------------------------------ helpers

    /** A JPush custom message, broadcast as JPush delivers it to the app's receiver. */
    void push(String type, String message, String extra) {
        // The broadcast carries JPush's message-received action and the category
        // com.zalmetec.edsz; type, message and extra go into JPush's extras as given, nulls
        // included.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.zalmetec.edsz")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type).putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    /** The network drops the app's requests while the block runs (they reach a proxy that hangs up). */
    static void offline(Runnable block) throws Exception {
        // The old selector is kept so that the finally block can put it back even if the block
        // throws.
        ProxySelector before = ProxySelector.getDefault();
        // Port 0 takes any free local port; closing the socket at the end of the try makes
        // accept() throw, which ends the thread.
        try (ServerSocket proxy = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) proxy.accept().close();
                } catch (IOException closed) {
                }
            }).start();
            // Only connections that consult ProxySelector.getDefault() reach the proxy, where each
            // one is accepted and closed at once.
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
            block.run();
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    static String total(Activity type) {
        // Returns the total exactly as shown, e.g. "200" or "3.0".
        return text(type, R.id.tv_total_price);
    }

    /**
     * Presses the third child of the stepper view group, the control these tests use to step the
     * amount up.
     */
    static void plus(Activity a, int stepper) {
        ((ViewGroup) a.findViewById(stepper)).getChildAt(2).performClick();
    }

    /** A finger drags the list up, from its bottom to its top, until its end shows. */
    static void swipeUp(View list) {
        // Each pass puts a finger down one pixel above the list's bottom, moves it up in 50-pixel
        // steps and lifts it at the top; passes repeat while a pass changes getScrollY().
        int before;
        do {
            before = list.getScrollY();
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 1, 0));
            for (int y = list.getHeight() - 50; y > 0; y -= 50)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
        } while (list.getScrollY() != before);
    }

    /** A camera preview frame (YUV 4:2:0) showing a QR code of the text. */
    static byte[] qrFrame(String text, int size) throws Exception {
        // For size 240 the matrix is 240 by 240 and the array holds 86400 bytes: 57600 of luma,
        // then 28800 of chroma.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] yuv = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; only the luma plane is written next.
        Arrays.fill(yuv, (byte) 128);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return yuv;
    }
}
