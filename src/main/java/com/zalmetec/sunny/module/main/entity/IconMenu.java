/*
 * Public-field holder for one icon menu entry: an icon resource id, two title strings, a colour
 * string and the Activity class that the entry opens.
 */
package com.zalmetec.sunny.module.main.entity;

import android.app.Activity;

/**
 * 图标菜单实体
 */
public class IconMenu {


	public int resourceId;
	public String title;
	public String subTitle;
	public String color;
	public Class<? extends Activity> clazz;

	public IconMenu(int resourceId, String title, String subTitle,String color,
			Class<? extends Activity> clazz) {
		this.resourceId = resourceId;
		this.title = title;
		this.subTitle = subTitle;
		this.color = color;
		this.clazz = clazz;
	}
}
