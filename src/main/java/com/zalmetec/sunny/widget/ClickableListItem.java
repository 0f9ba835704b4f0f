/*
 * Builds the two labels in code, then fills them from the itemTitle and itemSubTitle attributes;
 * setSubTitle and getSubTitle later change and read the right-hand label.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetec.edsz.R;

/**
 * 列表项: title on the left, subtitle on the right. The row itself takes the clicks; its texts
 * come from the XML attributes itemTitle and itemSubTitle.
 */
public class ClickableListItem extends LinearLayout {
    private TextView titleView;
    private TextView subTitleView;

    public ClickableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Being clickable lets the row itself take clicks and pressed states, as the labels have
        // no listeners of their own.
        setClickable(true);
        // 12 dp converted to pixels for this screen: at density 2.0 that is 24 px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subTitleView.setTextColor(Color.GRAY);
        subTitleView.setGravity(Gravity.RIGHT);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The subtitle gets weight 1 and right gravity, so it fills the remaining width and its
        // text sits at the right edge.
        addView(subTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // A missing attribute gives null and an empty label; after recycle the TypedArray must not
        // be read again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableListItem);
        titleView.setText(a.getString(R.styleable.ClickableListItem_itemTitle));
        subTitleView.setText(a.getString(R.styleable.ClickableListItem_itemSubTitle));
        a.recycle();
    }

    /**
     * A null subtitle shows as empty.
     */
    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public String getSubTitle() {
        // Reads back whatever the label holds, including text that came from the itemSubTitle
        // attribute.
        return subTitleView.getText().toString();
    }
}
