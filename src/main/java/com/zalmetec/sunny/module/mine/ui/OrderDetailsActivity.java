/*
 * Loads one order by the orderId extra through the orderDetail GET request and fills the detail
 * labels. The order number and station id from the response are kept so that tapping the comment
 * row can pass them on to OrderCommentActivity.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.entity.OrderInfo;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.text.DecimalFormat;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	TextView orderNumberText;

	TextView moneyText;

	TextView timeText;

	TextView countText;

	TextView etcCreateText;

	TextView etcEndText;

	TextView psNameText;

	TextView addressText;

	/**
	 * orderNumber and stationId stay null until the response arrives, so tapping the comment row
	 * earlier passes null extras.
	 */
	String orderId, orderNumber, stationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_details2);
		orderId = getIntent().getStringExtra("orderId");
		this.loadOrderDetail();
	}

	private void loadOrderDetail() {
		HttpConnection.getConnection().httpGet("orderDetail", orderHandler, orderId);
	}

	private ResultHandler orderHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			// As elsewhere, "body" holds a JSON string that is parsed again into OrderInfo.
			OrderInfo order = JSON.parseObject(JSON.parseObject(data).getString("body"), OrderInfo.class);
			orderNumber = order.orderNumber;
			stationId = order.stationId;
			showOrderInfo(order);
		}
	};

	private void showOrderInfo(OrderInfo order) {
		DecimalFormat df = new DecimalFormat("0.00");

		orderNumberText.setText(String.format("%s", order.orderNumber));
		// Money and charge count are stored in hundredths, e.g. 1250 gives "12.50元" and 1234 gives
		// "12.34度"; the duration is printed as is, in minutes.
		moneyText.setText(String.format("%s元", df.format(order.orderMoney / 100d)));
		timeText.setText(String.format("%s分钟", order.electricizeDuration));
		countText.setText(String.format("%s度", df.format(order.electricizeCount / 100d)));
		// A timestamp of 0 means not set and shows "暂无" instead of a formatted time.
		if (order.etcCreateDate != 0) {
			etcCreateText.setText(new StringBuilder().append(ToastDateUtils.formatTime((order.etcCreateDate))).toString());
		} else {
			etcCreateText.setText("暂无");
		}
		if (order.etcEndDate != 0) {
			etcEndText.setText(new StringBuilder().append(ToastDateUtils.formatTime(order.etcEndDate)).toString());
		} else {
			etcEndText.setText("暂无");
		}
		// Renders as "station(pile)".
		psNameText.setText(String.format("%s(%s)", order.stationName, order.pileName));
		addressText.setText(order.stationAdress);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.lay_orderdetail_sub).setOnClickListener(this);
		orderNumberText = (TextView) findViewById(R.id.tv_order_number);
		moneyText = (TextView) findViewById(R.id.tv_order_money);
		timeText = (TextView) findViewById(R.id.tv_order_time);
		countText = (TextView) findViewById(R.id.tv_order_count);
		etcCreateText = (TextView) findViewById(R.id.tv_order_etcCreateDate);
		etcEndText = (TextView) findViewById(R.id.tv_order_etcEndDate);
		psNameText = (TextView) findViewById(R.id.tv_psname);
		addressText = (TextView) findViewById(R.id.tv_adre);
	}

	@Override
	protected String getPageTitle() {
		return "订单详情";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_orderdetail_sub:
			Intent intent = new Intent(this, OrderCommentActivity.class);
			intent.putExtra("orderNumber", orderNumber);
			intent.putExtra("stationID", stationId);
			startActivity(intent);
			break;
		}
	}
}
