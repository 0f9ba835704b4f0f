/*
 * Three-tab order screen whose titles and fragments are listed in matching order: unfinished,
 * finished, and all orders map to OrderListFragment, OrderListFragment2 and OrderHistoryFragment.
 */
package com.zalmetec.sunny.module.mine.ui;

import com.zalmetec.sunny.base.BaseFragment;
import com.zalmetec.sunny.base.BaseTabActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseTabActivity {

	@Override
	public String getPageTitle() {
		return "我的订单";
	}

	@Override
	protected String[] getTitles() {
		return new String[]{"未完成", "已完成", "全部订单"};
	}

	@Override
	protected List<BaseFragment> getFragments() {
		return new ArrayList<BaseFragment>() {{
			add(new OrderListFragment());
			add(new OrderListFragment2());
			add(new OrderHistoryFragment());
		}};
	}
}
