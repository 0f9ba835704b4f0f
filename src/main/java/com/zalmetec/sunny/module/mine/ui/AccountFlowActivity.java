/*
 * Transaction-details screen with two tabs: recharge records and consumption records. getTitles
 * and getFragments list them in the same order, IncomeFlowFragment first and SpendFlowFragment
 * second.
 */
package com.zalmetec.sunny.module.mine.ui;

import java.util.ArrayList;
import java.util.List;

import com.zalmetec.sunny.base.BaseFragment;
import com.zalmetec.sunny.base.BaseTabActivity;

// 账户流水
public class AccountFlowActivity extends BaseTabActivity {

	@Override
	public String getPageTitle() {
		return "交易明细";
	}

	@Override
	protected String[] getTitles() {
		return new String[] { "充值记录", "消费记录" };
	}

	@Override
	protected List<BaseFragment> getFragments() {
		// Each call builds a new list holding new fragment instances.
		return new ArrayList<BaseFragment>() {
			{
				add(new IncomeFlowFragment());
				add(new SpendFlowFragment());
			}
		};
	}

}
