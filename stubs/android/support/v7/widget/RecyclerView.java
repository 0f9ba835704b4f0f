// Stand-in for the Android support library's RecyclerView (not the real library).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a view for every adapter item, stacked from the top in the layout manager's columns
 * (one for a linear list), and scrolls its content vertically by dragging or scrollBy. Every
 * notify call rebinds all items, reusing the holder at the same position when its view type
 * is unchanged.
 */
public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final List<ItemDecoration> mItemDecorations = new ArrayList<ItemDecoration>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener mActiveOnItemTouchListener;
    private final State mState = new State();
    private final int mTouchSlop;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mDownY;
    private float mLastY;
    private int mContentHeight;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A null layout manager throws here, where the library accepts null and then lays out nothing.
     */
    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        dataSetChanged();
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.mPosition;
    }

    /**
     * Gives null for a view that is not one of its items, where the library throws
     * IllegalArgumentException for a view whose parent is another view.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /**
     * The item view under a point given in this view's coordinates, or null.
     */
    public View findChildViewUnder(float x, float y) {
        // Child translation is ignored and views that are not VISIBLE are skipped, unlike the
        // library, which adds each child's translationX and translationY and checks no visibility.
        x += getScrollX();
        y += getScrollY();
        for (int k = getChildCount() - 1; k >= 0; k--) {
            View child = getChildAt(k);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void dataSetChanged() {
        List<ViewHolder> old = new ArrayList<ViewHolder>(mHolders);
        mHolders.clear();
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder;
            if (position < old.size() && old.get(position).mItemViewType == type) {
                holder = old.get(position);
            } else {
                holder = mAdapter.onCreateViewHolder(this, type);
            }
            holder.mItemViewType = type;
            holder.mPosition = position;
            // Binds at once inside the notify call, where the library defers binding until the
            // next layout pass.
            mAdapter.onBindViewHolder(holder, position);
            mHolders.add(holder);
            addView(holder.itemView);
        }
        for (ViewHolder holder : old) {
            if (!mHolders.contains(holder)) {
                holder.mPosition = NO_POSITION;
            }
        }
    }

    /**
     * Position of the last item shown (partly, or completely) in the visible area.
     */
    int findLastVisiblePosition(boolean completely) {
        int top = getScrollY() + getPaddingTop();
        int bottom = getScrollY() + getHeight() - getPaddingBottom();
        int last = NO_POSITION;
        for (ViewHolder holder : mHolders) {
            View view = holder.itemView;
            if (view.getVisibility() == GONE) {
                continue;
            }
            boolean visible = completely
                    ? view.getTop() >= top && view.getBottom() <= bottom
                    : view.getBottom() > top && view.getTop() < bottom;
            if (visible) {
                last = holder.mPosition;
            }
        }
        return last;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As in the library, a layout pass lays out the adapter's current items, even those that
        // came without a notify call (e.g. a list set before the view is first shown).
        if (mAdapter != null && mAdapter.getItemCount() != mHolders.size()) {
            dataSetChanged();
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // With no layout manager this lays the items out in one column, where the library measures
        // only itself and skips laying out children.
        int spanCount = mLayout == null ? 1 : mLayout.mSpanCount;
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / spanCount;
        int[] columnBottoms = new int[spanCount];
        Rect insets = new Rect();
        Rect offsets = new Rect();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child.getVisibility() == GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            insets.setEmpty();
            for (ItemDecoration decor : mItemDecorations) {
                offsets.setEmpty();
                decor.getItemOffsets(offsets, child, this, mState);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            child.measure(
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), horizontal, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vertical, lp.height));
            int column = 0;
            for (int c = 1; c < spanCount; c++) {
                if (columnBottoms[c] < columnBottoms[column]) {
                    column = c;
                }
            }
            lp.mLeft = getPaddingLeft() + column * columnWidth + insets.left + lp.leftMargin;
            lp.mTop = getPaddingTop() + columnBottoms[column] + insets.top + lp.topMargin;
            columnBottoms[column] += child.getMeasuredHeight() + vertical;
        }
        int contentHeight = 0;
        for (int bottom : columnBottoms) {
            contentHeight = Math.max(contentHeight, bottom);
        }
        mContentHeight = contentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child.getVisibility() == GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            child.layout(lp.mLeft, lp.mTop, lp.mLeft + child.getMeasuredWidth(), lp.mTop + child.getMeasuredHeight());
        }
        // Keeps the scroll position inside the new content.
        scrollTo(0, getScrollY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(canvas, this);
        }
    }

    /**
     * Scrolls the view itself, clamped to the content, whereas the library ignores scrollTo with a
     * warning and scrolls by moving its children.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, mContentHeight - getHeight())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private boolean interceptByItemTouchListener(MotionEvent e) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e) && e.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts dragging once the finger has moved past the touch slop; returns whether dragging.
     */
    private boolean trackDrag(MotionEvent e) {
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(y - mDownY) > mTouchSlop) {
                    mLastY = y;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release goes straight to idle with no fling; the library may fling and report
                // SCROLL_STATE_SETTLING.
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActiveOnItemTouchListener = null;
        }
        if (interceptByItemTouchListener(e)) {
            return true;
        }
        return trackDrag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mActiveOnItemTouchListener != null) {
            mActiveOnItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = null;
            }
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && interceptByItemTouchListener(e)) {
            return true;
        }
        if (trackDrag(e)) {
            scrollBy(0, (int) (mLastY - e.getY()));
            mLastY = e.getY();
        }
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Without a layout manager this gives WRAP_CONTENT params, where the library throws
        // IllegalStateException; the same holds for the attribute form below.
        int width = mLayout == null ? ViewGroup.LayoutParams.WRAP_CONTENT : mLayout.mDefaultItemWidth;
        return new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RecyclerView.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new RecyclerView.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RecyclerView.LayoutParams;
    }

    /**
     * Adapter: makes and binds the item views.
     */
    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.dataSetChanged();
            }
        }

        /**
         * Rebinds every item with no removal animation, where the library shifts only the later
         * positions and animates the change.
         */
        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        private int mPosition = NO_POSITION;
        private int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * The position this holder was last bound to, or -1 once its item is gone.
         */
        public int getAdapterPosition() {
            return mPosition;
        }
    }

    /**
     * Adds offsets around items and draws under them.
     */
    public static abstract class ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent) {
        }

        /**
         * The offsets by adapter position; the four-argument form hands on to it.
         */
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
        }
    }

    /**
     * Also keeps where the item is placed.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        private int mLeft;
        private int mTop;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;
        int mSpanCount = 1;
        // Width of items that come without layout params.
        int mDefaultItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }
}
