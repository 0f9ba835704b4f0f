package com.zalmetec.sunny.widget.wheel;

/**
 * @tips 滚轮点击监听器
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel 滚轮视图
	 * @param itemIndex 点击项索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
