package com.zalmetec.sunny.mine;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmetec.edsz.R;

import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.main.ui.MainActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/** Helpers of the wallet, payment, order and favourite tests: a user of their own, screens opened as a user does. */
public abstract class MoneyTest extends AppTest {

    private static int users;

    @After
    public void resetBilling() {
        WXAPIFactory.setAnswerForTest(null);
        PayTask.setAnswerForTest(null);
    }

    /** A request through the app's HttpConnection; the whole reply, or "!" and the failure text. */
    static JSONObject post(String path, Object... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        final String[] reply = new String[1];
        HttpConnection.getConnection().httpPostViaJson(path, params, new ResultHandler() {
            @Override
            protected void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            protected void onFailure(String message) {
                reply[0] = "{\"code\":1,\"msg\":\"" + message + "\"}";
            }
        }, RequestPolicy.getDefaultPolicy().setDataOnly(false));
        waitFor(() -> reply[0] != null);
        return JSON.parseObject(reply[0]);
    }

    /** Registers a new user (phone 13913...) with an SMS code and logs in through the login screen. */
    static String newUser() {
        LoginUserHelper.getHelper().logOut();
        String phone = String.format("13913%06d", ++users);
        post("sms", "mobile", phone, "flag", "1");
        post("member/reg", "mobile", phone, "securityCode", BackendServer.smsCode(phone), "pwd", "123456");
        login(phone, "123456");
        return phone;
    }

    static String token() {
        return LoginUserHelper.getHelper().getUserInfo().token;
    }

    /** The server's balance of the logged-in user, in fen. */
    static int serverMoney() {
        return JSON.parseObject(post("member/query", "token", token()).getString("body")).getIntValue("money");
    }

    /** A paid recharge: the server is asked for an Alipay order, and the provider confirms it. */
    static void credit(int fen) {
        post("alipay/getParams", "userToken", token(), "money", fen, "deviceType", "2");
        BackendServer.confirmPayment(BackendServer.lastTradeNo());
    }

    /** A charge order of 15 yuan on a free pile, made with the backend's chargeOrder; its number. */
    static String newOrder() {
        for (String gid : new String[]{"3205070001050001", "3205060001060002", "3205070001040001", "3205080001010003"}) {
            JSONObject reply = post("chargeOrder", "gid", gid, "token", token(), "cdWay", "4", "orderMoney", "15",
                    "cdValue", "15");
            if (reply.getIntValue("code") == 0) return reply.getString("orderNumber");
        }
        throw new AssertionError("no free pile for an order");
    }

    /** Taps the tab at this index of a tab screen. */
    static void selectTab(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.tablayout)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The tab page a tab screen shows now. */
    static View page(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        return null;
    }

    static String pageText(Activity screen) {
        return viewText(page(screen));
    }

    /** Drags the list up with a finger until its end shows. */
    static void scrollToEnd(RecyclerView list) {
        boolean more = true;
        for (int i = 0; i < 20 && more; i++) {
            more = list.canScrollVertically(1);
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, from = list.getHeight() - 2;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int k = 1; k <= 5; k++)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, x, from - (from - 2) * k / 5, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x, 2, 0));
        }
    }

    /** The main screen's user center row with this id, tapped; the screen it opens. */
    static <T extends Activity> T fromUserCenter(int rowId, Class<T> cls) {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(rowId).performClick();
        return follow(main, cls);
    }
}
