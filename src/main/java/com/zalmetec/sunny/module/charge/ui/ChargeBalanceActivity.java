/*
 * Shows the settlement of one finished charge from the extras of its start intent: energy,
 * minutes, order number and amount, plus the logged-in user's mobile number. The button only
 * closes the screen.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.widget.ClickableListItem;

import java.text.DecimalFormat;

public class ChargeBalanceActivity extends BaseActivity {

	@Override
	protected String getPageTitle() {
		return "充电结算";
	}

	ClickableListItem userItem;

	String orderNumber;

	ClickableListItem orderItem;

	ClickableListItem powerItem;

	ClickableListItem timeItem;

	ClickableListItem moneyItem;

	/**
	 * Energy in hundredths, as the division by 100 below shows; -1 when the extra is missing.
	 */
	int power;

	int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// Missing extras default to -1, which shows as -0.01度 and -1分钟.
		power = intent.getIntExtra("power", -1);
		time = intent.getIntExtra("time", -1);
		orderNumber = intent.getStringExtra("orderNumber");

		userItem = (ClickableListItem) findViewById(R.id.balance_user);
		orderItem = (ClickableListItem) findViewById(R.id.balance_order);
		powerItem = (ClickableListItem) findViewById(R.id.balance_power);
		timeItem = (ClickableListItem) findViewById(R.id.balance_time);
		moneyItem = (ClickableListItem) findViewById(R.id.balance_money);

		DecimalFormat format = new DecimalFormat("0.00");
		// Divides by 100 and keeps two decimals, so a power of 1234 shows as 12.34度.
		powerItem.setSubTitle(String.format("%s度", format.format(power / 100.0)));
		timeItem.setSubTitle(String.format("%s分钟", time));
		orderItem.setSubTitle(orderNumber);
		// The charge is the costMoney the monitor put as "money", shown as received.
		moneyItem.setSubTitle(String.format("%s元", intent.getStringExtra("money")));

		CommonUser userInfo = LoginUserHelper.getHelper().getUserInfo();
		// userInfo is dereferenced directly, so this screen needs a logged-in user.
		userItem.setSubTitle(userInfo.mobile);

		findViewById(R.id.btn_balance).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
