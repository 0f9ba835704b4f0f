/*
 * Lets the user rate and comment on an order. The order number and station id arrive as intent
 * extras, the rating bar drives a score label, and the menu action posts the comment to
 * comment/save. commentHandler toasts the server's msg and closes the screen on success, or shows
 * a fixed failure toast otherwise.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.RequestPolicy;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.NetworkUtils;
import com.zalmetec.sunny.util.ToastDateUtils;

public class OrderCommentActivity extends BaseActivity {

	TextView scoreText;

	EditText commentInput;

	RatingBar ratingBar;

	String orderNumber;
	
	String stationId;

	/**
	 * A final int set to a constant is a compile-time constant, which lets it serve both as the
	 * menu item id and as a switch case label.
	 */
	private final int saveMenuId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_comment);
		Intent intent = this.getIntent();
		orderNumber = intent.getStringExtra("orderNumber");
		stationId = intent.getStringExtra("stationID");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem save = menu.add(Menu.NONE, saveMenuId, 1, "修改").setIcon(getResources().getDrawable(R.drawable.ic_cab_done_holo_dark));
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case saveMenuId:
			// An empty comment sends nothing and only toasts; the rating alone is not enough.
			if (!TextUtils.isEmpty(commentInput.getText())) {
				CommonUser user = LoginUserHelper.getHelper().getUserInfo();
				
				JSONObject jsonParams = new JSONObject(); 
				jsonParams.put("token", user.token);
				jsonParams.put("stationId", stationId);
				// Stars are doubled into a 10-point score, e.g. 3.5 stars become 7.0.
				jsonParams.put("starCount", Float.valueOf(ratingBar.getRating() * 2));
				jsonParams.put("msg", commentInput.getText().toString());
				jsonParams.put("orderNumber", orderNumber);
				jsonParams.put("ipAddr",  NetworkUtils.getIpAddress(getApplicationContext()));
				// This call passes an explicit policy built from the default with
				// setDataOnly(false); onSuccess then reads a top-level msg from what it receives.
				HttpConnection.getConnection().httpPostViaJson("comment/save", jsonParams, commentHandler, RequestPolicy.getDefaultPolicy().setDataOnly(false));

			} else {
				ToastDateUtils.showToast("评论内容不能为空");
			}
			break;
		}
		// The super result is returned even after the save item has been handled here.
		return super.onOptionsItemSelected(item);
	}
	
	private ResultHandler commentHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String data) {
			ToastDateUtils.showToast(JSON.parseObject(data).getString("msg"));
			OrderCommentActivity.this.finish();
		}
		@Override
		protected void onFailure(String data) {
			ToastDateUtils.showToast("评论失败");
		}
	};

	@Override
	protected void initViews() {
		commentInput = (EditText) this.findViewById(R.id.dt_comment);
		ratingBar = (RatingBar) this.findViewById(R.id.rb_star);
		scoreText = (TextView) this.findViewById(R.id.tv_score);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Shows the doubled rating truncated to an int, e.g. 2.5 stars gives "5分".
				scoreText.setText(new StringBuilder().append((int)(ratingBar.getRating() * 2)).append("分").toString());
			}
		});
	}

	@Override
	protected String getPageTitle() {
		return "评论";
	}
}
