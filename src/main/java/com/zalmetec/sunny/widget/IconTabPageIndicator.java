/*
 * Holds one TextView tab per pager page, created in setViewPager from the adapter's titles and
 * icons. A tab click calls setCurrentItem and the pager's onPageSelected then marks the matching
 * tab, so both directions go through the pager. setViewPager must run after the pager has its
 * adapter, because it casts and reads that adapter at once.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.zalmetec.edsz.R;

/**
 * 底部导航条: one tab (icon above title) per page of the pager, whose adapter must be an
 * IconPagerAdapter. Tapping a tab shows its page; the tab of the shown page is selected.
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs from the pager's adapter and adds this indicator as one more page listener.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Each call adds this listener again without removing an earlier one, so calling
        // setViewPager twice with the same pager registers it twice.
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter fails with NullPointerException at getCount, and an adapter
        // that is not an IconPagerAdapter fails with ClassCastException.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(adapter.getPageTitle(i));
            int iconResId = iconAdapter.getIconResId(i);
            if (iconResId != 0) {
                // The icon goes above the text; a 0 id leaves the tab text-only.
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
            }
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 shares the bar equally: four tabs on a 400 px bar get 100
            // px each.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the current page right away, since onPageSelected fires only on later changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast requires every child to be a TextView, as setViewPager builds them.
            TextView tabView = (TextView) getChildAt(i);
            tabView.setSelected(i == position);
            tabView.setTextColor(getResources().getColor(i == position ? R.color.toolbar_bg : R.color.gray));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
