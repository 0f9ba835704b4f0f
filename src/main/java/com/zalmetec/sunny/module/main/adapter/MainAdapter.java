/*
 * Drives the home screen RecyclerView with a fixed header followed by a list of charging stations:
 * position 0 is the banner, 1 the icon menu, 2 a divider, and every later position a station.
 * getItemViewType maps the position to one of four type codes, createHolder inflates the matching
 * layout, and bindHolder fills the holder according to its class. Banner and station data arrive
 * separately through setBanners and setList, and each of them refreshes the whole list. The menu
 * icons share one click listener that dispatches on view id.
 */
package com.zalmetec.sunny.module.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.ui.ChargeMonitorActivityRefactor;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;
import com.zalmetec.sunny.module.main.entity.BannerItem;
import com.zalmetec.sunny.module.main.ui.MainActivity;
import com.zalmetec.sunny.module.mine.ui.CollectActivity;
import com.zalmetec.sunny.module.mine.ui.MyWalletActivity;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.IconMenuItem;
import com.zalmetec.sunny.widget.SwitchBannerView;
import com.fenletro.app.zxing.MipcaActivityCapture;

import java.util.List;

public class MainAdapter extends BasePresenter {
	int position = 0;

	private final int TYPE_BANNER = 1;
	/**
	 * Evaluates to 2, so the four type codes 1, 2, 3 and 4 stay distinct.
	 */
	private final int TYPE_ICON_MENU = 1 << 1;
	private final int TYPE_DIVIDER = 3;
	private final int TYPE_PILE_STATION = 4;

	private LayoutInflater inflater = null;
	private List<BannerItem> banners;
	private List<PileStation> piles;
	private Context context;

