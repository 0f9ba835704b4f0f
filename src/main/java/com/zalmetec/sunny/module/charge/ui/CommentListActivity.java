/*
 * Screen titled "评论列表" that shows a CommentListFragment inside the replace_lay container of the
 * shared fragment_default layout; initViews has nothing to set up.
 */
package com.zalmetec.sunny.module.charge.ui;

import android.os.Bundle;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class CommentListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_default);

		getSupportFragmentManager().beginTransaction().replace(R.id.replace_lay, new CommentListFragment()).commit();

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected String getPageTitle() {
		return "评论列表";
	}
}
