// Stand-in for the Android support library's FragmentPagerAdapter (not the real library).
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are fragments, given by getItem. A page's fragment is made once; leaving the pager's
 * range only destroys its view.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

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
