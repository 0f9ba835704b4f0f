// Stand-in for the Android support library's TabLayout (not the real library).
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs, one per page title of a ViewPager. Clicking a tab shows its page; the tab
 * of the current page is selected, coloured and underlined.
 */
public class TabLayout extends LinearLayout {
    public static final int MODE_FIXED = 1;

    private int mMode = MODE_FIXED;
    private int mSelected;
    private int mNormalColor = Color.DKGRAY;
    private int mSelectedColor = Color.BLACK;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(mSelectedColor);
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int k = 0; k < count; k++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(k));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = k;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        // Each call adds another listener, and the tabs are built once; the library drops its
        // earlier listener and follows adapter changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scrolling does not move the indicator here; the library slides it with the page
            // offset.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSelected = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mSelected = viewPager.getCurrentItem();
        updateTabs();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        updateTabs();
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabMode(int mode) {
        mMode = mode;
        updateTabs();
    }

    private void updateTabs() {
        for (int k = 0; k < getChildCount(); k++) {
            TextView tab = (TextView) getChildAt(k);
            boolean fixed = mMode == MODE_FIXED;
            tab.setLayoutParams(new LayoutParams(fixed ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, fixed ? 1 : 0));
            tab.setSelected(k == mSelected);
            tab.setTextColor(k == mSelected ? mSelectedColor : mNormalColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mSelected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }
}
