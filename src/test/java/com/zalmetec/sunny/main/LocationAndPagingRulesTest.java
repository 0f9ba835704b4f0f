/*
 * Checks three pieces of main-screen behavior: LocationPublisher's delivery and replay of the last
 * event, LocationHelper's timeout and distance texts as seen from MainActivity, and
 * SwipeRefreshRecyclerView's page handling. Receiver writes each callback into one log string, so
 * the order of events can be compared as a single text. MainJobsTest supplies the activity, fake
 * locations, drags and text collection.
 */
package com.zalmetec.sunny.main;

import android.app.Activity;
import android.view.View;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.main.adapter.PileStationAdapter;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.widget.SwipeRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zalmetec.sunny.main.MainJobsTest.atLocation;
import static com.zalmetec.sunny.main.MainJobsTest.cityTitle;
import static com.zalmetec.sunny.main.MainJobsTest.drag;
import static com.zalmetec.sunny.main.MainJobsTest.page;
import static com.zalmetec.sunny.main.MainJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules the main screen rests on: location replay, timeout and distance text, list paging. */
public class LocationAndPagingRulesTest extends AppTest {

    @Before
    public void reset() throws Exception {
        // The publisher and helper are reached through getInstance, so this reset runs before each
        // test to keep state from carrying over.
        MainJobsTest.resetLocation();
    }

    /**
     * Each callback appends to the log, with district names for fixes and city changes, so order
     * and content can be asserted together.
     */
    static class Receiver implements LocationHelper.LocationReceiver {
        final StringBuilder log = new StringBuilder();

        public void onLcStart() { log.append("start;"); }
        public void onLcSuccess(BDLocation lc) { log.append("fix ").append(lc.getDistrict()).append(';'); }
        public void onLcTimeOut() { log.append("timeout;"); }
        public void onChangeCity(BDLocation chosen, BDLocation real) {
            log.append("city ").append(chosen.getDistrict()).append(" from ").append(real.getDistrict()).append(';');
        }

        /**
         * Returning this lets one expression create, subscribe and read a receiver; any replay is
         * already in the log by the time subscribe returns.
         */
        Receiver subscribe() {
            LocationPublisher.getInstance().addSubscibe(this);
            return this;
        }
    }

    /**
     * Only city and district are set, since the receivers log just the district.
     */
    static BDLocation place(String district) {
        BDLocation lc = new BDLocation();
        lc.setAddr(new Address.Builder().city("苏州市").district(district).build());
        return lc;
    }

    @Test
    public void publisherReplaysTheLastEventToNewReceivers() {
        LocationPublisher publisher = LocationPublisher.getInstance();
        publisher.update(place("姑苏区"), LocationPublisher.EVENT_SUCCESS); // nobody listens yet: kept
        assertEquals("fix 姑苏区;", new Receiver().subscribe().log.toString());

        Receiver first = new Receiver().subscribe();
        publisher.update(null, LocationPublisher.EVENT_START);
        assertEquals("", new Receiver().subscribe().log.toString()); // a start is not replayed
        BDLocation fix = place("姑苏区");
        publisher.update(fix, LocationPublisher.EVENT_SUCCESS);
        assertEquals("fix 姑苏区;", new Receiver().subscribe().log.toString());
        publisher.update(null, LocationPublisher.EVENT_SUCCESS); // no location: the stored fix again
        assertSame(fix, publisher.mCurrentLoc);

        // The timeout replaces the stored fix as the event a new receiver gets.
        publisher.update(null, LocationPublisher.EVENT_OUT_TIME);
        assertEquals("timeout;", new Receiver().subscribe().log.toString());

        publisher.update(place("相城区"), LocationPublisher.EVENT_CHANGE_CITY);
        assertEquals("city 相城区 from 姑苏区;", new Receiver().subscribe().log.toString());
        assertSame(fix, publisher.mCurrentLoc); // the real position stays apart from the chosen one

        // first logged everything between subscribing and removal: its own replay of the stored
        // fix, then start, fix, the stored fix again for the null success, timeout and the city
        // change; the final start is missing from it.
        publisher.removeSubscribe(first);
        publisher.update(null, LocationPublisher.EVENT_START);
        assertEquals("fix 姑苏区;start;fix 姑苏区;fix 姑苏区;timeout;city 相城区 from 姑苏区;", first.log.toString());
    }

