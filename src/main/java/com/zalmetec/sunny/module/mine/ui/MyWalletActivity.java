/*
 * Shows the wallet. initViews binds the balance and recharge rows, then posts the current user's
 * token to member/query. queryHandler shows the returned balance and copies it into the cached
 * user held by LoginUserHelper. Both rows open their next screen through PermissionHelper rather
 * than plain startActivity.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.widget.ClickableListItem;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	ClickableListItem balanceItem;
	ClickableListItem rechargeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
	}

	private ResultHandler queryHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {
			try {
				CommonUser user = JSON.parseObject(JSON.parseObject(response).getString("body"), CommonUser.class);
				// money is in hundredths of a yuan and printed via %s without a fixed pattern, so
				// 1234 shows "12.34 元" and 1000 shows "10.0 元".
				balanceItem.setSubTitle(String.format("%s 元", user.money / 100d));
				//保存账户余额
				LoginUserHelper.getHelper().getUserInfo().money = user.money;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Nothing is shown on failure, so the balance row keeps whatever subtitle the layout gave
		// it.
		@Override
		protected void onFailure(String data) {
		}
	};

	@Override
	protected void initViews() {
		balanceItem = (ClickableListItem) findViewById(R.id.wallet_balance);
		rechargeItem = (ClickableListItem) findViewById(R.id.wallet_recharge);
		balanceItem.setOnClickListener(this);
		rechargeItem.setOnClickListener(this);

		// The query relies on a user already cached by LoginUserHelper, whose token identifies the
		// account.
		CommonUser user = LoginUserHelper.getHelper().getUserInfo();
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("token", user.token);
		HttpConnection.getConnection().httpPostViaJson("member/query", jsonParams, queryHandler);
	}
	
	@Override
	protected String getPageTitle() {
		return "我的钱包";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_balance:
			PermissionHelper.getHelper().startActivity(this, new Intent(this, AccountFlowActivity.class));
			break;
		case R.id.wallet_recharge:
			PermissionHelper.getHelper().startActivity(this, new Intent(this, RechargeActivity.class));
			break;
		}
	
	}
	
}
