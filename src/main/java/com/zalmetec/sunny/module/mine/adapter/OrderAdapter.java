/*
 * Lists OrderInfo charging orders in a RecyclerView with a footer row. Each row shows the order
 * number, the amount with the creation date, the station name and a station photo loaded by
 * Universal Image Loader. RecyclerView's callbacks forward to createHolder and bindHolder, which
 * use mList, mInflater, mOptions and the footer setup from BasePresenter. Tapping an item opens
 * OrderDetailsActivity for that order.
 */
package com.zalmetec.sunny.module.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.mine.entity.OrderInfo;
import com.zalmetec.sunny.module.mine.ui.OrderDetailsActivity;

public class OrderAdapter extends BasePresenter<OrderInfo> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public OrderAdapter(Context context) {
        super(context);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder){
            // Declared final so the click listener below can capture the order bound at this
            // position.
            final OrderInfo order = mList.get(position);
            OrderViewHolder viewHolder = (OrderViewHolder)holder;
            viewHolder.orderName.setText("订单编号：" + order.orderNumber);
            // orderMoney is divided by 100.0 and joined with two ideographic spaces and createDate
            // as given, so 1500 shows 金额:15.0元 followed by the date.
            viewHolder.orderPrice.setText("金额:" + order.orderMoney / 100.0 + "元\u3000\u3000" + (order.createDate));
            viewHolder.stationName.setText(order.stationName + "");
            // The photo URL is AppConfig.PHOTO_URL_PREFIX followed by photoPath, shown with the
            // base class's display options.
            ImageLoader.getInstance().displayImage(AppConfig.PHOTO_URL_PREFIX + order.photoPath, viewHolder.picture,mOptions);
            // itemView here is the holder's own item_order view
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), OrderDetailsActivity.class);
                    // The extra is named orderId but carries orderNumber, so OrderDetailsActivity
                    // receives the order number.
                    intent.putExtra("orderId", order.orderNumber);
                    mContext.startActivity(intent);
                }
            });
        }else if(holder instanceof FooterViewHolder){
            initFootView((FooterViewHolder)holder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType 2 inflates the order row; any other value inflates the footer.
        if (viewType == 2){
            View view = mInflater.inflate(R.layout.fragment_order_main,parent,false);
            holder = new OrderViewHolder(view);
        }else {
            View view = mInflater.inflate(R.layout.listview_footer_container,parent,false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    class OrderViewHolder extends BaseViewHolder {
        public  TextView orderName ;
        public  TextView stationName;
        public  TextView orderPrice ;
        public  ImageView picture ;
        /**
         * This field hides the inherited RecyclerView itemView, so viewHolder.itemView in
         * bindHolder is the child found by R.id.item_order, not the row root.
         */
        public  View itemView ;

        public OrderViewHolder(View itemView) {
            super(itemView );

            orderName = (TextView) itemView
                    .findViewById(R.id.order_name);
            stationName = (TextView) itemView
                    .findViewById(R.id.order_station);
            orderPrice = (TextView) itemView
                    .findViewById(R.id.tv_order_price);

            picture = (ImageView) itemView.findViewById(R.id.order_pic);
            this.itemView = itemView.findViewById(R.id.item_order);
        }
    }
}
