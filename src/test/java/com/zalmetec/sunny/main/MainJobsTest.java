/*
 * Robolectric tests drive the main screen, the near-stations screen, the city and district
 * pickers, the update dialog at start and the web page against BackendServer. They assert on the
 * text the screens render. Each test begins in reset from a logged-out user, an emptied
 * LocationPublisher and a destroyed "district" popup helper, because these singletons outlive a
 * single test. The static helpers are shared with MainScreenRegressionTest. texts flattens visible
 * TextViews into one "a | b | " string, tap finds a text and clicks it or its list row, drag feeds
 * a vertical swipe, and atLocation swaps the sunny.location property for the length of a body.
 * Most asserts compare whole flattened strings, so a change in view order or in what is visible
 * breaks them even when the content is right.
 */
package com.zalmetec.sunny.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.charge.entity.FilterEntity;
import com.zalmetec.sunny.module.charge.ui.NearPileStationActivity;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;
import com.zalmetec.sunny.module.main.ui.LocationSelectActivity;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.main.ui.RegionSelectActivity;
import com.zalmetec.sunny.module.main.ui.WebViewActivity;
import com.zalmetec.sunny.module.mine.ui.ProtocolActivity;
import com.zalmetec.sunny.widget.LinkageFilterHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, stations, map, city and district choice, the update check at start and the web page. */
public class MainJobsTest extends AppTest {

    @Before
    public void reset() throws Exception {
        // Login, location receivers, fixes and the district popup survive between tests in
        // singletons. They are cleared before each test so that a login or a pending fix from one
        // test cannot change the texts another asserts.
        LoginUserHelper.getHelper().logOut();
        resetLocation();
        LinkageFilterHelper.getInstance(RuntimeEnvironment.getApplication(), "district").destory();
    }

    /** The receivers the location publisher tells. */
    static Set<?> subscribers() throws Exception {
        // SUBSCRIBES is private, so it is read by reflection. Field.get returns the set object
        // itself, so clear() on the result empties the publisher's own receivers.
        Field subscribers = LocationPublisher.class.getDeclaredField("SUBSCRIBES");
        subscribers.setAccessible(true);
        return (Set<?>) subscribers.get(LocationPublisher.getInstance());
    }

    /** Forgets location events and receivers of earlier tests. */
    static void resetLocation() throws Exception {
        LocationPublisher publisher = LocationPublisher.getInstance();
        // Clearing receivers alone would leave the last fix in mCurrentLoc and a chosen place in
        // mFakeLoc, and a new activity would show an earlier test's city. currentType is also set
        // back to EVENT_START.
        subscribers().clear();
        publisher.currentType = LocationPublisher.EVENT_START;
        publisher.mCurrentLoc = null;
        publisher.mFakeLoc = null;
    }

    /** MainActivity as StartPage starts it, once home lists the stations. */
    static MainActivity startMain() {
        final MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Home shows "km" only once station distances are on screen, so this returns after the
        // station rows have loaded. Callers can then assert on home's rows without waiting again.
        waitFor(() -> texts(page(main, 0)).contains("km"));
        return main;
    }

    static View page(MainActivity main, int tab) {
        ViewPager pager = main.getViewPager();
        // Tab 0 is home, 1 is charge and 2 is the user page, in the indicator's order.
        // Fragment.getView is null until the fragment's view has been created.
        return ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getView();
    }

    /** The visible texts under the view, in order. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A null text never matches, because equals(null) is false. The walk therefore covers the
        // whole tree and only collects.
        find(view, null, sb);
        return sb.toString();
    }

    /** Walks the visible views, collecting their texts, up to the one showing the text. */
    private static View find(View view, String text, StringBuilder sb) {
        // A hidden or gone view is skipped with its whole subtree. Texts under an invisible parent
        // never appear, even when their own views are visible.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // Empty TextViews add nothing, so no empty slots appear. Each non-empty text is followed
        // by " | ", which is why expected strings end in "| ". A matching text is returned before
        // it is appended.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (((TextView) view).getText().toString().equals(text)) return view;
            sb.append(((TextView) view).getText()).append(" | ");
        }
        // The walk is depth-first, with children in index order. The first match stops it, so when
        // a text appears twice the earlier one in that order is used.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, sb);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the text, or the clickable row (list item) holding it. */
    static void tap(View root, String text) {
        // A throwaway builder is passed because only the found view matters. If the text is
        // missing, the assert message lists what is visible instead.
        View v = find(root, text, new StringBuilder());
        assertNotNull("no " + text + " in " + texts(root), v);
        // The loop climbs from the text toward the root until it reaches a view with a click
        // listener. If it meets an AbsListView parent first, the row is clicked through
        // performItemClick with its position and id. That path returns at once, without the
        // later(20) that follows a plain click.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        // If no ancestor has a listener, the top-most view reached is clicked.
        v.performClick();
        later(20);
    }

