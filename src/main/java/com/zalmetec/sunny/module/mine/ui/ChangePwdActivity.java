/*
 * Changes the password for the phone number passed in the "data" extra. The get-code button starts
 * a 60-second lockout and posts an SMS request with flag "2". The toolbar action checks that both
 * password fields are filled and equal, then posts mobile, code and new password to /member/alter.
 * On success it opens LoginActivity, clears the stored login and closes. countdownTimer is created
 * in initViews and cancelled in onDestroy.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.util.ToastDateUtils;

public class ChangePwdActivity extends BaseActivity {
	TextView mobileText;
	EditText codeInput;
	EditText newPwdInput;
	EditText confirmPwdInput;
	TextView getCodeButton;
	/**
	 * Links the menu entry added in onCreateOptionsMenu to the case in onOptionsItemSelected.
	 */
	private final int menuItemId = 12;
	private ChangePwdCountdown countdownTimer;
	private String mobile;
	private ResultHandler sendCodeHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String response) {
			ToastDateUtils.showToast("发送成功，请耐心等候手机信息");
		}

		@Override
		protected void onFailure(String message) {
			ToastDateUtils.showToast("发送失败");
		}
	};

	private ResultHandler modifyHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String response) {
			ToastDateUtils.showToast("修改成功，请重新登录");
			Intent intent = new Intent(ChangePwdActivity.this,
					LoginActivity.class);
			startActivity(intent);
			LoginUserHelper.getHelper().logOut();
			finish();
		}

		@Override
		protected void onFailure(String message) {
			ToastDateUtils.showToast(message);
		}

		@Override
		protected void onStart() {
			DialogHelper.showLoadingDialog(ChangePwdActivity.this, "正在修改密码...");
		}

		// The stored login is dropped and the screen closes only in onSuccess, with LoginActivity
		// started; a refused change keeps the screen and its input for another try.
		@Override
		protected void onFinish() {
			DialogHelper.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView; initViews shows it with toString, so callers are expected to
		// pass this extra.
		mobile = getIntent().getStringExtra("data");
		setContentView(R.layout.activity_change_pwd);
	}

	@Override
	protected void initViews() {
		mobileText = (TextView) findViewById(R.id.tv_change_mob);
		codeInput = (EditText) findViewById(R.id.et_change_code);
		newPwdInput = (EditText) findViewById(R.id.et_change_new);
		confirmPwdInput = (EditText) findViewById(R.id.et_change_checked);
		mobileText.setText(mobile.toString());

		getCodeButton = (TextView) findViewById(R.id.tv_getcode);
		// 60,000 ms in total, ticking every 1,000 ms.
		countdownTimer = new ChangePwdCountdown(60000, 1000);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The lockout starts before the request and runs its full minute even if sending
				// fails.
				countdownTimer.start();
				JSONObject params = new JSONObject();
				params.put("mobile", mobileText.getText().toString());
				params.put("flag", "2");
				HttpConnection.getConnection().httpPostViaJson("sms", params,
						sendCodeHandler);
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, menuItemId, 1, "修改").setIcon(
				getResources().getDrawable(R.drawable.ic_cab_done_holo_dark))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menuItemId:
			// Checks run in order (empty new, empty confirm, mismatch); the first one that fails
			// shows a toast and focuses its field, and nothing is sent.
			if (TextUtils.isEmpty(newPwdInput.getText().toString())) {
				ToastDateUtils.showToast("请输入修改密码");
				newPwdInput.requestFocus();
			} else if (TextUtils.isEmpty(confirmPwdInput.getText().toString())) {
				ToastDateUtils.showToast("请再次输入修改密码");
				confirmPwdInput.requestFocus();
			} else if ((!newPwdInput.getText().toString().equals(
					confirmPwdInput.getText().toString()))) {
				ToastDateUtils.showToast("输入不一致，请重新输入！");
				confirmPwdInput.requestFocus();
			} else {
				JSONObject params = new JSONObject();
				params.put("mobile", mobile);
				params.put("securityCode", codeInput.getText().toString());
				// The confirm field is sent; at this point it equals the new-password field.
				params.put("newPwd", confirmPwdInput.getText().toString());
				HttpConnection.getConnection().httpPostViaJson("/member/alter", params,
						modifyHandler);
			}
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including this one.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageTitle() {
		return "修改密码";
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they no longer update the button once the screen is gone.
		countdownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * onTick disables the button and shows whole seconds left, e.g. 45,300 ms left gives "45s";
	 * onFinish restores the label and makes it clickable again.
	 */
	class ChangePwdCountdown extends CountDownTimer {

		public ChangePwdCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setText("获取验证码");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
