/*
 * Runs an Alipay payment in two stages. First, pay posts the user's token, the amount and device
 * type 2 to alipay/getParams. It turns the reply's body into an AliPayToken and, with the title
 * and the content given at construction, builds an order string through PayUtils. AliPayTask then
 * hands that string to the Alipay SDK on a background thread. Back on the main thread, it maps the
 * result status to a toast and to a PaymementBizHandler callback. The context must be an Activity,
 * because the task casts it to one.
 */
package com.zalmetec.sunny.module.pay.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.pay.entity.AliPayToken;
import com.zalmetec.sunny.module.pay.entity.PayResult;
import com.zalmetec.sunny.module.pay.entity.PayUtils;

/**
 * 支付宝支付
 * 
 */
public class ALiPay implements IPayable {

	private Context mContext;
	private String content;

	/**
	 * Receives the payment outcome; only its onSuccess does work, refreshing the stored balance
	 * from the server.
	 */
	private PaymementBizHandler mBizHandler;

	public ALiPay(Context context, String content) {
		mContext = context;
		this.content = content;
		mBizHandler = new PaymementBizHandler();
	}

	@Override
	public void pay(final String title, int money) {
		JSONObject params = new JSONObject();
		params.put("userToken", LoginUserHelper.getHelper().getUserInfo().token);
		params.put("money", money);
		params.put("deviceType", "2");
		HttpConnection.getConnection().httpPostViaJson("alipay/getParams", params,
				new ResultHandler() {

					@Override
					protected void onSuccess(String jsonString) {
						// Any error while reading the reply or building the order string ends the
						// payment as a failed one: no payment starts and onFail is called.
						try {
							AliPayToken token = JSON.parseObject(
									JSON.parseObject(jsonString).getString(
											"body"), AliPayToken.class);
							String payInfo = PayUtils.getPayInfo(title,
									content, token);
							// PayTask.pay waits while the user completes the Alipay screens, so
							// the order string is handed to an AsyncTask and the SDK call runs in
							// doInBackground.
							new AliPayTask().execute(payInfo);
						} catch (Exception e) {
							e.printStackTrace();
							mBizHandler.onFail();
						}
					}

					@Override
					protected void onFailure(String errorMsg) {
					}

				});

	}

	class AliPayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Throws ClassCastException here if the constructor was given a context that is not an
			// Activity.
			PayTask alipay = new PayTask((Activity) mContext);

			// 调用支付接口，获取支付结果
			return alipay.pay(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			PayResult payResult = new PayResult(result);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			String resultInfo = payResult.getResult();
			// Branches on the status: 9000 shows a toast and calls onSuccess. 8000 shows a toast
			// and calls nothing. 6001 shows a toast and calls onCancle. Any other status, null
			// included, calls onFail with no toast.
			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				// Starts the balance refresh defined in PaymementBizHandler.onSuccess.
				mBizHandler.onSuccess();
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();

				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 用户中途取消
					Toast.makeText(mContext, "支付取消", Toast.LENGTH_SHORT)
							.show();
					mBizHandler.onCancle();
				} else {
					mBizHandler.onFail();
				}
			}
		}

	}

}
