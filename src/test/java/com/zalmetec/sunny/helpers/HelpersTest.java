/*
 * Runs the app's helpers directly on Robolectric's application: pinyin initials, SAX parsing of
 * the bundled province asset, copying and querying the bundled city database, cache-file getters,
 * IP formatting, friendly date texts, the dialog helper, the gauge's self-sizing and the divider's
 * orientation check. The tests share no fields; only the static WEEK names serve the date test.
 * Some rely on state outside the test: the database copy at a fixed app path, the JVM clock, and
 * the dialog helper's notion of the dialog it last showed.
 */
package com.zalmetec.sunny.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmetec.sunny.AppTest;
import com.zalmetec.sunny.base.DividerItemDecoration;
import com.zalmetec.sunny.common.db.DBHelper;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.module.mine.ui.ProtocolActivity;
import com.zalmetec.sunny.util.CityXmlHandler;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.util.NetworkUtils;
import com.zalmetec.sunny.util.PinyinUtils;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.MonitorWidget;
import com.zalmetec.sunny.widget.wheel.entity.CityModel;
import com.zalmetec.sunny.widget.wheel.entity.ProvinceModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The public helpers that no screen test reaches, used the way their callers use them. */
public class HelpersTest extends AppTest {

    /** City select and the address wheel: pinyin initials, the province file, the bundled city database. */
    @Test
    public void cityData() throws Exception {
        // Han characters become upper-case initials, while Latin letters, digits, full-width
        // brackets and the accented é pass through unchanged.
        assertEquals("SZ", PinyinUtils.toPinyin("苏州"));
        assertEquals("SZA1", PinyinUtils.toPinyin("苏州A1"));
        assertEquals("SZ（GSé）", PinyinUtils.toPinyin("苏州（姑苏é）"));

        // As UserInfoActivity.loadProvinceData parses the asset.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("province_data.xml");
        // The handler builds the province list while the parser walks the asset, so getProvinces
        // is read only after parse has returned.
        CityXmlHandler handler = new CityXmlHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        in.close();
        List<ProvinceModel> provinces = handler.getProvinces();
        assertEquals("北京市", provinces.get(0).getName());
        // Index 2 relies on the asset's order, with Beijing first and Jiangsu third; reordering
        // the XML breaks these lookups.
        ProvinceModel jiangsu = provinces.get(2);
        assertEquals("江苏省", jiangsu.getName());
        CityModel suzhou = jiangsu.getCityList().get(0);
        assertEquals("苏州市", suzhou.getName());
        assertEquals(9, suzhou.getDistrictList().size());
        assertEquals("姑苏区", suzhou.getDistrictList().get(0).getName());
        assertEquals("215008", suzhou.getDistrictList().get(0).getZipcode());
        assertEquals("南京市", jiangsu.getCityList().get(1).getName());

        // As LocationSelectActivity loads and searches its cities; the asset is copied when absent.
        File copy = new File("/data/data/com.zalmetec.edsz/db/cities.db");
        // Deleting the copy first forces createDataBase down its copy-from-asset path; a copy left
        // by an earlier run would otherwise be reused and the length check would prove nothing.
        copy.delete();
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        assertTrue(copy.length() > 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor all = db.rawQuery("select * from city", null);
        // 44 is the row count of the bundled city table, so adding cities to the asset changes
        // this number.
        assertEquals(44, all.getCount());
        all.close();
        // The same pattern is bound to both name and pinyin, so a Latin fragment such as suzh can
        // match through the pinyin column.
        Cursor found = db.rawQuery("select * from city where name like ? or pinyin like ?",
                new String[]{"%suzh%", "%suzh%"});
        assertTrue(found.moveToNext());
        assertEquals("苏州市", found.getString(1));
        // Column 2 of the found row, passed through toPinyin, must start with S, in line with the
        // suzh search.
        assertEquals("S", PinyinUtils.toPinyin(found.getString(2)).substring(0, 1).toUpperCase());
        found.close();
        db.close();
        // A second open keeps the existing copy.
        long copied = copy.lastModified();
        new DBHelper(RuntimeEnvironment.getApplication()).createDataBase();
        assertEquals(copied, copy.lastModified());
    }

    @Test
    public void filesAndAddresses() throws Exception {
        // No mkdirs is called here, so each cache getter must create its directory itself for the
        // isDirectory checks to pass.
        File cache = FileUtils.getNetroidCacheDir();
        assertTrue(cache.isDirectory());
        assertTrue(FileUtils.getImageCacheDir().getPath().endsWith("cache/image"));
        assertTrue(FileUtils.getImageCacheDir().isDirectory());
        File avatar = FileUtils.getAvatarFile();
        assertEquals("avatar.jpg", avatar.getName());
        assertTrue(avatar.exists());
        // A path that was never written does not count as a non-empty file.
        assertFalse(FileUtils.isNonEmptyFile(new File(cache, "none.apk").getPath()));
        // Saving a 4x4 bitmap writes bytes, which turns the avatar file from empty to non-empty.
        FileUtils.saveBitmap(avatar.getPath(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(FileUtils.isNonEmptyFile(avatar.getPath()));

        // WifiInfo gives the address as an int with the first byte lowest.
        for (int ip : new int[]{0x0100A8C0, 0xFE01A8C0, 0x04030201}) {
            // The expected text is built independently: the four bytes are taken lowest first and
            // formatted by InetAddress, so intToIp must read the int in that same order.
            byte[] b = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            assertEquals(InetAddress.getByAddress(b).getHostAddress(), NetworkUtils.intToIp(ip));
        }
    }

    /**
     * Monday comes first, so DayOfWeek.ordinal() indexes it directly: MONDAY gives 0 and SUNDAY
     * gives 6.
     */
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Dates of comments and flows. ToastDateUtils takes "now" from Calendar.getInstance() and
     * new Date() (the JVM clock, which the fake clock does not move), so the expected texts follow
     * today's date: each weekday's branch is checked on that weekday.
     */
    @Test
    public void friendlyTimes() {
        ZoneId zone = ZoneId.systemDefault();
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MM/dd");
        LocalDate today;
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // The body repeats if the date rolls over mid-run, so the expected and shown texts are
        // always built against the same day.
        do {
            expected.clear();
            shown.clear();
            today = LocalDate.now(zone);
            // Today back to nine days ago covers today, yesterday, this week's earlier weekdays
            // and older days; which branch each day hits depends on the weekday of the run.
            for (int k = 0; k <= 9; k++) {
                LocalDate d = today.minusDays(k);
                String hm = " 09:05";
                // The rules are checked in priority order: year before month, and month before the
                // today and yesterday cases. For example, on the first of a month, yesterday (k=1)
                // is expected as MM/dd 09:05, not 昨天.
                if (d.getYear() < today.getYear()) expected.add(d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
                else if (d.getMonthValue() < today.getMonthValue()) expected.add(d.format(md) + hm);
                else if (k == 0) expected.add("09:05");
                else if (k == 1) expected.add("昨天");
                else if (!d.isBefore(today.with(DayOfWeek.MONDAY))) expected.add(WEEK[d.getDayOfWeek().ordinal()] + hm);
                else expected.add(d.format(md) + hm);
                // The 30 seconds must not show, because only hours and minutes appear in the
                // expected texts.
                shown.add(ToastDateUtils.formatTimeFriendly(d.atTime(9, 5, 30).atZone(zone).toInstant().toEpochMilli()));
            }
            // A time one year back is expected as the date alone, with no hour.
            LocalDateTime lastYear = today.minusYears(1).atTime(23, 0);
            expected.add(lastYear.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
            shown.add(ToastDateUtils.formatTimeFriendly(lastYear.atZone(zone).toInstant().toEpochMilli()));
            // formatFriendlyTime takes text, and a date one year ahead is expected back unchanged,
            // time included.
            String nextYear = today.plusYears(1) + " 08:00:00";
            expected.add(nextYear);
            shown.add(ToastDateUtils.formatFriendlyTime(nextYear));
        } while (!today.equals(LocalDate.now(zone)));
        // The message names today and its weekday, because a failure may only appear on certain
        // days.
        assertEquals("today " + today + " " + today.getDayOfWeek(), expected, shown);

        // The names the weekday branches compare with, as getWeekday gives them (Monday 2025-03-03 on).
        for (int i = 0; i < 7; i++) {
            // These are seven consecutive days starting on a Monday. 3 + i stays a single digit
            // for i below 7, so the "0" prefix keeps the text valid.
            String day = "2025-03-0" + (3 + i) + " 12:00:00";
            assertEquals(WEEK[i], ToastDateUtils.getWeekdayOfTime(day));
        }
    }

    @Test
    public void dialogs() {
        // The dialogs need a live activity to attach to; this screen only hosts them.
        ProtocolActivity screen = launch(ProtocolActivity.class);
        final int[] okClicks = {0};
        // As the station screen asks before navigating: no title given, OK and cancel.
        DialogHelper.showDialog(screen, v -> okClicks[0]++, null, true, "", "是否导航到这里？");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("阳光充电", shadowOf(dialog).getTitle().toString());
        assertEquals("是否导航到这里？", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, okClicks[0]);
        // With this listener, OK leaves the dialog open: the callback only counts, and closing is
        // up to the caller.
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog on its own, even though no listener is given for it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(dialog.isShowing());

        // Own texts in the order title, message, cancel, OK.
        DialogHelper.showDialog(screen, v -> DialogHelper.dismiss(), null, true, "新版本", "是否更新？", "以后", "更新");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("以后", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // Loading dialogs have no buttons and close with dismiss().
        DialogHelper.showLoadingDialog(screen);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请稍候", shadowOf(dialog).getTitle().toString());
        // The positive button still exists but is GONE, which is how a loading dialog shows no
        // buttons.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        DialogHelper.dismiss();
        assertFalse(dialog.isShowing());
        // This overload returns a view it placed inside the dialog; its root being the dialog's
        // decor view is checked below.
        View progress = DialogHelper.showLoadingDialog(screen, "正在下载", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getWindow().getDecorView(), progress.getRootView());
        DialogHelper.dismiss();
        assertFalse(dialog.isShowing());
        // A dialog shown over another closes it, so dismiss() leaves none open.
        DialogHelper.showLoadingDialog(screen);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The variable still holds the first loading dialog; it must be closed after a second one
        // is shown and dismiss is called.
        DialogHelper.showLoadingDialog(screen, "正在结算金额");
        DialogHelper.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** The charge gauge takes its height from its width once, in any parent, and draws on without new layouts. */
    @Test
    public void monitorWidgetSizesItselfOnce() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        MonitorWidget gauge = new MonitorWidget(parent.getContext());
        parent.addView(gauge);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Two measure, layout and draw passes: the second shows that the size set in the first
        // holds and that drawing asks for no new layout.
        for (int i = 0; i < 2; i++) {
            parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 400, 800);
            gauge.draw(canvas);
        }
        // Worked numbers: width 400, half is 200, 0.7 of that is 140; adding padding 10 and half a
        // stroke of 1 gives 151 per side, so 302 in all.
        assertEquals(2 * (10 + 140 + 1), gauge.getHeight()); // padding, 0.7 of half the width, half the stroke
        // False after draw means that drawing did not call requestLayout.
        assertFalse(gauge.isLayoutRequested());
    }

    @Test
    public void dividerOrientation() {
        // The constructor accepts 0 and 1; setOrientation then rejects values on both sides of
        // that range with the message checked below.
        new DividerItemDecoration(RuntimeEnvironment.getApplication(), 0);
        DividerItemDecoration divider = new DividerItemDecoration(RuntimeEnvironment.getApplication(), 1);
        for (int bad : new int[]{2, -1}) {
            try {
                divider.setOrientation(bad);
                fail("orientation " + bad + " accepted");
            } catch (IllegalArgumentException e) {
                assertEquals("invalid orientation", e.getMessage());
            }
        }
    }
}
