/*
 * Shows the outcome of a WeChat payment. The WeChat SDK reads the intent in onCreate or
 * onNewIntent and calls onResp. A cancel or other error shows a message and hides the order rows.
 * On success a loading dialog opens, the payment success handler fires, and five seconds later
 * resultHandler posts the prepay id to pay/queryWxOrder; queryHandler then fills in the trade
 * number and amount or falls back to a plain message, and closes the dialog.
 */
package com.zalmetec.sunny.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.pay.service.IPayable;
import com.zalmetec.sunny.widget.ClickableListItem;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	private TextView resultText;
	private ClickableListItem flowItem;
	private ClickableListItem countItem;
	private IPayable.PaymementBizHandler payHandler;

	@Override
	protected String getPageTitle() {
		return "支付结果";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_result);

		// 设置业务的支付处理
		payHandler = new IPayable.PaymementBizHandler();

		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID);

		flowItem = (ClickableListItem) findViewById(R.id.cli_flow);
		countItem = (ClickableListItem) findViewById(R.id.cli_count);
		resultText = (TextView) findViewById(R.id.tv_suc);

		// The SDK parses the launching intent and calls onResp or onReq on this activity.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent current for later reads.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    Log.e("微信支付", "进来了没");
		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		// Only responses whose getType() returns 5 are handled; any other kind leaves the screen as laid
		// out.
		if (resp.getType() == 5) {
			// errCode -2 shows the cancel text and 0 starts the success path; every other code
			// shows an unknown-error text, with both order rows hidden.
			if (resp.errCode == -2) {
				resultText.setText("用户取消");
				countItem.setVisibility(View.GONE);
				flowItem.setVisibility(View.GONE);
			} else if (resp.errCode == 0) { // 成功之后调用api 向服务器请求
				Bundle respBundle = new Bundle();
				resp.toBundle(respBundle);
				// The prepay id is read from the bundle filled by resp.toBundle and sent on as is, even
				// if absent.
				String prepayId = respBundle.getString("_wxapi_payresp_prepayid");
				Message msg = resultHandler.obtainMessage();
				msg.what = 11;
				msg.obj = prepayId;
				// The order is queried 5000 ms later instead of at once; resultHandler's
				// handleMessage reads only obj, not what.
				resultHandler.sendMessageDelayed(msg, 5000);

				// 显示Loading
				DialogHelper.showLoadingDialog(this);

				// 触发支付成功事件
				payHandler.onSuccess();
			} else {
				resultText.setText("未知错误");
				countItem.setVisibility(View.GONE);
				flowItem.setVisibility(View.GONE);
			}
		}
	}

	private void queryOrder(String prepayId) {
		JSONObject params = new JSONObject();
		params.put("prepay_id", prepayId);
		// Sends the current user's token together with the prepay id as a JSON POST, and the reply
		// goes to queryHandler.
		params.put("userToken", LoginUserHelper.getHelper().getUserInfo().token);
		HttpConnection.getConnection().httpPostViaJson("pay/queryWxOrder", params, queryHandler);
	}

	private ResultHandler queryHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String reply) {
			try {
				JSONObject top = JSON.parseObject(reply);
				// The body field holds JSON as a string, so it is parsed a second time.
				JSONObject body = JSON.parseObject(top.getString("body"));
				flowItem.setSubTitle(body.getString("out_trade_no"));
				// money is divided by 100 for display; for example, 1250 becomes "12.5 元".
				countItem.setSubTitle(String.format("%s 元", body.getInteger("money").intValue() / 100.0F));
			} catch (Exception ex) {
				ex.printStackTrace();
				resultText.setText("充值成功");
				countItem.setVisibility(View.GONE);
				flowItem.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onFailure(String reply) {
			resultText.setText("未知错误");
			countItem.setVisibility(View.GONE);
			flowItem.setVisibility(View.GONE);
		}

		@Override
		protected void onFinish() {
			// Closes the loading dialog that onResp opened.
			DialogHelper.dismiss();
		}
	};

	/**
	 * Built while the activity is constructed, so its messages run queryOrder on that same thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String prepayId = (String) msg.obj;
			queryOrder(prepayId);
		}
	};

	@Override
	protected void initViews() {
	}
}
