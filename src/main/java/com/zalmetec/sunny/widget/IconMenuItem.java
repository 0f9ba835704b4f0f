/*
 * Stacks an icon above a centred label in a vertical, clickable LinearLayout and fills both from
 * the menuIcon and menuText attributes when constructed; this class has no way to change them
 * afterwards.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetec.edsz.R;

/**
 * 图标菜单项: an icon above a label, from the XML attributes menuIcon and menuText. The item
 * itself takes the clicks.
 */
public class IconMenuItem extends LinearLayout {

    public IconMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        ImageView iconView = new ImageView(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconMenuItem);
        // 0 is the default when menuIcon is absent, and 0 is never a valid resource id, so the
        // icon view is left empty.
        int icon = a.getResourceId(R.styleable.IconMenuItem_menuIcon, 0);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        textView.setText(a.getString(R.styleable.IconMenuItem_menuText));
        // recycle comes after every read, since the TypedArray is given back to the system for
        // reuse.
        a.recycle();
    }
}
