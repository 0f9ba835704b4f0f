/*
 * Builds a horizontal row of minus button, number text and plus button in code. Both buttons go
 * through changeNum, which stores the number, updates the text and tells the listener; setOFFset
 * resets step and number together without telling the listener.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加减控件: minus button, number, plus button. Each press moves the number by the step; it never
 * goes below the step, and it starts at the step.
 */
public class AddAndSubView extends LinearLayout {
    /**
     * step and num both start at 1 until setOFFset replaces them.
     */
    private int step = 1;
    private int num = 1;
    private TextView numView;
    private OnNumChangeListener onNumChangeListener;

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button subButton = new Button(context);
        subButton.setText("-");
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus acts only if the result is still at least one step: with step 5 and num 10
                // a press gives 5, but at 5 it does nothing.
                if (num - step >= step) {
                    changeNum(num - step);
                }
            }
        });

        numView = new TextView(context);
        numView.setGravity(Gravity.CENTER);

        Button addButton = new Button(context);
        addButton.setText("+");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound.
                changeNum(num + step);
            }
        });

        addView(subButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The number gets zero width with weight 1, so it fills whatever space the two buttons
        // leave.
        addView(numView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        numView.setText(String.valueOf(num));
    }

    /**
     * Sets the step and starts the number over at it.
     */
    public void setOFFset(int step) {
        this.step = step;
        // Listeners hear only of button presses, so after a reset callers read getNum themselves.
        num = step;
        numView.setText(String.valueOf(num));
    }

    public int getNum() {
        return num;
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    private void changeNum(int newNum) {
        num = newNum;
        numView.setText(String.valueOf(num));
        if (onNumChangeListener != null) {
            // This view is passed along so one listener shared by several controls can tell them
            // apart.
            onNumChangeListener.onNumChange(this, num);
        }
    }

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }
}