	/**
	 * Station thumbnails use their own placeholder drawable for empty, loading and failed loads,
	 * cached in memory and on disk.
	 */
	protected DisplayImageOptions listOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.list_img_default).showImageOnFail(R.drawable.list_img_default)
			.showImageOnLoading(R.drawable.list_img_default).cacheOnDisk(true).build();

	public MainAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Stores the list and refreshes every row, not just the banner.
	 */
	public void setBanners(List<BannerItem> banners) {
		this.banners = banners;
		this.notifyDataSetChanged();
	}

	@Override
	public void setList(List list) {
		piles = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The three header rows are always counted, so with a null or empty station list the
		// banner, menu and divider still show; five stations give eight rows.
		return piles != null ? piles.size() + 3 : 3;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseViewHolder) holder, position);
	}

	public void bindHolder(BaseViewHolder vh, int position) {
		if (vh instanceof BannerViewHolder) {
			BannerViewHolder holder = (BannerViewHolder) vh;
			holder.bannerView.setData(banners);
		} else if (vh instanceof PileStationViewHolder) {
			PileStationViewHolder holder = (PileStationViewHolder) vh;
			// Subtracts the three header rows, so adapter position 3 maps to the first station.
			final PileStation station = piles.get(position - 3);
			holder.nameView.setText(station.getName());
			holder.addressView.setText(station.getAddress());
			String dc = String.format("直流桩(%s/%s)", station.getDcNouseSum(),
					station.getDcSum());
			String ac = String.format("交流桩(%s/%s)", station.getAcNouseSum(),
					station.getAcSum());
			SpannableStringBuilder ssbdc = new SpannableStringBuilder(dc);
			// Colours only the free count. For "直流桩(2/5)" the span runs from just after "(" (index
			// 4) up to "/" (index 5), covering "2"; a multi-digit count is covered in full.
			ssbdc.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.common_tv_green)), dc.indexOf("(") + 1,
					dc.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssbac = new SpannableStringBuilder(ac);
			ssbac.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.common_tv_green)), ac.indexOf("(") + 1,
					ac.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.dcView.setText(ssbdc);
			holder.acView.setText(ssbac);

			// The distance text comes from the shared location helper, measured to the station's
			// latitude and longitude.
			holder.distanceView.setText(LocationHelper.getInstance(context)
					.getDistance(
							new LatLng(station.getLat(), station.getLon())));
			ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL + station.getPhotoPath(),
					holder.pictureView, listOptions);
			// A new listener is set on each bind, so a recycled row opens the station it currently
			// shows. The station travels to the detail screen as the "station" extra, which
			// putExtra accepts only because PileStation is Serializable or Parcelable.
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PileStationDetailActivity.class);
					intent.putExtra("station", station);
					context.startActivity(intent);
				}
			});
		} else if (vh instanceof IconMenuViewHolder) {
			IconMenuViewHolder holder = (IconMenuViewHolder) vh;
			// All four icons share iconClickListener, which chooses the action by view id.
			holder.scanIcon.setOnClickListener(iconClickListener);
			holder.mapIcon.setOnClickListener(iconClickListener);
			holder.accountIcon.setOnClickListener(iconClickListener);
			holder.collectIcon.setOnClickListener(iconClickListener);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Only the position decides the type, matching the fixed header rows counted in
		// getItemCount.
		switch (position) {
		case 0:
			type = TYPE_BANNER;
			break;
		case 1:
			type = TYPE_ICON_MENU;
			break;
		case 2:
			type = TYPE_DIVIDER;
			break;
		default:
			type = TYPE_PILE_STATION;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder = null;
		switch (viewType) {
		case TYPE_BANNER:
			holder = new BannerViewHolder(inflater.inflate(
					R.layout.item_main_baner, parent, false));
			break;
		case TYPE_ICON_MENU:
			holder = new IconMenuViewHolder(inflater.inflate(
					R.layout.item_main_icon_menu, parent, false));
			break;
		case TYPE_DIVIDER:
			holder = new DividerViewHolder(inflater.inflate(
					R.layout.item_main_divider, parent, false));
			break;
		case TYPE_PILE_STATION:
		// Any unknown type code also gets a station row.
		default:
			holder = new PileStationViewHolder(inflater.inflate(
					R.layout.lv_item_pile_station, parent, false));
		}
		return holder;
	}

	class BannerViewHolder extends BaseViewHolder {
		/**
		 * Field initializers run during construction, so the context must already be an Activity
		 * for this cast.
		 */
		int screenWidth = ToastDateUtils.getScreenWidth((Activity) context);
		/**
		 * The height is two fifths of the screen width, truncated before doubling: a 1080-pixel
		 * screen gives 216 * 2 = 432.
		 */
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, ((int) (screenWidth / 5.0f)) * 2);
		SwitchBannerView<BannerItem> bannerView; 

		public BannerViewHolder(View itemView) {
			super(itemView);
			// Replaces the inflated layout params so the banner row takes the computed height.
			itemView.setLayoutParams(layoutParams);
			bannerView = (SwitchBannerView<BannerItem>) itemView
					.findViewById(R.id.banner);
		}
	}

	class PileStationViewHolder extends BaseViewHolder {
		public ImageView pictureView;
		public TextView nameView;
		public TextView addressView;
		public TextView dcView;
		public TextView acView;
		public TextView distanceView;

		public PileStationViewHolder(View itemView) {
			super(itemView);
			pictureView = (ImageView) itemView.findViewById(R.id.iv_pile_pic);
			nameView = (TextView) itemView.findViewById(R.id.tv_pile_name);
			addressView = (TextView) itemView
					.findViewById(R.id.tv_pile_address);
			dcView = (TextView) itemView.findViewById(R.id.tv_pile_dc);
			acView = (TextView) itemView.findViewById(R.id.tv_pile_ac);
			distanceView = (TextView) itemView
					.findViewById(R.id.tv_pile_distance);
		}
	}

	class IconMenuViewHolder extends BaseViewHolder {
		IconMenuItem scanIcon;
		IconMenuItem mapIcon;
		IconMenuItem accountIcon;
		IconMenuItem collectIcon;

		public IconMenuViewHolder(View itemView) {
			super(itemView);
			scanIcon = (IconMenuItem) itemView.findViewById(R.id.icon_sm);
			mapIcon = (IconMenuItem) itemView.findViewById(R.id.icon_map);
			accountIcon = (IconMenuItem) itemView
					.findViewById(R.id.icon_account);
			collectIcon = (IconMenuItem) itemView
					.findViewById(R.id.icon_collect);
		}
	}

	/**
	 * Has no fields; the divider row needs no binding, and bindHolder skips it.
	 */
	class DividerViewHolder extends BaseViewHolder {
		public DividerViewHolder(View itemView) {
			super(itemView);
		}
	}

	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 扫描
			case R.id.icon_sm:
				// Scanning opens the capture screen for a result with request code 0, routed
				// through PermissionHelper instead of being started directly.
				PermissionHelper
						.getHelper()
						.startActivityForResult(
								context,
								new Intent(context,
										MipcaActivityCapture.class), 0);
				break;
			// 地图
			case R.id.icon_map:
				((MainActivity) context).getViewPager().setCurrentItem(1, true);
				break;
			// 我的钱包
			case R.id.icon_account:
				// Wallet and favourites both go through PermissionHelper.startActivity, with no
				// result expected.
				PermissionHelper.getHelper().startActivity(
						context,
						new Intent(context, MyWalletActivity.class));
				break;
			// 我的收藏
			case R.id.icon_collect:
				PermissionHelper.getHelper().startActivity(
						context,
						new Intent(context, CollectActivity.class));
				break;
			// 充电状态
			case R.id.btn_charge_state:
				context.startActivity(new Intent(context,
						ChargeMonitorActivityRefactor.class));

				break;

			default:
				break;
			}
		}
	};
}
