/*
 * Settings screen that links to reminders, feedback and an about page, and handles cache clearing
 * and logout. The cache is measured and cleared on worker threads, which report back through
 * cacheHandler with message 1 (show the size) or message 2 (show "0 Kb" and a toast), so the list
 * item is updated only on the main thread. Logout clears the login through LoginUserHelper, sets
 * "isLogined" to false in the "userInfo" preferences, and shows a loading dialog that
 * logoutHandler closes a second later while hiding the button. onResume shows the button only
 * while a user is logged in.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.util.CacheManager;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.ClickableListItem;

/**
 * @Title SettingActivity.java
 * @Description 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button logoutButton;
	ClickableListItem cacheItem;

	/**
	 * Both handlers are created along with the activity on the main thread, so their messages are
	 * handled there. Returning false passes each message on to Handler's own empty handleMessage.
	 */
	private Handler cacheHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 1:
				cacheItem.setSubTitle(CacheManager.getInstance().getCacheSize());
				break;

			case 2:
				cacheItem.setSubTitle("0 Kb");
				ToastDateUtils.showToast("清除缓存成功");
				break;
			}
			return false;
		}
	});

	/**
	 * Ignores what the message holds, so the delayed message sent on logout serves only as a
	 * one-second timer.
	 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogHelper.dismiss();
			logoutButton.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initViews() {
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);

		findViewById(R.id.setting_txsz).setOnClickListener(this);

		cacheItem=(ClickableListItem) findViewById(R.id.setting_qchc);
		cacheItem.setOnClickListener(this);

		findViewById(R.id.setting_yjfk).setOnClickListener(this);
		findViewById(R.id.setting_gy).setOnClickListener(this);

		// Measuring the cache can be slow, so it runs off the main thread and posts message 1 when
		// done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cacheSize=CacheManager.getInstance().getCacheSize();
				Message msg=cacheHandler.obtainMessage(1);
				msg.obj=cacheSize;
				cacheHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from another screen after logging in or out
		// updates the button.
		logoutButton.setVisibility(LoginUserHelper.getHelper().isLogined() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected String getPageTitle() {
		return "设置";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_txsz:
			// 提醒设置
			startActivity(new Intent(this, RemindActivity.class));
			break;

		case R.id.setting_qchc:
			// Clearing starts only from the confirm button. The dialog closes at once while the
			// clear runs in the background, and the toast appears when message 2 arrives.
			DialogHelper.showDialog(SettingActivity.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CacheManager.getInstance().clearCache();
									cacheHandler.sendEmptyMessage(2);
								}
							}).start();
							DialogHelper.dismiss();
						}
					}, null, true, new String[]{"确认清除缓存?"});
			break;

		case R.id.setting_yjfk:
			//意见反馈
			PermissionHelper.getHelper().startActivity(SettingActivity.this, new Intent(SettingActivity.this, FeedbackActivity.class));
			break;

		case R.id.setting_gy:
			//关于我们
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.btn_logout:
			// The one-second delay keeps the loading dialog on screen before logoutHandler hides
			// the button; the preference write below runs at once, not after the delay.
			LoginUserHelper.getHelper().logOut();
			DialogHelper.showLoadingDialog(SettingActivity.this, "正在注销...");
			logoutHandler.sendEmptyMessageDelayed(0, 1000);
			
			//修改SharedPreferences中登录的值为false
			SharedPreferences prefs = this.getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isLogined", false);//设置为未登录
			editor.commit();
			
			break;
		}
	}
}
