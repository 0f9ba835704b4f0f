/*
 * Pages through the user's orders from findOrderList and passes each page of OrderInfo rows, with
 * the head's total, to an OrderAdapter through the base class's sendDataMessage. A parse error
 * yields an empty page with code 10001, and a request failure yields code 10000.
 */
package com.zalmetec.sunny.module.mine.ui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.adapter.OrderAdapter;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.module.mine.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment2 extends RefreshListFragment {

	private ResultHandler orderCallback = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {

			try {
				JSONObject json = JSON.parseObject(response);
				String body = json.getString("body");
				// The body is parsed before the head, so a malformed body and a missing total both
				// end in the same catch.
				List<OrderInfo> orders = JSON.parseArray(body,
						OrderInfo.class);
				int count = JSON.parseObject(json.getString("head")).getInteger("total");
				sendDataMessage(10001, count, orders);
			} catch (Exception e) {
				// A parse error still reports 10001, with a zero count and an empty list, and
				// prints the stack trace.
				sendDataMessage(10001, 0, new ArrayList<OrderInfo>());
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String message) {
			// A failed request sends code 10000 with no list and, unlike the two flow lists, shows
			// no toast.
			sendMessage(10000, 0);
		}

	};

	@Override
	protected BasePresenter createAdapter() {
		return createOrderAdapter();
	}

	protected OrderAdapter createOrderAdapter() {
		return new OrderAdapter(getActivity());
	}

	@Override
	protected void loadPage(int pageNumber) {
		CommonUser cu = LoginUserHelper.getHelper().getUserInfo();
		// Arguments are the token, the fixed value "2", the base class's pageSize and the
		// requested page number.
		HttpConnection.getConnection().httpGet("findOrderList", orderCallback,
				String.valueOf(cu.token), "2", String.valueOf(pageSize),
				String.valueOf(pageNumber));
	}

}
