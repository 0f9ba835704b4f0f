/*
 * Regression tests reached from the main screen reuse MainJobsTest's static helpers through a
 * static import and run the same reset before each test. One test first works the backend directly
 * over HTTP with call, registering a user, logging in and topping up the wallet, so the payment
 * screen later sees that balance. The others check the charge list's order after a refresh, the
 * home list after a district is chosen while the fix is in another city, and the district popup's
 * city column after provinces are switched back and forth.
 */
package com.zalmetec.sunny.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.module.charge.ui.PaymentSuccedActivityRefactor;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.main.ui.RegionSelectActivity;
import com.zalmetec.sunny.widget.LinkageFilterHelper;
import com.zalmetec.sunny.widget.SwipeRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

import static com.zalmetec.sunny.main.MainJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cases reached from the main screen that once went wrong, each with its example: the charge list's refresh
 * order, a balance that just covers the total, the chosen place's first page, the district popup's cities.
 */
public class MainScreenRegressionTest extends AppTest {

    @Before
    public void reset() throws Exception {
        // The cleared singletons outlive a test class as well, so this class needs the same clean
        // start as MainJobsTest.
        LoginUserHelper.getHelper().logOut();
        resetLocation();
        LinkageFilterHelper.getInstance(RuntimeEnvironment.getApplication(), "district").destory();
    }

    /** The charge list's own load (pull to refresh) sends longitude, latitude: nearest first. */
    @Test
    public void chargeListRefreshListsTheNearestStationsFirst() {
        MainActivity main = startMain();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_list));
        View charge = page(main, 1);
        waitFor(() -> texts(charge).contains("高铁新城充电站"));
        SwipeRefreshRecyclerView<?> list = charge.findViewById(R.id.recycleView_base_refresh);
        // The drag must start a refresh, which isRefreshing shows right after, and the wait ends
        // when it finishes. The regex then requires nearest-first order after the reload.
        drag(list.findViewById(R.id.swiperefreshlayout), 5, 300);
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        String text = texts(charge);
        assertTrue(text, text.matches(".*姑苏人民路充电站.*283m \\| 虎丘山.*观前街.*吴中万达.*相城大道.*高铁新城充电站.*"));
    }

    /** A balance of 7.50 元 pays 5 kWh at 1.5 元/度 (7.5): the order is made. */
    @Test
    public void balanceWithFenCoversAnEqualTotal() throws Exception {
        String phone = "13900009001";
        // Registration needs an SMS code. The sms call makes the backend issue one, and smsCode
        // reads it back for member/reg.
        call("sms", "{\"mobile\":\"" + phone + "\",\"flag\":\"1\"}");
        call("member/reg", "{\"mobile\":\"" + phone + "\",\"pwd\":\"123456\",\"securityCode\":\""
                + BackendServer.smsCode(phone) + "\"}");
        login(phone, "123456");
        // money is 750, which matches the 7.50 元 balance, so it is in fen. The trade is confirmed
        // at once so the wallet holds the amount before any screen opens.
        call("alipay/getParams", "{\"userToken\":\"" + LoginUserHelper.getHelper().getUserInfo().token
                + "\",\"money\":750,\"deviceType\":\"2\"}");
        BackendServer.confirmPayment(BackendServer.lastTradeNo());

        MainActivity main = startMain();
        tap(page(main, 0), "姑苏人民路充电站");
        PileStationDetailActivity detail = follow(main, PileStationDetailActivity.class);
        waitFor(() -> screenText(detail).contains("1号直流桩"));
        tap(detail.getWindow().getDecorView(), "1号直流桩");
        ChargeTypeActivity type = follow(detail, ChargeTypeActivity.class);
        type.findViewById(R.id.cw_ration).performClick();
        // After this click the total is 7.5, exactly equal to the balance.
        assertEquals("7.5", ((TextView) type.findViewById(R.id.tv_total_price)).getText().toString());
        type.findViewById(R.id.btn_pay).performClick();
        // The wait ends on either outcome, a started screen or a dialog containing 余额不足. A refusal
        // then fails at the follow below instead of timing out.
        waitFor(() -> shadowOf(type).peekNextStartedActivity() != null || (ShadowDialog.getLatestDialog() != null
                && viewText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额不足")));
        follow(type, PaymentSuccedActivityRefactor.class);
        assertEquals("生成订单成功", toast());
    }

    /** A chosen place's city and page 1 go to the home list, even when it had been scrolled. */
    @Test
    public void homeAsksForTheChosenCityAndItsFirstPage() {
        // Home shows no stations for this 上海市 fix, so any station that appears later comes from
        // the choice.
        atLocation("31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区人民大道200号", () -> {
            MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            waitFor(() -> "黄浦区".equals(cityTitle(main)));
            assertFalse(texts(page(main, 0)).contains("充电站"));

            choose(main, "姑苏区"); // located in 上海市, 姑苏区 of 苏州市 chosen
            waitFor(() -> texts(page(main, 0)).contains("姑苏人民路充电站"));

            Fragment home = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) main.getViewPager().getAdapter()).getItem(0);
            // currentPage is set to 2 by reflection. The next choice must still load page 1, or
            // the 相城区 stations would not appear.
            ReflectionHelpers.setField(home, "currentPage", 2); // as if scrolled to page 2
            choose(main, "相城区");
            waitFor(() -> texts(page(main, 0)).contains("高铁新城充电站"));
        });
    }

    private static void choose(MainActivity main, String district) {
        // Opens the region screen from the city title and taps the district in its list.
        main.findViewById(R.id.tv_city).performClick();
        RegionSelectActivity region = follow(main, RegionSelectActivity.class);
        tap(region.findViewById(R.id.id_recyclerView), district);
    }

    /** In the district popup, province A, then B, then A again still lists A's cities. */
    @Test
    public void districtPopupKeepsAProvincesCities() {
        MainActivity main = startMain();
        page(main, 1).findViewById(R.id.btn_district).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        later(20);
        View content = popup.getContentView();
        tap(content, "江苏省");
        // After a province tap the content shows both provinces and that province's cities. Going
        // 江苏省, 浙江省, 江苏省 must bring 苏州市 back instead of keeping 杭州市.
        assertEquals("江苏省 | 浙江省 | 苏州市 | ", texts(content));
        tap(content, "浙江省");
        assertEquals("江苏省 | 浙江省 | 杭州市 | ", texts(content));
        tap(content, "江苏省");
        assertEquals("江苏省 | 浙江省 | 苏州市 | ", texts(content));
        popup.dismiss();
    }

    private static void call(String path, String json) throws Exception {
        // setDoOutput makes this a POST with the JSON as its body. getInputStream sends it and
        // waits, the answer is read fully and dropped, and an error status throws there, which
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }
}
