package com.zalmetec.sunny.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a tab page as it slides away: fully opaque in the middle, half transparent one page off.
 */
public class TabPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1 - 0.5f * Math.min(1, Math.abs(position)));
    }
}
