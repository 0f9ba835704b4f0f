// Stand-in for the Android support library's ViewPager (not the real library).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages sit side by side, each as wide as the pager, and the pager is scrolled to the current
 * one, so one page shows at a time. Pages within the offscreen limit of the current one exist;
 * the others are destroyed. Pages change with setCurrentItem (no swiping).
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private final SparseArray<Object> mItems = new SparseArray<Object>();
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();
    private PageTransformer mPageTransformer;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int k = 0; k < mItems.size(); k++) {
                mAdapter.destroyItem(this, mItems.keyAt(k), mItems.valueAt(k));
            }
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        populate();
        scrollToCurrent();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * Always passes smoothScroll true, where the library passes it only after the first layout;
     * this stub never animates either way.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Switches at once; smoothScroll is not animated.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem) {
            return;
        }
        mCurItem = item;
        populate();
        scrollToCurrent();
        // Only onPageSelected is ever called; onPageScrolled and onPageScrollStateChanged are
        // never called here, unlike the library, which reports them as pages move.
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
            listener.onPageSelected(item);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    /**
     * reverseDrawingOrder is ignored, so children draw in their added order; the library uses it
     * to reverse the drawing order of pages.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        transformPages();
    }

    /**
     * Makes the pages within the limit around the current one and destroys the others. Nothing
     * is made before the pager is in a window: its first measure makes the first pages.
     */
    private void populate() {
        if (mAdapter == null || getWindowToken() == null) {
            return;
        }
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
        for (int k = mItems.size() - 1; k >= 0; k--) {
            int position = mItems.keyAt(k);
            if (position < start || position > end) {
                mAdapter.destroyItem(this, position, mItems.valueAt(k));
                mItems.removeAt(k);
            }
        }
        for (int position = start; position <= end; position++) {
            if (mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
    }

    private int positionOf(View child) {
        for (int k = 0; k < mItems.size(); k++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(k))) {
                return mItems.keyAt(k);
            }
        }
        return -1;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent() {
        scrollTo(mCurItem * getPageWidth(), 0);
        transformPages();
    }

    private void transformPages() {
        int pageWidth = getPageWidth();
        if (mPageTransformer == null || pageWidth <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) pageWidth;
            mPageTransformer.transformPage(child, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int pageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                continue;
            }
            int left = getPaddingLeft() + position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        scrollToCurrent();
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
