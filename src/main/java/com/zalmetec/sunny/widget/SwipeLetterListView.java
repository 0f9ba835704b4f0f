/*
 * Draws the LETTERS keys in equal-height rows and maps a touch's y position onto the same rows.
 * The choose field holds the last reported index, so the listener hears only changes, and it is
 * cleared when the finger lifts. The first key is an empty string, so its row shows nothing but
 * can still be reported.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: the section keys of LocationSelectActivity from top to bottom (the blank header key,
 * A to Z, and #). Touching or dragging reports the key under the finger each time it changes.
 */
public class SwipeLetterListView extends View {
    private static final String[] LETTERS = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** Index of the key under the finger, -1 when not touched */
    private int choose = -1;
    private Paint paint = new Paint();

    public SwipeLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows split the height evenly: a 560 px view has 28 keys, so each row is 20 px.
        float rowHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits a quarter row above each row's bottom: in 20 px rows, row 0 draws
            // at y 15.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - rowHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clearing choose lets the same key be reported again on the next touch; up and cancel
            // report no key.
            choose = -1;
            return true;
        }
        // Same row math as drawing: y 45 in a 560 px view gives 45 / 560 * 28 = 2.25, so index 2,
        // key "B".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The cast truncates toward zero, so a finger slightly above the top still maps to index
        // 0, while indexes at or past the end are ignored.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
