/*
 * Declares the common payment entry point, pay with a title and an integer amount, and the
 * callback class that implementations report results to. PaymementBizHandler.onSuccess posts the
 * logged-in user's token to member/query with a forced update. It reads money from the reply's
 * body and stores it as the user's balance. A parse error is routed to the same onFailure, which
 * shows a toast asking the user to log in again.
 */
package com.zalmetec.sunny.module.pay.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.util.ToastDateUtils;

public interface IPayable {
	
	/**
	 * 调用支付接口，调合支付服务商进行交易
	 * @param name 	交易商品或服务的标题
	 * @param money 交易价格
	 */
	public void pay(String name, int money);

	public static class PaymementBizHandler {
		
		/**
		 * 支付成功回调
		 */
		public void onSuccess(){
			JSONObject params = new JSONObject();
			params.put("token",LoginUserHelper.getHelper().getUserInfo().token);
			HttpConnection.getConnection().httpPostViaJson("member/query",
					params, new ResultHandler() {
						@Override
						protected void onSuccess(String jsonString) {
							try {
								// The body is itself a JSON string, so it is parsed a second time;
								// getIntValue yields 0 when money is absent.
								int money = JSON.parseObject(JSON.parseObject(jsonString).getString("body")).getIntValue("money");
								LoginUserHelper.getHelper().getUserInfo().money = money;// 更新用户余额
							} catch (Exception e) {
								onFailure("");
								e.printStackTrace();
							}
						}

						@Override
						protected void onFailure(String errorMsg) {
							ToastDateUtils.showToast("重新获取余额失败，请重新登录");
							super.onFailure(errorMsg);
						}
					}, RequestPolicy.getDefaultPolicy().forceUpdate(true));
		}

		void onFail(){}

		void onCancle() {}
		
	}

}
