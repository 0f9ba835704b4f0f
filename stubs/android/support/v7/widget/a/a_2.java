// Stand-in for the Android support library's ItemTouchHelper, obfuscated name (not the real library).
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe support for a RecyclerView: a sideways drag over an item, in a direction the callback
 * allows, that ends more than half the item's width away reports the item as swiped. Dragging
 * items to move them is not supported.
 */
public class a_2 implements RecyclerView.OnItemTouchListener {
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int START = 16;
    private static final int END = 32;

    private final d mCallback;
    private RecyclerView.v mSelected;
    private float mDownX;
    private float mDownY;

    public a_2(d callback) {
        mCallback = callback;
    }

    /**
     * attachToRecyclerView
     */
    public void a(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
                mSelected = holder instanceof RecyclerView.v ? (RecyclerView.v) holder : null;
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
                RecyclerView.v swiped = mSelected;
                mSelected = null;
                mCallback.a(swiped, direction);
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
     * SimpleCallback: the directions come from the constructor.
     */
    public static abstract class d {
        private final int mSwipeDirs;

        public d(int dragDirs, int swipeDirs) {
            mSwipeDirs = swipeDirs;
        }

        /**
         * onMove
         */
        public abstract boolean b(RecyclerView recyclerView, RecyclerView.v viewHolder, RecyclerView.v target);

        /**
         * onSwiped
         */
        public abstract void a(RecyclerView.v viewHolder, int direction);
    }
}
