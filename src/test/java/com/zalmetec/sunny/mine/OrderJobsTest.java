/*
 * Drives the order list, an order's details, an order comment and the favourite stations through
 * their screens. Each test starts with a fresh user from newUser, so orders and favourites of
 * other tests never show. The backend's order calls set up the data, and the screens are then only
 * tapped, swiped and read. withText finds a view by its exact text, tapRow climbs from it to
 * something clickable, and swipe drags a list row sideways with synthetic touch events.
 */
package com.zalmetec.sunny.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.module.charge.ui.CommentListActivity;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.CollectActivity;
import com.zalmetec.sunny.module.mine.ui.MyOrderActivity;
import com.zalmetec.sunny.module.mine.ui.OrderCommentActivity;
import com.zalmetec.sunny.module.mine.ui.OrderDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders with their details, a comment on an order, and the favourite stations. */
public class OrderJobsTest extends MoneyTest {

    /** The view showing this text, or null. */
    static View withText(View root, String text) {
        // Matches only the whole text of a TextView, so a view whose text merely contains the
        // wanted text is passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // Depth-first in child order: the first match wins, so with duplicate texts the earliest
        // one in the tree is returned.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row (the nearest clickable view) that shows this text. */
    static void tapRow(View root, String text) {
        // When no view shows the text, view is null and the loop below throws, ending the test.
        View view = withText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * The row's parent is cast to RecyclerView, so the row must be a direct child of the list, as
     * the favourite test ensures by climbing to it first.
     */
    static void swipe(View row, float from, float to) {
        RecyclerView list = (RecyclerView) row.getParent();
        // Touches run along the row's vertical centre, so the gesture stays on this row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four even steps from one x to the other: for from 900 and to 10 the moves land at 677.5,
        // 455, 232.5 and 10, one millisecond apart.
        for (int k = 1; k <= 4; k++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, from + (to - from) * k / 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void ordersInTabsAndDetails() {
        // A user of its own keeps the tabs free of orders placed by other tests.
        newUser();
        // 5000 fen is added through a confirmed Alipay recharge before any order is placed.
        credit(5000);
        final String finished = newOrder();
        // Shutting the first order down makes it the one expected under the finished tab; the
        // second stays open.
        post("charge/shutdown", "orderNumber", finished);
        final String open = newOrder();
        final MyOrderActivity orders = fromUserCenter(R.id.cli_order, MyOrderActivity.class);
        // The first tab (未完成) lists only the open order, as the assertion below it checks.
        waitFor(() -> pageText(orders).contains("订单编号：" + open));
        String text = screenText(orders);
        assertTrue(text, text.contains("我的订单") && text.contains("未完成 | 已完成 | 全部订单"));
        assertTrue(pageText(orders), pageText(orders).contains("金额:15.0元"));
        assertFalse(pageText(orders).contains(finished));
        // Tab 1 (已完成) holds the shut-down order only; tab 2 (全部订单) holds both.
        selectTab(orders, 1);
        waitFor(() -> pageText(orders).contains("订单编号：" + finished));
        assertFalse(pageText(orders).contains(open));
        selectTab(orders, 2);
        waitFor(() -> pageText(orders).contains(finished) && pageText(orders).contains(open));

        // Back on the finished tab, so the row for the shut-down order is the one tapped.
        selectTab(orders, 1);
        tapRow(page(orders), "订单编号：" + finished);
        final OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
        waitFor(() -> screenText(details).contains(finished));
        text = screenText(details);
        // The order ended with no charging, so money, time and energy read zero and there is no
        // start time.
        assertTrue(text, text.contains("订单详情") && text.contains("0.00元") && text.contains("0分钟")
                && text.contains("0.00度") && text.contains("开始时间 | 暂无"));
        // The end time must read as yyyy-MM-dd HH:mm:ss, for example 2000-01-02 03:04:05.
        assertTrue(text, text.matches(".*结束时间 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*")
                && text.contains("充电站(") && text.contains("号"));
    }

    @Test
    public void commentOnAnOrder() {
        newUser();
        credit(5000);
        String number = newOrder();
        OrderDetailsActivity details = launch(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", number));
        waitFor(() -> screenText(details).contains(number));
        details.findViewById(R.id.lay_orderdetail_sub).performClick();
        // Peeking leaves the intent queued for follow, and keeps its stationID extra for the check
        // at the end.
        Intent next = shadowOf(details).peekNextStartedActivity();
        OrderCommentActivity comment = follow(details, OrderCommentActivity.class);
        // Menu item 11 submits; with no text it is refused by a toast and the screen stays.
        shadowOf(comment).clickMenuItem(11);
        assertEquals("评论内容不能为空", toast());
        ((RatingBar) comment.findViewById(R.id.rb_star)).setRating(4);
        // The score is twice the stars: a rating of 4 shows as 8分.
        assertEquals("8分", ((TextView) comment.findViewById(R.id.tv_score)).getText().toString());
        ((EditText) comment.findViewById(R.id.dt_comment)).setText("车位好找，充电稳定");
        shadowOf(comment).clickMenuItem(11);
        waitFor(comment::isFinishing);
        assertEquals("评论成功", toast());
        // The station's comments (as its detail screen opens them) now list it.
        long station = Long.parseLong(next.getStringExtra("stationID"));
        // The detail screen passes stationID as a string, while the comment list reads stationId
        // as a long, hence the parse.
        CommentListActivity list = launch(CommentListActivity.class, new Intent().putExtra("stationId", station));
        waitFor(() -> screenText(list).contains("车位好找，充电稳定"));
    }

    @Test
    public void favouriteAddedAndSwipedAway() {
        newUser();
        final MainActivity main = launch(MainActivity.class);
        waitFor(() -> withText(main.getWindow().getDecorView(), "姑苏人民路充电站") != null);
        tapRow(main.getWindow().getDecorView(), "姑苏人民路充电站");
        PileStationDetailActivity detail = follow(main, PileStationDetailActivity.class);
        // Menu item 2 of the station detail adds the favourite, answered by the 收藏成功 toast.
        shadowOf(detail).clickMenuItem(2);
        waitFor(() -> "收藏成功".equals(toast()));

        final CollectActivity collect = fromUserCenter(R.id.cli_collect, CollectActivity.class);
        waitFor(() -> screenText(collect).contains("姑苏人民路充电站"));
        assertTrue(screenText(collect).contains("我的收藏"));
        View row = withText(collect.getWindow().getDecorView(), "姑苏人民路充电站");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // A swipe towards the start leaves it; one towards the end deletes the favourite.
        swipe(row, row.getWidth() * 0.9f, 10);
        // A swipe towards the start deletes nothing: after 100 ms the station is still listed.
        later(100);
        assertTrue(screenText(collect).contains("姑苏人民路充电站"));
        // From x 10 to 80 percent of the row's width, towards the end, the favourite is deleted.
        swipe(row, 10, row.getWidth() * 0.8f);
        waitFor(() -> "删除成功".equals(toast()));
        assertFalse(screenText(collect).contains("姑苏人民路充电站"));
        // The server's collect call for station id 101 must answer code 0 after the delete.
        assertTrue(post("pileStation/collect", "stationId", 101, "token", token()).getIntValue("code") == 0);
    }
}
