// Stand-in for the Android support library's ItemTouchHelper (not the real library).
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe support for a RecyclerView: a sideways drag over an item, in a direction the callback
 * allows, that ends more than half the item's width away reports the item as swiped. Dragging
 * items to move them is not supported.
 */
public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int START = 16;
    private static final int END = 32;

    private final SimpleCallback mCallback;
    private RecyclerView.ViewHolder mSelected;
    private float mDownX;
    private float mDownY;

    public ItemTouchHelper(SimpleCallback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                mSelected = child == null ? null : rv.getChildViewHolder(child);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX;
                float dy = e.getY() - mDownY;
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                return mSelected != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)
                        && swipeDirection(dx) != 0;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && mSelected != null) {
            float dx = e.getX() - mDownX;
            int direction = swipeDirection(dx);
            if (direction != 0 && Math.abs(dx) > mSelected.itemView.getWidth() / 2f) {
                RecyclerView.ViewHolder swiped = mSelected;
                mSelected = null;
                mCallback.onSwiped(swiped, direction);
            }
        }
    }

    /**
     * The allowed direction of a sideways movement (left to right layout), or 0.
     */
    private int swipeDirection(float dx) {
        int flags = mCallback.mSwipeDirs;
        if (dx > 0) {
            return (flags & RIGHT) != 0 ? RIGHT : (flags & END) != 0 ? END : 0;
        }
        return (flags & LEFT) != 0 ? LEFT : (flags & START) != 0 ? START : 0;
    }

    /**
     * The directions come from the constructor.
     */
    public static abstract class SimpleCallback {
        private final int mSwipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            mSwipeDirs = swipeDirs;
        }

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }
}