    /** A finger moving over the view from y0 to y1 and lifted there. */
    static void drag(View view, float y0, float y1) {
        // Sends a down event, five evenly spaced moves and an up, all at x = 10. For y0 = 5 and y1
        // = 300 the moves land at 64, 123, 182, 241 and 300, so a pull-to-refresh layout sees a
        // gradual pull instead of one jump.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y0, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y0 + (y1 - y0) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y1, 0));
    }

    /** Runs the body while the device's fix is the given one ("" for none), then puts the setting back. */
    static void atLocation(String fix, Runnable body) {
        // The previous value is kept so that a failing body cannot leak the fix into later tests.
        // finally restores it, or clears the property when none was set, since System.setProperty
        // rejects a null value.
        String before = System.getProperty("sunny.location");
        System.setProperty("sunny.location", fix);
        try {
            body.run();
        } finally {
            if (before == null) System.clearProperty("sunny.location");
            else System.setProperty("sunny.location", before);
        }
    }

    static String cityTitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_city)).getText().toString();
    }

    static BaiduMap map(View root) {
        return ((MapView) root.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void mainScreenHasThreeTabsMenuLocationAndBackHint() {
        // With an empty fix the title reads 定位中 at once and 定位失败 after later(5100).
        atLocation("", () -> { // the device finds no fix
            MainActivity lost = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            assertEquals("定位中", cityTitle(lost));
            later(5100);
            assertEquals("定位失败", cityTitle(lost));
        });
        MainActivity main = startMain();
        ViewGroup tabs = main.findViewById(R.id.icon_indicator);
        assertEquals("首页 | 充电 | 我的 | ", texts(tabs));
        for (int i = 0; i < 3; i++)
            assertNotNull("icon of tab " + i, ((TextView) tabs.getChildAt(i)).getCompoundDrawables()[1]);
        // The fix used outside atLocation is in 姑苏区, and the home distances in the other tests are
        // shown for it.
        assertEquals("姑苏区", cityTitle(main));

        // The options menu comes from the shadow so item visibility can be rechecked after each
        // tab change. scan shows on home and the user page, and list shows only on charge.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_scan).isVisible());
        assertFalse(menu.findItem(R.id.action_list).isVisible());

        ViewPager pager = main.getViewPager();
        tabs.getChildAt(1).performClick();
        // A tab click scrolls the pager so that page's left edge sits at the pager's scroll
        // position.
        assertEquals(page(main, 1).getLeft(), pager.getScrollX());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(menu.findItem(R.id.action_list).isVisible());
        assertFalse(menu.findItem(R.id.action_scan).isVisible());
        // list swaps charge's map for a list and shows map in its place. map hides the list again,
        // so the station name drops out of the visible texts.
        main.onOptionsItemSelected(menu.findItem(R.id.action_list));
        later(10);
        assertTrue(menu.findItem(R.id.action_map).isVisible());
        waitFor(() -> texts(page(main, 1)).contains("高铁新城充电站"));
        main.onOptionsItemSelected(menu.findItem(R.id.action_map));
        later(10);
        assertFalse(texts(page(main, 1)).contains("高铁新城充电站"));

        tabs.getChildAt(2).performClick();
        assertEquals(page(main, 2).getLeft(), pager.getScrollX());
        assertTrue(texts(page(main, 2)).contains("我的订单"));
        assertTrue(menu.findItem(R.id.action_scan).isVisible());

        main.onBackPressed(); // a second press within 2 s would end the process (System.exit)
        assertEquals("再按一次退出应用", toast());
    }

    @Test
    public void homeTabShowsBannersMenuAndNearStationsAndRefreshes() throws Exception {
        MainActivity main = startMain();
        View home = page(main, 0);
        ViewGroup rows = home.findViewById(R.id.recycleview);
        // The recycler's first child is the banner row, and its pager holds two banners.
        assertEquals(2, ((ViewPager) rows.getChildAt(0).findViewById(R.id.banner)).getAdapter().getCount());
        assertEquals(3 + 3, rows.getChildCount()); // banner, icon menu, divider, one row per station
        // The icon menu texts come first, then the stations nearest first: 283m, 2.76km, 3.10km.
        assertEquals("扫码充电 | 地图找桩 | 我的钱包 | 我的收藏 | "
                + "姑苏人民路充电站 | 江苏省苏州市姑苏区人民路120号 | 直流桩(1/2) | 交流桩(1/2) | 283m | "
                + "虎丘山充电站 | 江苏省苏州市姑苏区虎丘路8号 | 直流桩(0/1) | 交流桩(1/2) | 2.76km | "
                + "观前街充电站 | 江苏省苏州市姑苏区观前街88号 | 直流桩(1/1) | 交流桩(1/2) | 3.10km | ", texts(home));

        // The map entry of the icon menu moves the pager to charge, index 1.
        tap(home, "地图找桩");
        assertEquals(1, main.getViewPager().getCurrentItem());

        // Pull to refresh asks for a new fix: the device is now in 相城区.
        atLocation("31.3750,120.6480,江苏省,苏州市,相城区,江苏省苏州市相城区相城大道1号", () -> {
            // A drag down from near the top starts the refresh, and the title goes back to 定位中.
            // The wait stays inside atLocation so the new fix is still set while it is read.
            drag(home.findViewById(R.id.swiperefreshlayout), 5, 300);
            assertEquals("定位中", cityTitle(main));
            waitFor(() -> texts(page(main, 0)).contains("高铁新城充电站"));
        });
        assertEquals("相城区", cityTitle(main));
        // In 相城区 home lists two stations, so the count is the three fixed rows plus two.
        assertEquals(3 + 2, rows.getChildCount());
        assertTrue(texts(home), texts(home).contains("相城大道充电站 | 江苏省苏州市相城区相城大道2000号 | 直流桩(2/2) | 交流桩(0/1) | 660m | 高铁新城充电站"));

        tap(home, "高铁新城充电站");
        PileStationDetailActivity detail = follow(main, PileStationDetailActivity.class);
        waitFor(() -> screenText(detail).contains("高铁新城充电站"));
    }

    @Test
    public void chargeTabShowsStationsOnMapAndInList() {
        MainActivity main = startMain();
        View charge = page(main, 1);
        BaiduMap map = map(charge);
        // There are six markers, one for each station in the list asserted below, and the map
        // opens at zoom 17.
        waitFor(() -> map.getMarkers().size() == 6);
        assertEquals(17f, map.getMapStatus().zoom, 0);

        // Marker 1 opens 虎丘山's bubble, whose texts and buttons are then checked.
        map.performMarkerClick(map.getMarkers().get(1));
        View bubble = map.getInfoWindow().getView();
        assertEquals("虎丘山充电站 | 直流 | (0/1) | 交流 | (1/2) | 地址:江苏省苏州市姑苏区虎丘路8号 | 2.76km | 详情 | 导航 | ", texts(bubble));
        tap(bubble, "导航"); // the Baidu map app is absent: nothing happens
        tap(bubble, "详情");
        PileStationDetailActivity detail = follow(main, PileStationDetailActivity.class);
        waitFor(() -> screenText(detail).contains("虎丘山充电站"));
        // A map click with a null point closes the bubble.
        map.performMapClick(null);
        assertNull(map.getInfoWindow());

        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_list));
        later(10);
        String list = texts(charge);
        // The list covers every district and keeps nearest first: the 283m station comes right
        // before 虎丘山, and 高铁新城充电站 comes last.
        assertTrue(list, list.matches(".*283m \\| 虎丘山.*观前街.*吴中万达.*相城大道.*高铁新城充电站.*"));
        tap(charge, "吴中万达充电站");
        PileStationDetailActivity detail2 = follow(main, PileStationDetailActivity.class);
        waitFor(() -> screenText(detail2).contains("吴中万达充电站"));

        // The district button lists provinces, cities and districts (findPCA); the choice names the button.
        charge.findViewById(R.id.btn_district).performClick();
        // The popup exists only after the click has been handled, and later(20) lets its columns
        // fill before the taps. Each tap fills the next column, and the third closes the popup and
        // renames the button.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        later(20);
        tap(popup.getContentView(), "江苏省");
        tap(popup.getContentView(), "苏州市");
        tap(popup.getContentView(), "相城区");
        assertEquals("相城区", ((TextView) charge.findViewById(R.id.btn_district)).getText().toString());
        assertFalse(popup.isShowing());
        charge.findViewById(R.id.btn_sort).performClick(); // no sort items are ever given: empty
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("", texts(popup.getContentView()));
        assertTrue(popup.isShowing());
        popup.dismiss();
    }

    /** The district popup as the charge list opens it: a changed pick replaces the earlier one in the path it reports. */
    @Test
    public void districtPathHoldsTheCurrentPicksOnly() {
        // The launched screen only hosts the popup. The helper is created with it and shown over
        // its decor view.
        ProtocolActivity screen = launch(ProtocolActivity.class);
        // There are two provinces. 江苏省 has two cities, and 南京市 has two districts.
        List<FilterEntity> regions = JSON.parseArray("[{name:'江苏省',hasChild:true,list:[{name:'苏州市',hasChild:true,"
                + "list:[{name:'姑苏区'}]},{name:'南京市',hasChild:true,list:[{name:'鼓楼区'},{name:'玄武区'}]}]},"
                + "{name:'浙江省',hasChild:true,list:[{name:'杭州市'}]}]", FilterEntity.class);
        List<String> path = new ArrayList<>();
        LinkageFilterHelper districts = LinkageFilterHelper.getInstance(screen, "district")
                .setColumn(LinkageFilterHelper.FilterColumn.THREE).setData(regions);
        // The callback rebuilds path from the list it receives, so path always holds only the last
        // list reported.
        districts.setCallBack(list -> { path.clear(); for (FilterEntity f : list) path.add(f.getName()); })
                .toggle(screen.getWindow().getDecorView());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        later(20);
        // The picks change each level once: 浙江省 to 江苏省, 苏州市 to 南京市 and 鼓楼区 to 玄武区. The expected
        // path holds the later pick of each pair, one per level.
        for (String pick : new String[]{"浙江省", "江苏省", "苏州市", "南京市", "鼓楼区", "玄武区"}) tap(popup, pick);
        assertEquals("[江苏省, 南京市, 玄武区]", path.toString());
        districts.dismiss();
        // destory is called here with the key, unlike reset's call with no argument.
        districts.destory("district");
    }

    @Test
    public void nearStationsScreenListsStationsNearTheFix() {
        NearPileStationActivity near = launch(NearPileStationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearPileStationActivity.class));
        // 283m shows once the nearest station's distance is on screen. Below the 附近, 排序 and 筛选 bar
        // the stations follow the same nearest-first order as home.
        waitFor(() -> screenText(near).contains("283m"));
        String text = screenText(near);
        assertTrue(text, text.startsWith("附近 | 排序 | 筛选 | 姑苏人民路充电站 | 江苏省苏州市姑苏区人民路120号 | 直流桩(1/2) | 交流桩(1/2) | 283m | "));
        assertTrue(text, text.contains("吴中万达充电站") && text.contains("附近充电站"));
        // The tap goes through the decor view, so the row's item click opens the detail screen.
        tap(near.getWindow().getDecorView(), "观前街充电站");
        follow(near, PileStationDetailActivity.class);
    }

    @Test
    public void choosingADistrictMovesHomeChargeListAndMapThere() {
        MainActivity main = startMain();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_list));
        waitFor(() -> texts(page(main, 1)).contains("姑苏人民路充电站")); // the user sees the list first
        // The city title opens the region screen, which lists nine places in the order asserted.
        main.findViewById(R.id.tv_city).performClick();
        RegionSelectActivity region = follow(main, RegionSelectActivity.class);
        assertEquals("姑苏区 | 相城区 | 吴中区 | 虎丘区 | 吴江区 | 张家港市 | 常熟市 | 太仓市 | 昆山市 | ",
                texts(region.findViewById(R.id.id_recyclerView)));
        assertTrue(screenText(region).contains("地区选择"));

        // Picking 相城区 closes the region screen and moves three views. Home drops 姑苏人民路, the charge
        // list starts with 相城大道, and the map centres on latitude 31.3750.
        tap(region.findViewById(R.id.id_recyclerView), "相城区");
        assertTrue(region.isFinishing());
        waitFor(() -> !texts(page(main, 0)).contains("姑苏人民路充电站") && texts(page(main, 0)).contains("高铁新城充电站"));
        waitFor(() -> texts(page(main, 1)).startsWith("附近 | 排序 | 筛选 | 相城大道充电站"));
        assertEquals("相城区", cityTitle(main));
        String list = texts(page(main, 1));
        // The distance shown is 9.74km, against the 660m seen when the device's own fix was in
        // 相城区.
        assertTrue(list, list.contains("相城大道充电站 | 江苏省苏州市相城区相城大道2000号 | 直流桩(2/2) | 交流桩(0/1) | 9.74km | 高铁新城充电站"));
        assertEquals(31.3750, map(page(main, 1)).getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void leftRegionScreenIsToldNoMoreLocations() throws Exception {
        // setup runs the activity through to resume, after which the screen is in the publisher's
        // set. destroy must take it out again, or the set would keep the finished activity.
        ActivityController<RegionSelectActivity> region = Robolectric.buildActivity(RegionSelectActivity.class).setup();
        assertTrue(subscribers().contains(region.get()));
        region.pause().stop().destroy();
        assertFalse(subscribers().contains(region.get()));
    }

    @Test
    public void citySelectLeftWhileLocatingShowsTheFixOnReturn() {
        ActivityController<LocationSelectActivity> select = Robolectric.buildActivity(LocationSelectActivity.class).setup();
        // trigger asks for a location, and the fix arrives while the screen is stopped. The list
        // shows 当前定位城市 and 苏州市 after restart and resume.
        LocationHelper.getInstance(select.get()).trigger();
        select.pause().stop(); // the app goes to the background; the fix comes meanwhile
        later(10);
        select.restart().resume();
        later(10);
        String t = texts(select.get().findViewById(R.id.list_view));
        assertTrue(t, t.startsWith("当前定位城市 | 苏州市"));
    }

    @Test
    public void citySelectAfterADistrictChoiceWithoutAFixOffersToLocateAgain() {
        RegionSelectActivity region = launch(RegionSelectActivity.class); // the device has no fix yet
        tap(region.findViewById(R.id.id_recyclerView), "相城区");
        LocationSelectActivity select = launch(LocationSelectActivity.class);
        // With a district chosen but no fix, the locate progress bar is gone on the city screen.
        assertEquals(View.GONE, select.findViewById(R.id.pbLocate).getVisibility());
    }

    @Test
    public void citySelectSearchesCitiesAndPublishesTheChoice() {
        MainActivity main = startMain();
        LocationSelectActivity select = launch(LocationSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationSelectActivity.class));
        ListView cities = select.findViewById(R.id.list_view);
        String all = texts(cities);
        assertTrue(all, all.contains("当前定位城市 | 苏州市 | # | 北京市 | 长春市"));

        // The letter bar: its bottom key (#) moves the list to the first city, the top key back to the start.
        View letters = select.findViewById(R.id.MyLetterListView01);
        // A touch 2 px above the bar's bottom hits its last key and scrolls the list to position
        // 2. A move to y = 1 hits the top key and scrolls back to 0.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() - 2, 0));
        later(10);
        assertEquals(2, cities.getFirstVisiblePosition());
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 1, 0));
        later(10);
        assertEquals(0, cities.getFirstVisiblePosition());

        EditText search = select.findViewById(R.id.sh);
        // "zz" matches nothing, and the no-result view is checked without a pause. "chang" matches
        // the cities' pinyin anywhere, so 南昌市 is found too, and the full list is hidden while
        // results show.
        search.setText("zz");
        assertEquals(View.VISIBLE, select.findViewById(R.id.tv_noresult).getVisibility());
        search.setText("chang");
        later(10);
        assertEquals(View.GONE, cities.getVisibility());
        assertEquals("长春市 | 长沙市 | 常州市 | 南昌市 | ", texts(select.findViewById(R.id.search_result)));
        search.setText("苏");
        later(10);
        assertEquals("苏州市 | ", texts(select.findViewById(R.id.search_result)));

        // Tapping a result closes the screen and stores the city in the publisher's mFakeLoc.
        // main, still alive from startMain, then reloads home.
        tap(select.findViewById(R.id.search_result), "苏州市");
        assertTrue(select.isFinishing());
        later(10);
        LocationPublisher publisher = LocationPublisher.getInstance();
        assertEquals("苏州市", publisher.mFakeLoc.getCity());
        // The home list now starts from the city's centre: 观前街 is nearer to it than 虎丘山.
        waitFor(() -> texts(page(main, 0)).indexOf("观前街") < texts(page(main, 0)).indexOf("虎丘山"));
    }

    @Test
    public void updateCheckAtStartOffersANewerVersionOnly() {
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // seed version = installed
        // The backend's latest version is raised to 2 only for a second start. finally sets 1 back
        // so that later tests starting main see no dialog.
        BackendServer.setLatestVersion(2, "download/sunny-2.apk");
        try {
            MainActivity main = startMain();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("有新版本是否更新？", shadowOf(dialog).getTitle().toString());
            // Confirming starts an intent whose type is the Android package MIME type.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            BackendServer.setLatestVersion(1, "download/sunny-1.apk");
        }
    }

    @Test
    public void webPageShowsTheUrl() {
        // The path is appended to the base that BackendServer.start() returns.
        String url = BackendServer.start() + "news/1";
        WebViewActivity web = launch(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url));
        assertTrue(screenText(web).contains("新闻"));
        WebView view = web.findViewById(R.id.webview_news);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertFalse(view.getSettings().getAllowFileAccess());
        View progress = web.findViewById(R.id.pb_loading);
        // Progress is fed straight to the chrome client. At 60 the bar is visible, and at 100 it
        // is gone.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
