/*
 * Splash screen that plays a scale animation on its background, then opens the main activity and
 * finishes itself when the animation ends. While it is visible, onResume tries an automatic login.
 * If the stored preferences mark the user as logged in and the saved login time lies within the
 * validity window, the stored mobile number and password are posted to the login endpoint, and
 * loginResultHandler stores the returned user. The animation and the login run independently, so
 * the main screen may open before the login reply arrives. JPush is told of each pause and resume.
 */
package com.zalmetec.sunny.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.entity.CommonUser;

public class StartPage extends Activity {

	/**
	 * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in int arithmetic
	 * before it is widened to long.
	 */
	private static long loginValidMillis = 7 * 24 * 60 * 60 * 1000; // 自动登录有效时间，单位毫秒
	private Animation scaleAnimation;
	private LinearLayout bgLayout;
	public static StartPage instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_app_start);
		bgLayout = (LinearLayout) findViewById(R.id.bglayout);
		instance = this;
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scalexy);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goToMain();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		bgLayout.setAnimation(scaleAnimation);
	}

	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        JPushInterface.onResume(this);
		SharedPreferences sp = StartPage.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Boolean isLoginJudge = sp.getBoolean("isLogined", false);
		Log.e("是否登录", "" + isLoginJudge);
		if (isLoginJudge) {
			String account = sp.getString("account", null);
			String password = sp.getString("pwd", null);
			long logintime = sp.getLong("time", 0);
            // A missing time defaults to 0, which makes the difference huge, so no login is
            // attempted.
            if (System.currentTimeMillis() - logintime < loginValidMillis) {
                Log.e("账户", account);
                JSONObject params = new JSONObject();
                params.put("mobile", account);
                params.put("pwd", password);
                HttpConnection.getConnection().httpPostViaJson("member/login", params, loginResultHandler);
            }
        }
	}

	/**
	 * 登陆回调
	 */
	private ResultHandler loginResultHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			// The user is read from the reply's body field and then mapped onto CommonUser.
			String str = JSON.parseObject(data).getString("body");
			CommonUser user = JSON.parseObject(str, CommonUser.class);
			LoginUserHelper.getHelper().setLoginUser(user);
		}
	};

}
