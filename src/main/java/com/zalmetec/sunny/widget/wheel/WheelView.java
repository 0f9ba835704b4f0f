/*
 * Draws rows around currentItem by asking the adapter for item views, laying each out at the row
 * height and shifting them by dragOffset while a finger moves. Touch handling adds up finger
 * travel, turns whole rows into moveBy calls and snaps on release; moveBy clamps to the adapter's
 * range and goes through setCurrentItem, the only place that notifies listeners. Until an adapter
 * is set, touches and setCurrentItem do nothing.
 */
package com.zalmetec.sunny.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetec.sunny.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮视图: draws visibleItems rows from the adapter with the current item in the middle. A drag
 * moves the current item by whole rows; every change of the current item, by touch or by
 * setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {
    /** 默认可见项数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 每项高度 (dp) */
    private static final int ITEM_HEIGHT_DP = 36;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int currentItem = 0;
    /**
     * Pixel height of every row, fixed at construction: at density 3.0 it is 36 x 3 = 108 px.
     */
    private int itemHeight;
    /** Finger travel not yet turned into whole rows */
    private float dragOffset;
    private float lastTouchY;
    private Paint linePaint;
    /**
     * Listeners are called in the order added; adding the same one twice calls it twice.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // currentItem is kept as is, even if the new adapter has fewer items.
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // Both calls are needed: the measured height and the number of rows drawn both depend on
        // visibleItems.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the adapter are ignored; an unchanged index reports nothing.
     */
    public void setCurrentItem(int index) {
        // Calls made before setViewAdapter are dropped, not remembered.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            // The old index is kept so listeners receive both the old and the new value.
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is visibleItems rows, e.g. 5 x 108 = 540 px; resolveSize lets an exact
        // or smaller parent limit win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Top edge of the middle row, the band between the two lines drawn at the end.
        int centerTop = (getHeight() - itemHeight) / 2;
        if (viewAdapter != null) {
            // One extra row is drawn on each side so rows sliding in during a drag already show:
            // with 5 visible items, offsets -3 to 3 give 7 rows.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                // Indexes before the first or past the last item are requested too; a null view
                // from the adapter leaves that row blank.
                View item = viewAdapter.getItem(currentItem + i, null, null);
                if (item == null) {
                    continue;
                }
                // Each view is measured and laid out to exactly one row here, because it is never
                // attached to a parent that would do it.
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                item.layout(0, 0, width, itemHeight);
                canvas.save();
                // Row i sits i rows below the middle plus the unfinished drag: i = -1 with
                // dragOffset 20 draws at centerTop - itemHeight + 20.
                canvas.translate(0, centerTop + i * itemHeight + dragOffset);
                item.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragOffset = 0;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Dragging down brings earlier items to the middle.
                int rows = (int) (dragOffset / itemHeight);
                if (rows != 0) {
                    // Only the part beyond whole rows is kept: itemHeight 100 and offset 250 give
                    // 2 rows and 50 left; truncation toward zero makes -250 give -2 rows and -50
                    // left.
                    dragOffset -= rows * itemHeight;
                    moveBy(rows);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap to the nearest whole row.
                if (Math.abs(dragOffset) > itemHeight / 2) {
                    // More than half a row snaps one row further in the drag's direction: offset
                    // 60 of 100 moves back one item, while 40 stays put.
                    moveBy(dragOffset > 0 ? 1 : -1);
                }
                // Cleared after the snap so the rows redraw on exact row positions.
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the current item back by rows (forward for negative rows), stopping at the first and
     * last items.
     */
    private void moveBy(int rows) {
        // Positive rows lower the index: currentItem 5 and rows 2 give 3.
        int index = currentItem - rows;
        int last = viewAdapter.getItemsCount() - 1;
        if (index < 0 || index > last) {
            // Past either end the leftover drag is dropped and the index clamped: rows -4 from
            // item 8 of 10 gives 12, clamped to 9.
            dragOffset = 0;
            index = Math.max(0, Math.min(index, last));
        }
        // Going through setCurrentItem reports touch moves the same way as calls from code, and an
        // unchanged index reports nothing.
        setCurrentItem(index);
    }
}
