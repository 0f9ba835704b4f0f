/*
 * The user steps an amount in yuan up or down by 50 and picks one of four payment radio buttons
 * kept in payButtons. The confirm button then passes the amount in cents to an IPayable. Only
 * index 0 (Alipay, after an account check on a background thread) and index 1 (WeChat) lead to
 * payment; the other two show a coming-soon toast. selectedIndex is shared by the radio listener
 * and the confirm branch.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.module.pay.service.ALiPay;
import com.zalmetec.sunny.module.pay.service.IPayable;
import com.zalmetec.sunny.module.pay.service.WeChatPay;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private RadioButton alipayButton;

	private RadioButton wechatButton;

	private RadioButton agriBankButton;

	private RadioButton unionpayButton;
	
	TextView priceText;

	ImageView addButton;

	ImageView subButton;
	
	private LinearLayout priceLayout;

	/**
	 * The order of the adds below fixes the indices 0 to 3 used by selectedIndex and by the
	 * ll_alipay and ll_wechat rows.
	 */
	private List<RadioButton> payButtons = new ArrayList<RadioButton>(4);

	private int selectedIndex = 0;

	private IPayable payable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

	}

	/**
	 * Both the increment and the floor: subtracting at 50 leaves 50.
	 */
	int step = 50;

	@Override
	protected void initViews() {
		findViewById(R.id.lay_recharge_price);
		priceLayout = (LinearLayout) findViewById(R.id.lay_recharge_price);
		priceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		alipayButton = (RadioButton) findViewById(R.id.rb_recharge_zfb);
		wechatButton = (RadioButton) findViewById(R.id.rb_recharge_wx);
		agriBankButton = (RadioButton) findViewById(R.id.rb_recharge_nh);
		unionpayButton = (RadioButton) findViewById(R.id.rb_recharge_yl);

		payButtons.add(alipayButton);
		payButtons.add(wechatButton);
		payButtons.add(agriBankButton);
		payButtons.add(unionpayButton);

		for (RadioButton btn : payButtons) {
			btn.setOnClickListener(checkedListener);
		}

		findViewById(R.id.btn_recharge_config).setOnClickListener(this);
		findViewById(R.id.ll_alipay).setOnClickListener(this);
		findViewById(R.id.ll_wechat).setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);
		subButton = (ImageView) findViewById(R.id.iv_sub);
		subButton.setOnClickListener(this);
		priceText = (TextView) findViewById(R.id.tv_price);
	}

	private View.OnClickListener checkedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Manual single choice: the previous button is unchecked and the clicked one is
			// checked. indexOf needs v to be one of the listed buttons.
			payButtons.get(selectedIndex).setChecked(false);
			selectedIndex = payButtons.indexOf(v);
			payButtons.get(selectedIndex).setChecked(true);
		}
	};

	@Override
	protected String getPageTitle() {
		return "钱包充值";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sub:
			// priceText must hold a plain integer; 150 becomes 100, while 50 stays 50.
			int s = Integer.valueOf(priceText.getText().toString());
			if (s == step) {
				priceText.setText(new StringBuilder().append(step).toString());
			} else {
				s -= step;
				priceText.setText(Integer.toString(s));
			}
			break;

		case R.id.iv_add:
			int a = Integer.valueOf(priceText.getText().toString());
			a += step;
			priceText.setText(Integer.toString(a));
			break;
			
		case R.id.ll_alipay:
			// callOnClick runs checkedListener, so tapping the row selects exactly as tapping the
			// button does.
			payButtons.get(0).callOnClick();
			break;
			
		case R.id.ll_wechat:
			payButtons.get(1).callOnClick();
			break;

		case R.id.btn_recharge_config:
			switch (selectedIndex) {
			case 0: // 支付宝

				payable = new ALiPay(this, "账户充值");
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						DialogHelper.showLoadingDialog(RechargeActivity.this);
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						// The account check runs off the UI thread; onPostExecute then reads the
						// amount and starts payment on the UI thread, e.g. 100 yuan is sent as
						// 10000.
						return new PayTask(RechargeActivity.this).checkAccountIfExist();
					}

					@Override
					protected void onPostExecute(Boolean hasAlipay) {
						payable.pay(
								"充值",
								Integer.valueOf(priceText.getText().toString()) * 100);
					}

				}.execute();

				break;

			case 1: // 微信
				payable = new WeChatPay(this);
				// WeChat payment starts directly with an empty subject, using the same
				// yuan-to-cent conversion.
				payable.pay(
						"",
						Integer.valueOf(priceText.getText().toString()) * 100);
				break;

			default:
				ToastDateUtils.showToast("敬请期待");
				break;
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog when another screen, such as a payment screen, covers this one.
		DialogHelper.dismiss();
	}
}
