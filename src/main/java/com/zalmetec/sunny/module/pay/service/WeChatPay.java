/*
 * Starts a WeChat Pay payment, first checking that the WeChat app is installed and supports the
 * API. pay posts the token, amount and device type 2 to pay/weiXinPay, showing a loading dialog
 * from the start to the end of that request. The reply's body becomes a WechatToken, whose fields
 * are copied into a PayReq. That request is sent through the IWXAPI client held by the instance;
 * this class sends the request but reads no payment result back.
 */
package com.zalmetec.sunny.module.pay.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.BaseApplication;
import com.zalmetec.sunny.module.pay.entity.WechatToken;
import com.zalmetec.sunny.util.ToastDateUtils;

public class WeChatPay implements IPayable {

	private Context mContext;

	/**
	 * Created from the application context with no app id; the id is registered later, from the
	 * server's reply, in buildPayRequest.
	 */
	final IWXAPI mPayClient = WXAPIFactory.createWXAPI(
			BaseApplication.getInstance(), null);

	public WeChatPay(Context context) {
		mContext = context;
	}

	@Override
	public void pay(String name, int money) {
		if (!isWXAppInstalledAndSupported()) {
			ToastDateUtils.showToast("请先安装微信客户端");
			return;
		}
		JSONObject params = new JSONObject();
		params.put("userToken", LoginUserHelper.getHelper().getUserInfo().token);
		params.put("money", money);
		params.put("deviceType", "2");
		HttpConnection.getConnection().httpPostViaJson(
				"pay/weiXinPay",
				params,
				new ResultHandler() {

					@Override
					protected void onStart() {
						DialogHelper.showLoadingDialog(mContext);
						super.onStart();
					}

					@Override
					protected void onFinish() {
						DialogHelper.dismiss();
						super.onFinish();
					}

					@Override
					protected void onSuccess(String jsonString) {
						WechatToken token = JSON.parseObject(JSON
								.parseObject(jsonString).getString("body"),
								WechatToken.class);
						excutePay(token);
					}

					@Override
					protected void onFailure(String errorMsg) {
					}

				});
	}

	private void excutePay(WechatToken info) {
		mPayClient.sendReq(buildPayRequest(info));
	}

	private PayReq buildPayRequest(WechatToken bean) {
		// registerApp runs before every send, using the appid the server returned, because the
		// client was created without one.
		mPayClient.registerApp(bean.appid);
		PayReq req = new PayReq();

		req.appId = bean.appid;
		req.partnerId = bean.mch_id;
		req.prepayId = bean.prepayid;
		req.packageValue = bean.packages;
		req.nonceStr = bean.nonce_str;
		req.timeStamp = bean.timestamp;
		req.sign = bean.sign;
		return req;
	}

	private boolean isWXAppInstalledAndSupported() {
		return mPayClient.isWXAppInstalled()
				&& mPayClient.isWXAppSupportAPI();
	}

}
