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
     * Lists are laid out vertically, which is what the callers ask for.
     */
    public void setOrientation(int orientation) {
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView.findLastVisiblePosition(false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return mRecyclerView.findLastVisiblePosition(true);
    }
}
