/*
 * Supplies a wheel's items as strings by index, with count and maximum length.
 */
package com.zalmetec.sunny.widget.wheel;

/**
 *wheel适配器接口
 */
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();
    
    /**
     * 获取项的长度
     */
    int getMaximumLength();
}
