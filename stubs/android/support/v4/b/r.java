// Stand-in for the Android support library's FragmentPagerAdapter, obfuscated name (not the real library).
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are fragments. Subclasses give the pages under either name set: a/b/c or
 * getItem/getCount/getPageTitle. A page's fragment is made once; leaving the pager's range
 * only destroys its view.
 */
public class r extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public r(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * getItem
     */
    public j a(int position) {
        return null;
    }

    /**
     * getCount
     */
    public int b() {
        return 0;
    }

    /**
     * getPageTitle
     */
    public CharSequence c(int position) {
        return null;
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            mFragments.put(position, fragment);
        }
        mFragmentManager.attach(fragment, container);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentManager.detach((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
