package com.zalmetec.sunny.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zalmetec.sunny.module.main.adapter.BannerPagerAdapter;

import java.util.List;

/**
 * 轮播图: a pager over a BannerPagerAdapter that moves on to the next page every few seconds,
 * back to the first after the last.
 */
public class SwitchBannerView<T> extends ViewPager {
    /** 切换间隔 (ms) */
    private static final long SWITCH_INTERVAL = 4000;

    private BannerPagerAdapter<T> bannerAdapter;

    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            int count = bannerAdapter.getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public SwitchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bannerAdapter = new BannerPagerAdapter<T>(context);
        setAdapter(bannerAdapter);
    }

    /**
     * Shows the list (null shows no pages) from its first page and restarts the switching.
     */
    public void setData(List<T> list) {
        bannerAdapter.setItems(list);
        // Setting the adapter again rebuilds the pages from the new items.
        setAdapter(bannerAdapter);
        removeCallbacks(switchTask);
        postDelayed(switchTask, SWITCH_INTERVAL);
    }
}
