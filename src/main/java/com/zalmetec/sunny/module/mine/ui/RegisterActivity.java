/*
 * Registers a phone number with a password and an SMS code, and keeps the 60-second resend
 * countdown running across stops. Clicking the code view checks the number and posts to "sms". A
 * successful send starts SmsCountDownTimer, whose ticks disable the view and record the time left
 * and the counting flag. onStop saves that time and the wall-clock stop time to the activity's
 * preferences and cancels the timer; onStart reads them back and either resets the view or builds
 * a timer for what is left. The register button posts to "member/reg" and closes the page on
 * success.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.util.ToastDateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Title RegisterActivity.java
 * @Description 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	// 手机号
	private EditText mobileInput;
	// 密码
	private EditText passwordInput;
	// 验证码
	private EditText codeInput;
	// 发送验证码按钮
	private TextView getCodeView;

	// 默认计时60秒
	private int totalCountdown = 60 * 1000;

	// 倒计时
	private SmsCountDownTimer countDownTimer;

	// 暂停时间
	private long stopTime;
	// 缓存时间
	private long savedTime;
	// 恢复时间
	private long resumeTime;
	// 当前是否在倒计时
	private boolean counting;
	// 剩余时间
	private long remainingMillis;

	/**
	 * The countdown starts only once the server reports a successful send, so after a failed send
	 * the code view stays clickable for a retry.
	 */
	private ResultHandler sendCodeHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			ToastDateUtils.showToast("发送成功，请耐心等候手机信息");
			// Starts whichever timer initViews or onStart built last: the full 60 seconds, or
			// whatever was left from before a stop.
			countDownTimer.start();
		}

		@Override
		protected void onFailure(String error) {
			ToastDateUtils.showToast("发送失败");
		}
	};

	// 注册请求接口
	private ResultHandler registerHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			ToastDateUtils.showToast("注册成功");
			finish();
		}

		@Override
		protected void onFailure(String error) {
			ToastDateUtils.showToast(error);
		}

		// onStart and onFinish wrap the request in a loading dialog, and onFailure shows the
		// server's error text unchanged.
		@Override
		protected void onStart() {
			DialogHelper.showLoadingDialog(RegisterActivity.this);
		}

		@Override
		protected void onFinish() {
			DialogHelper.dismiss();
		}
	};

	@Override
	protected void onStop() {
		// State is saved only while a countdown runs. Both commits are synchronous, so the values
		// are on disk before the timer is cancelled and the process may be killed.
		if (counting) {
			stopTime = System.currentTimeMillis();
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			preferences.edit().putLong("lastTime", remainingMillis).commit();
			preferences.edit().putLong("currentTime", stopTime).commit();
			countDownTimer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		// getCodeView must already be set by initViews, since both branches use it. Run on start,
		// as onStop is what cancels the timer: a pause alone leaves it running.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// 上次剩余时间
		long lastInterval = preferences.getLong("lastTime", 0);
		// 上次系统时间
		savedTime = preferences.getLong("currentTime", 0);
		resumeTime = System.currentTimeMillis();

		// Compares the wall-clock time since the stop with the time that was left. Example: with
		// 45000 ms left and a resume 20000 ms later, 25000 ms remain, shown as "25 s" and counted
		// down; a resume 50000 ms later resets the view. With nothing saved, both reads are 0, so
		// the reset branch runs.
		if (resumeTime - savedTime >= lastInterval) {
			getCodeView.setText("获取验证码");
			getCodeView.setClickable(true);
			// A fresh full-length timer, so the next successful send counts down the whole 60
			// seconds.
			countDownTimer = new SmsCountDownTimer(totalCountdown, 1000L);
		} else {
			getCodeView.setClickable(false);
			getCodeView.setText((lastInterval - (resumeTime - savedTime))
					/ 1000 + " s");
			countDownTimer = new SmsCountDownTimer(lastInterval
					- (resumeTime - savedTime), 1000L);
			countDownTimer.start();
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initViews() {
		mobileInput = (EditText) findViewById(R.id.et_regist_mobile);
		passwordInput = (EditText) findViewById(R.id.et_regist_pwd);
		codeInput = (EditText) findViewById(R.id.et_regist_yzm);
		getCodeView = (TextView) findViewById(R.id.tv_getyzm);
		getCodeView.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		// Built here so that sendCodeHandler has a timer to start even before onStart replaces it.
		countDownTimer = new SmsCountDownTimer(totalCountdown, 1000L);
		findViewById(R.id.tv_protocol).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						//服务协议
						Intent intent = new Intent(RegisterActivity.this,ProtocolActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected String getPageTitle() {
		return "注册";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty number and a number the pattern rejects are checked separately, so each gets
		// its own toast, and focus goes back to the field.
		case R.id.tv_getyzm:
			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				ToastDateUtils.showToast("请输入手机号");
				mobileInput.requestFocus();
				return;
			} else if (!isValidPhone(mobileInput.getText().toString())) {
				ToastDateUtils.showToast("输入的手机号有误，请重新输入");
				mobileInput.requestFocus();
				return;
			}

			JSONObject sendCodeparams = new JSONObject();
			sendCodeparams.put("mobile", mobileInput.getText().toString());
			// 注册为1
			sendCodeparams.put("flag", "1");

			HttpConnection.getConnection().httpPostViaJson("sms",
					sendCodeparams, sendCodeHandler);
			break;

		case R.id.btn_register:
			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				ToastDateUtils.showToast("请输入手机号");
				mobileInput.requestFocus();
				return;
			} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				ToastDateUtils.showToast("请输入密码");
				passwordInput.requestFocus();
				return;
			} else if(passwordInput.getText().length()<6){
				ToastDateUtils.showToast("密码为6-20字母或数字组合");
				passwordInput.requestFocus();
				return;
			} else if(passwordInput.getText().length()>20){
				ToastDateUtils.showToast("密码为6-20字母或数字组合");
				passwordInput.requestFocus();
				return;
			}

			JSONObject params = new JSONObject();

			params.put("mobile", mobileInput.getText().toString());
			params.put("pwd", passwordInput.getText().toString());
			params.put("securityCode", codeInput.getText().toString());

			HttpConnection.getConnection().httpPostViaJson("member/reg", params,
					registerHandler);
			break;
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits: 13, 17 or 18 followed by any digit, or 15 followed by any
		// digit except 4, then eight more digits. For example, "13812345678" matches, while
		// "15412345678" and any 10-digit number do not.
		String regxInt = "^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regxInt);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Drives the code view's label: each tick disables the view and shows the whole seconds left,
	 * and finishing restores the prompt and clears counting.
	 */
	class SmsCountDownTimer extends CountDownTimer {
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeView.setText("获取验证码");
			getCodeView.setClickable(true);
			counting = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeView.setClickable(false);
			// Integer division drops the fraction, so 59999 ms shows as "59 s".
			getCodeView.setText(millisUntilFinished / 1000 + " s");
			// Kept for onStop, which saves this value as the time still to wait.
			remainingMillis = millisUntilFinished;
			counting = true;
		}
	};
}
