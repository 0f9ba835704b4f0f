/*
 * Collects a mobile number and password, posts them as JSON to member/login, and on success stores
 * the parsed user in LoginUserHelper, forwards to the screen named by the launching intent and
 * records the account in the "userInfo" preferences. onClick validates both fields before any
 * request goes out. loginHandler shows a loading dialog from onStart to onFinish and toasts the
 * failure text. The register and question links only open other activities.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.ToastDateUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobileInput;
	private EditText pwdInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mobileInput = (EditText) findViewById(R.id.et_login_mobile);
		pwdInput = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_question).setOnClickListener(this);
	}

	/**
	 * Reuses the launching intent: its "orginalAction" extra names the class to open, and its
	 * extras are put back so the target receives what the caller passed. Only actionType 0, also
	 * the default when the extra is absent, starts the target; any other value just finishes. A
	 * missing or unknown class name makes Class.forName throw, which is caught, so the screen
	 * still closes.
	 */
	protected void navigateAfterLogin() {
		try {
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			String className = intent.getStringExtra("orginalAction");
			int action = intent.getIntExtra("actionType", 0);
			Class<?> target = Class.forName(className);
			if (target == null) {
				target = MainActivity.class;
			}
			intent.setClass(this, target);
			intent.putExtras(bundle);
			if (action == 0) {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try so the login screen closes on every path through this method.
		finish();
	}

	private ResultHandler loginHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			try {
				// The response's "body" field is itself a JSON string, so it is parsed a second
				// time into CommonUser.
				CommonUser loginUser = JSON.parseObject(JSON.parseObject(data).getString("body"), CommonUser.class);
				LoginUserHelper.getHelper().setLoginUser(loginUser);
				// 保存用户名和密码到本地
				navigateAfterLogin();// 跳转到之前请求页面

				// finish() in navigateAfterLogin only schedules the close, so these writes still
				// run. The account comes from the response, while pwd is read back from the input
				// field; commit writes synchronously.
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isLogined", true);
				editor.putString("account", loginUser.mobile);
				editor.putString("pwd", pwdInput.getText().toString());
				editor.putLong("time", System.currentTimeMillis());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String data) {
			ToastDateUtils.showToast(data);
		}

		@Override
		protected void onStart() {
			DialogHelper.showLoadingDialog(LoginActivity.this, "正在登录...");
		}

		@Override
		protected void onFinish() {
			DialogHelper.dismiss();
		}
	};

	@Override
	protected void initViews() {
	}

	@Override
	protected String getPageTitle() {
		return "登录";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Mobile is checked first, so with both fields empty only the mobile prompt shows and
			// focus moves there.
			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				ToastDateUtils.showToast("请输入手机号");
				mobileInput.requestFocus();
				return;
			} else if (TextUtils.isEmpty(pwdInput.getText().toString())) {
				ToastDateUtils.showToast("请输入密码");
				pwdInput.requestFocus();
				return;
			}

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("mobile", mobileInput.getText().toString());
			jsonParams.put("pwd", pwdInput.getText().toString());
			// The login sends no token; loginHandler receives the result.
			HttpConnection.getConnection().httpPostViaJson("member/login", jsonParams, loginHandler);

			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_question:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

}
