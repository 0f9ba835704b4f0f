/*
 * Lets an item expose an icon resource id and a display name.
 */
package com.zalmetec.sunny.base;

public interface NamedItem{
    int getIconResId();
    String getName();
}
