/*
 * Hosts the main screen: a three-tab ViewPager with the home list, the station list and the user
 * center, a toolbar menu, and an app update check whose download progress appears as a
 * notification. The menu handlers and the pager listener share menu and viewMode. On the station
 * tab, scan is hidden and either the map or the list item is shown, depending on the last choice.
 * On other tabs only scan shows. Choosing map or list casts the page at index 1 to
 * PileStationListFragment, so the order in initViews must hold. A scan result comes back through
 * onActivityResult to ZBarHandler. Between onResume and onStop, location events update the
 * district shown in the title bar.
 */
package com.zalmetec.sunny.module.main.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.location.BDLocation;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.base.NamedItem;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.common.zbar.ZBarHandler;
import com.zalmetec.sunny.module.charge.ui.PileStationListFragment;
import com.zalmetec.sunny.module.main.adapter.TabPagerAdapter;
import com.zalmetec.sunny.module.main.update.AppUpdater;
import com.zalmetec.sunny.module.mine.ui.UserCenterFragment;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.IconTabPageIndicator;
import com.fenletro.app.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements LocationHelper.LocationReceiver {
    private ViewPager viewPager;                //页面视图
    private TabPagerAdapter<NamedItem> pagerAdapter;       //分页视图适配器
    private List<NamedItem> fragments;          //页面列表
    private IconTabPageIndicator indicator;     //导航条
    private Menu menu;                          //菜单
    private int viewMode = 0;                   //视图模式
    private long lastBackPressTime;             //上一次点击回退键的时间
    private NotificationManager notificationManager;    //通知管理者
    private AppUpdater updateHelper;                    //应用更新帮助类
    /**
     * Receives the update download events. onStart must run first, because it creates the builder
     * that onProcess uses. onFinish removes the notification and installs the package if the file
     * is there.
     */
    private ResultHandler downloadHandler = new ResultHandler() {
        private int progress = 0;
        private Notification.Builder builder;
        private Notification notification;

        @Override
        protected void onProcess(long current, long total) {
            // The float cast avoids long division, which would give 0 until the very end. For
            // example, 512 of 1024 bytes gives 50.
            progress = (int) ((float)current / total * 100);
            // Posts only on multiples of 5 percent, reusing one notification id so each post
            // replaces the previous one.
            if(progress % 5 == 0){
                builder
                        .setProgress(100, progress, false)
                        .setContentTitle("下载完成" + progress + "%");
                notification = builder.build();
                notificationManager.notify(0x123, notification);
            }
        }

        @Override
        protected void onStart() {
            // Removes any earlier package file before the new download starts.
            updateHelper.deleteApk();
            builder = new Notification.Builder(MainActivity.this);
            builder.setTicker("正在下载安装包……")
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.ic_launcher);
        }

        @Override
        protected void onFinish() {
            // Uses the same id as onProcess, so the progress notification goes away.
            notificationManager.cancel(0x123);
            if(updateHelper.apkExists())
                updateHelper.installApk();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainn);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void onContentReady() {
        toolbar.setBackgroundResource(R.drawable.transparent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // The map and list items start hidden because the first page is home; onPageSelected shows
        // one of them on the station tab.
        menu.findItem(R.id.action_list).setVisible(false);
        menu.findItem(R.id.action_map).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_scan:
                Intent intent = new Intent(this, MipcaActivityCapture.class);
                // Uses request code 0; onActivityResult handles any request code that returns
                // RESULT_OK.
                PermissionHelper.getHelper().startActivityForResult(this, intent, 0);
                break;
            case R.id.action_map:
                ((PileStationListFragment)fragments.get(1)).switchView(0);
                // Only the item for the other view stays visible. viewMode lets onPageSelected
                // restore this pair after a tab change.
                menu.findItem(R.id.action_list).setVisible(true);
                menu.findItem(R.id.action_map).setVisible(false);
                viewMode = 0;
                break;
            case R.id.action_list:
                ((PileStationListFragment)fragments.get(1)).switchView(1);
                menu.findItem(R.id.action_list).setVisible(false);
                menu.findItem(R.id.action_map).setVisible(true);
                viewMode = 1;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        // With three pages, a limit of 2 keeps every tab's fragment alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        indicator = (IconTabPageIndicator) findViewById(R.id.icon_indicator);
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new PileStationListFragment());
        fragments.add(new UserCenterFragment());
        pagerAdapter = new TabPagerAdapter<>(getSupportFragmentManager());
        pagerAdapter.setTabItems(fragments);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 1:
                        menu.findItem(R.id.action_scan).setVisible(false);
                        // viewMode 0, last set by the map item, shows the list item; viewMode 1
                        // shows the map item.
                        if(viewMode == 0) {
                            menu.findItem(R.id.action_list).setVisible(true);
                        }
                        else {
                            menu.findItem(R.id.action_map).setVisible(true);
                        }
                        break;
                    default:
                        menu.findItem(R.id.action_list).setVisible(false);
                        menu.findItem(R.id.action_map).setVisible(false);
                        menu.findItem(R.id.action_scan).setVisible(true);
                        break;
                }
            }
        });
        // The update check starts once the pager is set up, and downloadHandler above is passed to
        // it for download events.
        updateHelper = new AppUpdater();
        updateHelper.checkUpdate(this, downloadHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            // The scan screen returns its text in the "result" extra; ZBarHandler also gets the
            // viewPager.
            String result = bundle.getString("result");
            ZBarHandler.getInstance().handle(result, this, viewPager);
        }
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // A first press only shows a toast and records the time; a second press within 2000 ms
        // ends the process. For example, presses at 0 ms and 1500 ms exit, while a second press at
        // 2500 ms shows the toast again. Because lastBackPressTime starts at 0, the very first
        // press always gets the toast.
        if(nowTime - lastBackPressTime > 2000){
            ToastDateUtils.showToast("再按一次退出应用");
            lastBackPressTime = nowTime;
        } else
            System.exit(0);
    }

    public ViewPager getViewPager(){
        return viewPager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop removes this subscription again, so title updates come only while the activity is
        // between these two callbacks.
        LocationPublisher.getInstance().addSubscibe(this);
        getTitleBarHelper().showCity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getTitleBarHelper().hideCity();
        LocationPublisher.getInstance().removeSubscribe(this);
    }

    @Override
    public void onLcSuccess(BDLocation bdLocation) {
        // Shows the district of the new position, not its city.
        getTitleBarHelper().hideProgress();
        getTitleBarHelper().getCityView().setText(bdLocation.getDistrict());
    }

    @Override
    public void onLcStart() {
        getTitleBarHelper().getCityView().setText("定位中");
    }

    @Override
    public void onLcTimeOut() {
        getTitleBarHelper().getCityView().setText("定位失败");
    }

    @Override
    public void onChangeCity(BDLocation chosen, BDLocation real) {
        // The chosen place's district replaces the shown one; the real position is not used here.
        getTitleBarHelper().getCityView().setText(chosen.getDistrict());
    }
}
