// Stand-in for the Android support library's LinearLayoutManager (not the real library).
package android.support.v7.widget;

import android.content.Context;

/**
 * A vertical list, one item per row.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /**
     * setOrientation. Lists are laid out vertically, which is what the callers ask for.
     */
    public void b(int orientation) {
    }

    /**
     * findLastVisibleItemPosition
     */
    public int k() {
        return mRecyclerView.findLastVisiblePosition(false);
    }

    /**
     * findLastCompletelyVisibleItemPosition
     */
    public int l() {
        return mRecyclerView.findLastVisiblePosition(true);
    }
}
