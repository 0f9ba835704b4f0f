package com.zalmetec.sunny.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器接口
 */
public interface WheelViewAdapter {
	
	/**
	 * 取得项视图
	 *
	 * @param index 项索引
	 * @param convertView 缓存项视图
	 * @param parent 父 parent.
	 * @return item视图或项视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);


	/**
	 * 项的数量
	 * @return 项数
	 */
	int getItemsCount();

	/**
	 * 适配器空视图
	 *
	 * @param convertView 缓存项视图
	 * @param parent 父 parent.
	 * @return 空视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册观察者
	 *
	 * @param observer the observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 销毁提供的观察到的数据集的观察者
	 * 先前通过注册
	 * {@link #registerDataSetObserver}.
	 *
	 * @param observer the observer to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
