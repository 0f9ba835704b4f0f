/*
 * Lists PileStation charging stations in a RecyclerView with a footer row. Each row shows the
 * name, the address, the DC and AC pile counts with the first count in green, a distance text and
 * a photo. RecyclerView's callbacks forward to createHolder and bindHolder, which use mList,
 * mInflater, mContext, mOptions and the footer setup from BasePresenter. Tapping a row opens
 * PileStationDetailActivity with the whole station object as an extra.
 */
package com.zalmetec.sunny.module.mine.adapter;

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
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;

public class PileStationAdapter extends BasePresenter<PileStation> {

    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public PileStationAdapter(Context context) {
        super(context);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof PileStationViewHolder){
            final PileStationViewHolder viewHolder = (PileStationViewHolder)holder;
            final PileStation station = mList.get(position);

            viewHolder.name.setText(station.getName());
            viewHolder.address.setText(station.getAddress());
            // Each count string has the form label(first/second); for example, getDcNouseSum 3 and
            // getDcSum 5 give 直流桩(3/5).
            String dc = String.format("直流桩(%s/%s)",station.getDcNouseSum(),station.getDcSum());
            String ac = String.format("交流桩(%s/%s)",station.getAcNouseSum(),station.getAcSum());
            SpannableStringBuilder builder = new SpannableStringBuilder(dc);
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_tv_green));
            // The span runs from just after the opening parenthesis to just before the slash. In
            // 直流桩(3/5) that is indexes 4 to 5, so only the 3 turns green. EXCLUSIVE_INCLUSIVE
            // means text inserted at the span's end would also be green.
            builder.setSpan(greenSpan,dc.indexOf("(")+1,dc.indexOf("/"),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            SpannableStringBuilder builder2 = new SpannableStringBuilder(ac);
            // Same coloring as the DC line, with its own span over the first AC count.
            builder2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_tv_green)),ac.indexOf("(")+1,ac.indexOf("/"),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            viewHolder.dcCount.setText((builder));
            viewHolder.acCount.setText((builder2));
            // The station's latitude and longitude go in as a Baidu LatLng, and LocationHelper
            // returns the distance text that is shown.
            viewHolder.distance.setText(LocationHelper.getInstance(mContext).getDistance(new LatLng(station.getLat(),station.getLon())));
            ImageLoader.getInstance().displayImage(AppConfig.PHOTO_URL_PREFIX + station.getPhotoPath(),viewHolder.picture,mOptions);
            // itemView is the inherited row root here, since this holder declares no field of that
            // name, so the whole row is clickable; the listener is replaced on every bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PileStationDetailActivity.class);
                    // putExtra accepts the station only because PileStation is Parcelable or
                    // Serializable.
                    intent.putExtra("station",station);
                    mContext.startActivity(intent);

                }
            });
        }else if(holder instanceof FooterViewHolder){
            initFootView((FooterViewHolder)holder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType 2 inflates the station row; any other value inflates the footer.
        if (viewType == 2){
            View view = mInflater.inflate(R.layout.item_activity_collect,parent,false);
            holder = new PileStationViewHolder(view);
        }else {
            View view = mInflater.inflate(R.layout.listview_footer_container,parent,false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    class PileStationViewHolder extends BaseViewHolder {
        public ImageView picture;
        public TextView name;
        public TextView address;
        public TextView  dcCount;
        public TextView  acCount;
        public TextView  distance;



        public PileStationViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView)itemView.findViewById(R.id.iv_pile_pic);
            name = (TextView)itemView.findViewById(R.id.tv_pile_name);
            address = (TextView)itemView.findViewById(R.id.tv_pile_address);
            dcCount = (TextView)itemView.findViewById(R.id.tv_pile_dc);
            acCount = (TextView)itemView.findViewById(R.id.tv_pile_ac);
            distance = (TextView)itemView.findViewById(R.id.tv_pile_distance);
        }
    }
}
