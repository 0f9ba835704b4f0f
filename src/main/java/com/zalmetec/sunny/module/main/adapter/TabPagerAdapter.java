/*
 * Backs a tabbed ViewPager whose items are both fragments and named items: getItem casts each item
 * to Fragment, while tab titles and icons come from the item's name and icon resource id.
 */
package com.zalmetec.sunny.module.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalmetec.sunny.base.NamedItem;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class TabPagerAdapter<T extends NamedItem> extends FragmentPagerAdapter implements IconPagerAdapter {
	private List<T> tabItems;
	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) tabItems.get(position);
	}

	@Override
	public int getCount() {
		return tabItems==null?0:tabItems.size();
	}
	
	/**
	 * Only stores the list; getCount returns zero while it is null.
	 */
	public void setTabItems(List<T> tabItems){
		this.tabItems=tabItems;
	}

	@Override
	public int getIconResId(int index) {
		// The item gives its own icon resource id, not the id of its view.
		return tabItems.get(index).getIconResId();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabItems.get(position).getName();
	}
	
}