    @Test
    public void locatingTimesOutAfter5100MsUnlessAFixComesAndDistancesReadAsMetresOrKm() {
        final MainActivity main = MainJobsTest.startMain();
        Receiver receiver = new Receiver().subscribe();
        atLocation("", () -> { // the device finds no fix
            drag(page(main, 0).findViewById(R.id.swiperefreshlayout), 5, 300); // refresh asks for a fix
            // The steps of 5000 and then 150 ms bracket the 5100 ms limit: still locating at 5000,
            // failed by 5150.
            later(5000);
            assertEquals("定位中", cityTitle(main));
            later(150);
            assertEquals("定位失败", cityTitle(main));
            assertEquals("fix 姑苏区;start;timeout;", receiver.log.toString()); // the fix of the start is replayed
            waitFor(() -> texts(page(main, 0)).contains("姑苏人民路充电站")); // loads with the last position
        });
        // This trigger runs outside atLocation, so the device gives a fix this time.
        LocationHelper.getInstance(main).trigger();
        later(6000); // the fix came first: no timeout follows
        assertEquals("fix 姑苏区;start;timeout;start;fix 姑苏区;", receiver.log.toString());
        assertEquals("姑苏区", cityTitle(main));

        LocationHelper helper = LocationHelper.getInstance(main);
        // Point here is the position the fix left in the helper; the distances are measured from
        // it.
        LatLng here = helper.getCurrentLocation();
        // The expected texts show metres cut, not rounded (850.7 gives 850m and 999.5 gives 999m);
        // from 1000 m on, km with two decimals (1504 gives 1.50km).
        assertEquals("850m", helper.getDistance(north(here, 850.7)));
        assertEquals("999m", helper.getDistance(north(here, 999.5)));
        assertEquals("1.00km", helper.getDistance(north(here, 1000.5)));
        assertEquals("1.50km", helper.getDistance(north(here, 1504)));
    }

    private static LatLng north(LatLng from, double metres) {
        // metres / Earth radius is the arc in radians along a meridian, so moving latitude alone
        // keeps the distance at about the given metres.
        return new LatLng(from.latitude + Math.toDegrees(metres / 6371000.0), from.longitude);
    }

    /**
     * Only names are set, because the rows are read back by name.
     */
    private static List<PileStation> stations(int from, int count) {
        List<PileStation> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            PileStation station = new PileStation();
            station.setName("站" + i);
            list.add(station);
        }
        return list;
    }

    @Test
    public void listsReplaceOnAFirstPageAppendOnLoadMoreAndStopWhenAllAreHeld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SwipeRefreshRecyclerView<PileStation> list = new SwipeRefreshRecyclerView<>(activity);
        list.init(new PileStationAdapter(activity), new ArrayList<PileStation>());
        final int[] loadMoreCalls = {0};
        list.setOnLastItemVisibleListener(() -> loadMoreCalls[0]++);
        activity.setContentView(list);
        View rows = list.findViewById(R.id.recycleview);

        // The second argument is the total on the server. Two of five are held, so reaching the
        // end still asks for more.
        list.onDataChanged(stations(1, 2), 5, true); // page 1 of 5 stations
        later(10);
        assertEquals("站1 站2 ", names(rows));
        drag(rows, 200, 100); // the end of the list is reached: load more
        assertEquals(1, loadMoreCalls[0]);
        list.loadingMore();
        later(10);
        assertTrue(texts(rows).endsWith("正在加载... | "));
        // Pages of 2 and then 1 bring the held count to 5, equal to the total, so loading stops.
        list.onDataChanged(stations(3, 2), 5, true);
        list.loadingMore();
        list.onDataChanged(stations(5, 1), 5, true);
        later(10);
        assertEquals("站1 站2 站3 站4 站5 ", names(rows));
        drag(rows, 200, 100); // all five held: no more loading
        assertEquals(1, loadMoreCalls[0]);

        list.onDataChanged(stations(1, 1), -1, true); // -1: the list stays as it is
        list.onDataChanged(stations(6, 1), 5, true); // a late page once all are held is dropped
        later(10);
        assertEquals("站1 站2 站3 站4 站5 ", names(rows));
        // showRefreshing marks the next delivered page as a first page, which replaces the rows
        // instead of appending.
        list.showRefreshing();
        list.onDataChanged(stations(7, 2), 2, true); // a new first page, e.g. after a district change
        later(10);
        assertEquals("站7 站8 ", names(rows));
        list.onRefresh();
        list.onDataChanged(new ArrayList<PileStation>(), 0, false); // a failed refresh: kept
        later(10);
        assertEquals("站7 站8 ", names(rows));
        list.onRefresh();
        list.onDataChanged(new ArrayList<PileStation>(), 0, true); // no stations at all
        later(10);
        // With nothing held, the list shows only its empty text, and no rows.
        assertEquals("暂无数据 | ", texts(list));
        list.onDataChanged(new ArrayList<PileStation>(), 0, false); // failed with nothing held
        later(10);
        assertEquals("加载失败，点击重试 | ", texts(list));
        list.onRefresh();
        list.onDataChanged(stations(1, 3), 3, true);
        later(10);
        assertEquals("站1 站2 站3 ", names(rows));
    }

    /** The station names the rows show. */
    private static String names(View rows) {
        // The regex keeps only the station names, leaving out other row text such as the loading
        // footer.
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("站\\d+").matcher(texts(rows));
        while (m.find()) sb.append(m.group()).append(' ');
        return sb.toString();
    }
}
