/*
 * Draws dividers between RecyclerView items using the theme's list divider drawable, for a
 * vertical list (orientation 1) or a horizontal one (orientation 0). getItemOffsets reserves a gap
 * after each item equal to the divider's intrinsic size. onDraw then paints the divider into that
 * gap for each attached child.
 */
package com.zalmetec.sunny.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置分割线：为RecyclerView设置分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds a single attribute, so the divider drawable is read at index 0 of the styled
     * attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    // 0：横向列表，1：纵向列表
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        //在样式文件中获取系统的listDivider作为RecyclerView的分割线样式
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // TypedArrays are pooled by the framework, so this one is handed back as soon as the
        // drawable has been read.
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * 设置分割线方向
     */
    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted, and anything else throws, also when it comes through the
        // constructor.
        if (orientation != 0 && orientation != 1)
            throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;
    }

    //重写此方法，绘制分割线
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //绘制纵向方向的分割线
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();//列表paddingLeft
        final int right = parent.getWidth() - parent.getPaddingRight();//列表paddingRight

        final int childCount = parent.getChildCount();//被rview装载的Item有几个
        for (int i = 0; i < childCount; i++) {
            //循环到的Item
            final View child = parent.getChildAt(i);

            //获取Item的布局参数
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            //Item的最下方
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            // Example: a child bottom of 200, a bottom margin of 4, no translation and a 2-pixel
            // divider give bounds from 204 to 206, spanning the list's padded width.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //绘制横向方向的分割线
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Vertical dividers are inset 5 pixels from the padded top and bottom edges of the list.
        final int top = parent.getPaddingTop() + 5;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - 5;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // Translation is added so the dividers follow their children while those are animated.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //设置Item的偏移量
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Vertical lists get space below each item and horizontal lists get space to its right,
        // matching where onDraw paints.
        if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
