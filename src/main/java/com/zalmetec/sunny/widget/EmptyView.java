/*
 * Centres one fixed text in a LinearLayout; with only a Context constructor it is built in code
 * and cannot be inflated from XML.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown by SwipeRefreshRecyclerView when a list has no data.
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText("暂无数据");
        addView(textView);
    }
}
