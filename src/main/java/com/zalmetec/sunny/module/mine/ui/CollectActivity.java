/*
 * "My favourites" screen: puts a CollectStationFragment into the empty container of the shared
 * container layout; initViews has nothing to bind.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.Bundle;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

// 我的收藏
public class CollectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// replace leaves only this fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.empty_container, new CollectStationFragment()).commit();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected String getPageTitle() {
		return "我的收藏";
	}

}
