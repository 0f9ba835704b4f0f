/*
 * Builds a tabbed screen in which each tab page is a fragment that a subclass supplies. Subclasses
 * return the page titles and the fragments through the two abstract methods, and onCreate reads
 * both once. initViews then wires a ViewPager to the inner FragmentPagerAdapter and binds the
 * TabLayout to it, so the tabs take their labels from those titles. The adapter's page count
 * follows the fragment list, so the title array must be at least as long as that list.
 */
package com.zalmetec.sunny.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalmetec.edsz.R;

import java.util.List;

public abstract class BaseTabActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    // save titles of fragments
    private String[] titles;
    // save fragments
    private List<BaseFragment> fragments;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both lists are already set for anything that runs during
        // the base activity's creation.
        titles = getTitles();
        fragments = getFragments();
        super.onCreate(savedInstanceState);
        // content view
        setContentView(R.layout.activity_base_tab_switch);
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new TabPageTransformer());
        tabLayout.setupWithViewPager(viewPager);// sync tabLayout with viewPager
        tabLayout.setTabTextColors(getResources().getColor(R.color.title_text_gray), getResources().getColor(R.color.tab_orange));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_orange));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    protected abstract String[] getTitles();

    protected abstract List<BaseFragment> getFragments();

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // fragment of the given page
        @Override
        public Fragment getItem(int index) {
            // A null entry in the list is replaced by a new HintFragment placeholder page.
            if (fragments != null && fragments.get(index) != null) {
                return fragments.get(index);
            } else {
                return new HintFragment();
            }
        }

        // page count
        @Override
        public int getCount() {
            return (fragments != null) ? fragments.size() : 0;
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by the same position as the fragment list, so titles needs an entry for
            // every fragment.
            return titles[position];
        }
    }
}
