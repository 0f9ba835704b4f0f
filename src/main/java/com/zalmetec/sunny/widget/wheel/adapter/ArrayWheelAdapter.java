/*
 * Shows a fixed array in a wheel: getItem turns an in-range index into a centred, single-line,
 * 16sp dark-grey TextView holding the element's toString(), and reuses convertView when it is
 * already a TextView. The count is the array length. There is no empty-item view, and registered
 * observers are dropped.
 */
package com.zalmetec.sunny.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器: one TextView per item showing items[i].toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index out of range gives no view, e.g. 3 or -1 for a three-item array.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView textView;
        // A reused TextView keeps the styling it was created with, so only its text changes.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(Color.DKGRAY);
            textView.setSingleLine(true);
        }
        // Each element must be non-null, since its toString() is called here.
        textView.setText(items[index].toString());
        return textView;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // 没有空视图
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The items are fixed, so there is never a change to report.
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
