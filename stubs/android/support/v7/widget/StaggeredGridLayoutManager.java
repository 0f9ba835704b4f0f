// Stand-in for the Android support library's StaggeredGridLayoutManager (not the real library).
package android.support.v7.widget;

import android.view.ViewGroup;

/**
 * Vertical columns; each item goes to the shortest column and fills the column's width.
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mDefaultItemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
