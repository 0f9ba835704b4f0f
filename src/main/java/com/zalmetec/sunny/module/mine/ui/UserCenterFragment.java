/*
 * Shows the signed-in user's avatar, nickname and address and sends taps to the account screens.
 * onCreateView inflates the layout, and bindViews wires five click targets and keeps the three
 * views that refreshUserInfo fills. refreshUserInfo runs on every onResume, so data changed on
 * another screen appears once this one is back in front. Each tap builds an Intent for one
 * activity and hands it to PermissionHelper instead of starting it directly. As a NamedItem, it
 * also supplies its tab icon and the label "我的".
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseFragment;
import com.zalmetec.sunny.base.NamedItem;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.widget.CircleImageView;

/**
 * 用户中心
 * 
 */
public class UserCenterFragment extends BaseFragment implements
		View.OnClickListener, NamedItem {

	private CircleImageView avatarView;
	private TextView nameView, locationView;

	/**
	 * The default head drawable is shown while loading, when the URI is empty and when loading
	 * fails. Images are cached both in memory and on disk.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
			.showImageOnLoading(R.drawable.default_head).cacheOnDisk(true).build();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_center, container,
				false);
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}

	private void bindViews(View view) {
		view.findViewById(R.id.img_head).setOnClickListener(this);
		view.findViewById(R.id.cli_order).setOnClickListener(this);
		view.findViewById(R.id.cli_wallet).setOnClickListener(this);
		view.findViewById(R.id.cli_collect).setOnClickListener(this);
		view.findViewById(R.id.cli_setting).setOnClickListener(this);

		this.avatarView = (CircleImageView) view.findViewById(R.id.img_head);
		this.nameView = (TextView) view.findViewById(R.id.tv_uc_name);
		this.locationView = (TextView) view.findViewById(R.id.tv_uc_location);

		avatarView.setOnClickListener(this);

	}

	/**
	 * 加载用户头像
	 */
	private void refreshUserInfo() {
		if (LoginUserHelper.getHelper().isLogined()) {
			Log.e("用户中心", "已登录");
			// The avatar URL is IMAGE_BASE_URL with the user's headImage appended as-is, so
			// headImage has to be a path relative to that base.
			ImageLoader.getInstance().displayImage(
					AppConfig.IMAGE_BASE_URL
							+ LoginUserHelper.getHelper().getUserInfo().headImage,
					avatarView, imageOptions);
			nameView.setVisibility(View.VISIBLE);
			locationView.setVisibility(View.VISIBLE);
			nameView.setText(LoginUserHelper.getHelper().getUserInfo().nickName);
			locationView.setText(LoginUserHelper.getHelper().getUserInfo().address);
		} else {
			Log.e("用户中心", "未登录");
			nameView.setVisibility(View.GONE);
			locationView.setVisibility(View.GONE);
			// The drawable is set explicitly; otherwise an avatar loaded while signed in would
			// stay on screen after sign-out.
			avatarView.setImageResource(R.drawable.default_head);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Ids not listed here fall through and do nothing. Each case builds its own Intent and
		// starts it through PermissionHelper.
		switch (v.getId()) {
		case R.id.img_head:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			PermissionHelper.getHelper().startActivity(getActivity(), intent);
			break;
		case R.id.cli_wallet:
			intent = new Intent(getActivity(), MyWalletActivity.class);
			PermissionHelper.getHelper().startActivity(getActivity(), intent);

			break;
		case R.id.cli_order:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			PermissionHelper.getHelper().startActivity(getActivity(), intent);
			break;
		case R.id.cli_collect:
			intent = new Intent(getActivity(), CollectActivity.class);
			PermissionHelper.getHelper().startActivity(getActivity(), intent);
			break;
		case R.id.cli_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			PermissionHelper.getHelper().startActivity(getActivity(), intent);
			break;
		}
	}

	@Override
	public int getIconResId() {
		return R.drawable.tab_btn_grzx;
	}

	@Override
	public String getName() {
		return "我的";
	}

}
