/*
 * Feedback screen: the toolbar action sends the typed text, together with the logged-in user's
 * token, to /member/feedBack. It closes on success; on failure it shows a toast and keeps the
 * text.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.ToastDateUtils;

// 意见反馈
public class FeedbackActivity extends BaseActivity {
	EditText feedbackInput;
	/**
	 * Links the menu entry to its case in onOptionsItemSelected.
	 */
	private final int menuItemId = 11;
	private ResultHandler feedbackHandler = new ResultHandler(){
		@Override
		protected void onSuccess(String response) {
			
			ToastDateUtils.showToast("反馈信息成功");
			finish();
		}

		@Override
		protected void onFailure(String message) {
			ToastDateUtils.showToast("反馈信息失败了");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}
	// 设置Menu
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
			// Only zero-length input is refused; whitespace-only text is sent.
			if(TextUtils.isEmpty(feedbackInput.getText())){
				ToastDateUtils.showToast("请填写反馈内容");
			}else{
				// The user info is read at send time, so the token is the one current when the
				// action is tapped.
				CommonUser userInfo = LoginUserHelper.getHelper().getUserInfo();

				JSONObject params = new JSONObject();
				params.put("token", userInfo.token);
				params.put("msg", feedbackInput.getText().toString());

				HttpConnection.getConnection().httpPostViaJson(
						"/member/feedBack", params, feedbackHandler);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	@Override
	protected void initViews() {
		feedbackInput = (EditText)findViewById(R.id.fb_msg);
	}

	@Override
	protected String getPageTitle() {
		return "意见反馈";
	}

}
