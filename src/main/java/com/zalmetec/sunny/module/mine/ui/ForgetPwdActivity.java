/*
 * Resets the password for a typed phone number. Once a number is entered, the get-code button
 * starts a 60-second lockout and posts an SMS request with flag "2". The toolbar action checks the
 * password length and that both entries match, then posts mobile, code and new password to
 * /member/alter. On success it clears the stored login and closes; unlike a change, it does not
 * open the login screen itself.
 */
package com.zalmetec.sunny.module.mine.ui;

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

public class ForgetPwdActivity extends BaseActivity {
	EditText newPwdInput;
	EditText confirmPwdInput;
	EditText codeInput;
	EditText mobileInput;
	TextView getCodeButton;
	/**
	 * Links the menu entry to its case in onOptionsItemSelected.
	 */
	private final int menuItemId = 12;
	private ForgetPwdCountdown countdownTimer;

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
			ToastDateUtils.showToast("操作成功，请登录");
			LoginUserHelper.getHelper().logOut();
			finish();
		}

		@Override
		protected void onFailure(String message) {
			ToastDateUtils.showToast(message);
		}

		@Override
		protected void onStart() {
			DialogHelper.showLoadingDialog(ForgetPwdActivity.this, "正在修改密码...");
		}

		// Only closes the loading dialog: logOut() and finish() run in onSuccess, so a refused reset
		// keeps the screen and its input for another try.
		@Override
		protected void onFinish() {
			DialogHelper.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
	}

	@Override
	protected void initViews() {
		// The phone number is typed here rather than passed in, and is read again at submit time.
		mobileInput = (EditText) findViewById(R.id.tv_change_mob);
		codeInput = (EditText) findViewById(R.id.et_change_code);
		newPwdInput = (EditText) findViewById(R.id.et_change_new);
		confirmPwdInput = (EditText) findViewById(R.id.et_change_checked);

		getCodeButton = (TextView) findViewById(R.id.tv_getcode);
		// 60,000 ms in total, ticking every 1,000 ms.
		countdownTimer = new ForgetPwdCountdown(60000, 1000);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts once a number is there to send to; an empty number leaves the
				// button free.
				if(!TextUtils.isEmpty(mobileInput.getText().toString())){
					countdownTimer.start();
					JSONObject params = new JSONObject();
					params.put("mobile", mobileInput.getText().toString());
					params.put("flag", "2");
					HttpConnection.getConnection().httpPostViaJson("sms", params,
							sendCodeHandler);
				}else{
					ToastDateUtils.showToast("手机号不能为空");
				}
				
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
			// Checks run in order: empty, shorter than 6, longer than 20, empty confirm, mismatch.
			// For example, "abc12" (5 characters) fails the second check, and exactly 6 or 20
			// characters pass. Only length is checked, not which characters are used.
			if (TextUtils.isEmpty(newPwdInput.getText().toString())) {
				ToastDateUtils.showToast("请输入修改密码");
				newPwdInput.requestFocus();
			} else if (newPwdInput.getText().length() < 6) {
				ToastDateUtils.showToast("密码为6-20字母或数字组合");
				newPwdInput.requestFocus();
			} else if (newPwdInput.getText().length() > 20) {
				ToastDateUtils.showToast("密码为6-20字母或数字组合");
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
				params.put("mobile", mobileInput.getText().toString());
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
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageTitle() {
		return "忘记密码";
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks once the screen is gone.
		countdownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Shows remaining whole seconds on the button while it is disabled, e.g. 12,800 ms left gives
	 * "12s", then restores the label and clickability when time runs out.
	 */
	class ForgetPwdCountdown extends CountDownTimer {

		public ForgetPwdCountdown(long millisInFuture, long countDownInterval) {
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
