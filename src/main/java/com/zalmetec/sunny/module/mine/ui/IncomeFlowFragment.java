/*
 * Shows a paged list of AccountFlow records for the logged-in user from member/detail, with "1" as
 * the fixed second argument. flowCallback parses the head total and the body array and passes them
 * to the base class through sendDataMessage, which fills a BalanceFlowAdapter. SpendFlowFragment
 * makes the same call with "2" and a different adapter.
 */
package com.zalmetec.sunny.module.mine.ui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.RefreshListFragment;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.adapter.BalanceFlowAdapter;
import com.zalmetec.sunny.module.mine.entity.AccountFlow;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支流水页面
 * 
 */
public class IncomeFlowFragment extends RefreshListFragment {

	private ResultHandler flowCallback = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {
			try {
				JSONObject json = JSON.parseObject(response);

				String body = json.getString("body");
				// If head or total is missing, the unboxing of the null Integer throws, and the
				// catch below handles it.
				int count = JSON.parseObject(json.getString("head")).getInteger("total");
				List<AccountFlow> flows = JSON.parseArray(body,
						AccountFlow.class);
				sendDataMessage(10001, count, flows);
			} catch (Exception e) {
				// A parse error still sends code 10001, with a zero count and an empty list, and
				// prints the stack trace; only onFailure sends 10000.
				sendDataMessage(10001, 0, new ArrayList<AccountFlow>());
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String message) {
			sendMessage(10000, 0);
			// The toast follows the message, so the user sees why the list did not load.
			ToastDateUtils.showToast("获取信息失败");
		}

	};

	@Override
	protected BasePresenter createAdapter() {
		return createIncomeAdapter();
	}

	protected BalanceFlowAdapter createIncomeAdapter() {
		return new BalanceFlowAdapter(getActivity());
	}

	@Override
	protected void loadPage(int pageNumber) {
		CommonUser cu = LoginUserHelper.getHelper().getUserInfo();
		// Arguments are the token, "1", the base class's pageSize and the page number the base
		// class asks for.
		HttpConnection.getConnection().httpGet("member/detail", flowCallback,
				String.valueOf(cu.token), "1", String.valueOf(pageSize),
				String.valueOf(pageNumber));
	}

}
