/*
 * Shows charging stations in a RecyclerView using the inherited list, context, inflater, image
 * options and footer handling. createHolder treats view type 2 as a station row and any other type
 * as the loading footer. bindHolder fills station rows from the list by position and hands footers
 * to initFootView. Each station row shows the name, the address, the DC and AC pile counts with
 * the free count highlighted, the distance from the current location and a photo; a tap opens the
 * station detail screen.
 */
package com.zalmetec.sunny.module.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;

public class PileStationAdapter extends BasePresenter<PileStation> {
	public PileStationAdapter(Context context) {
		super(context);
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseViewHolder) holder, position);
	}
	
	public void bindHolder(BaseViewHolder vh,int position) {
		if(vh instanceof PileStationViewHolder){
			PileStationViewHolder holder = (PileStationViewHolder) vh;
			// Uses the adapter position directly, with no header offset, unlike the home adapter.
			// Footer holders never reach this line, because the branch is chosen by holder class.
			final PileStation station = mList.get(position);
			holder.nameView.setText(station.getName());
			holder.addressView.setText(station.getAddress());
			
			String dc = String.format("直流桩(%s/%s)",station.getDcNouseSum(),station.getDcSum());
			String ac = String.format("交流桩(%s/%s)",station.getAcNouseSum(),station.getAcSum());
			SpannableStringBuilder ssbdc = new SpannableStringBuilder(dc);
			// Only the free count before the slash turns green: in "直流桩(3/8)" the span covers
			// index 4 up to index 5, that is "3".
			ssbdc.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.common_tv_green)), dc.indexOf("(")+1,
							dc.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssbac = new SpannableStringBuilder(ac);
			ssbac.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.common_tv_green)), ac.indexOf("(")+1,
							ac.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.dcView.setText(ssbdc);
			holder.acView.setText(ssbac);
			
			holder.distanceView.setText(LocationHelper.getInstance(mContext).getDistance(new LatLng(station.getLat(),station.getLon())));
			ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL+station.getPhotoPath(), holder.pictureView, mOptions);
			// Reassigned on every bind, so recycled rows open their current station.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PileStationDetailActivity.class);
					intent.putExtra("station", station);
					mContext.startActivity(intent);
				}
			});
		}else if(vh instanceof FooterViewHolder){
			initFootView((FooterViewHolder)vh);
		}
	}

	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}
	
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		// 2 为内容项，其余为底部加载视图
		if(viewType == 2){
			return new PileStationViewHolder(mInflater.inflate(
					R.layout.lv_item_pile_station, parent, false));
		}else {
			// Every type code other than 2 lands here, so the footer layout is the fallback.
			View view=mInflater.inflate(R.layout.listview_footer_container, parent, false);
			return new FooterViewHolder(view);
		}
	}
	

	/**
	 * Same view lookups as the home adapter's station row, on the same layout.
	 */
	class PileStationViewHolder extends BaseViewHolder {
		public ImageView pictureView;
		public TextView nameView;
		public TextView addressView;
		public TextView dcView;	
		public TextView acView;	
		public TextView distanceView;
		
		public PileStationViewHolder(View itemView) {
			super(itemView);
			pictureView=(ImageView) itemView.findViewById(R.id.iv_pile_pic);
			nameView=(TextView) itemView.findViewById(R.id.tv_pile_name);
			addressView=(TextView) itemView.findViewById(R.id.tv_pile_address);
			dcView=(TextView) itemView.findViewById(R.id.tv_pile_dc);
			acView=(TextView) itemView.findViewById(R.id.tv_pile_ac);
			distanceView=(TextView) itemView.findViewById(R.id.tv_pile_distance);
		}
	}
}
