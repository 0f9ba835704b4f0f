/*
 * Shows the activity_protocol layout under the charging user agreement title; initViews has
 * nothing to bind.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.Bundle;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
	}

	@Override
	protected String getPageTitle() {
		return "充电用户协议";
	}

	@Override
	protected void initViews() {
	}
}
