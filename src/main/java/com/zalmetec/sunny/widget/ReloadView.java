package com.zalmetec.sunny.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown by SwipeRefreshRecyclerView when the first load fails; the whole view takes the click
 * that reloads.
 */
public class ReloadView extends LinearLayout {

    public ReloadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText("加载失败，点击重试");
        addView(textView);
    }
}
