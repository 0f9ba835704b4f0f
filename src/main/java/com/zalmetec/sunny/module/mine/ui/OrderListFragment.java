/*
 * Loads the same paged order list as the history fragment, with two differences: the findOrderList
 * request carries "1" instead of "3" after the token, and a network failure also shows a toast.
 * loadPage sends the token, that value, pageSize and the page number. orderHandler turns the
 * reply's "body" array into OrderInfo objects and takes the count from "total" in "head". It posts
 * both to the base class as message 10001.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.Bundle;
import android.util.Log;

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
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前订单
 * 
 */
public class OrderListFragment extends RefreshListFragment {
	private ResultHandler orderHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String content) {
			try {
				JSONObject params = JSON.parseObject(content);
				String strData = params.getString("body");
				// The head is parsed before the list here, so a reply without a head or total
				// fails before the body is read. The catch below still turns that into an empty
				// page with total 0.
				JSONObject paramsHead = JSON.parseObject(params.getString("head"));
				int total = paramsHead.getInteger("total");
				List<OrderInfo> orders = JSON.parseArray(strData,
						OrderInfo.class);
				sendDataMessage(10001, total, orders);
			} catch (Exception e) {
				sendDataMessage(10001, 0, new ArrayList<OrderInfo>());
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String s) {
			// The base class gets failure code 10000 before the toast is shown.
			sendMessage(10000, 0);
			ToastDateUtils.showToast("获取信息失败");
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
	protected void loadPage(int page) {
		CommonUser user = LoginUserHelper.getHelper().getUserInfo();
		HttpConnection.getConnection().httpGet("findOrderList", orderHandler,
				String.valueOf(user.token), "1", String.valueOf(pageSize),
				String.valueOf(page));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e("flo", "---destory");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
}
