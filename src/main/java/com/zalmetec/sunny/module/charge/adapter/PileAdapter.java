/*
 * Lists the charging piles of a station, each row showing the name, the per-degree price, the DC
 * or AC type, and an offline, free or busy state with matching icons. Creation and binding go
 * through createHolder and bindPile, which switch between the pile row and the inherited footer.
 * Tapping a free pile opens ChargeTypeActivity with its gid and prices. Tapping any other pile
 * only shows a Snackbar in the hosting Activity.
 */
package com.zalmetec.sunny.module.charge.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.module.charge.entity.ChargPile;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;

import java.text.DecimalFormat;

/**
 * 充电桩
 */
public class PileAdapter extends BasePresenter<ChargPile> {

    public PileAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPile((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindPile(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof PileViewHolder) {
            // Declared final so the click listener below can capture it.
            final ChargPile pile = mList.get(position);

            // degreePrice is divided by 100 and shown with one decimal, so 158 becomes " 1.6 元/度".
            // A type of 1 selects the DC label and icon, and any other type selects AC.
            DecimalFormat df = new DecimalFormat("0.0");

            ((PileViewHolder) viewHolder).name.setText(pile.name);
            ((PileViewHolder) viewHolder).price.setText(String.format(" %s 元/度", df.format(pile.degreePrice / 100.0)));
            ((PileViewHolder) viewHolder).type.setText(pile.type == 1 ? " 直流桩\t" : " 交流桩");

            ((PileViewHolder) viewHolder).typeIcon.setImageResource(pile.type == 1 ? R.drawable.icon_dc : R.drawable.icon_ac);

            ((PileViewHolder) viewHolder).status.setText(pile.status == 0 ?
                    " 掉线" : pile.status == 90 ? " 空闲" : " 忙碌");
            // Status 0 is offline and 90 is free. Every other value, including an unexpected code,
            // counts as busy for both the label and the icon.
            if (pile.status == 0) {
                ((PileViewHolder) viewHolder).statusIcon.setImageResource(R.drawable.state_leave);

            } else {
                ((PileViewHolder) viewHolder).statusIcon.setImageResource(pile.status == 90 ? R.drawable.state_free : R.drawable.state_busy);
            }

            ((PileViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every bind because holders are recycled. Only
                    // status 90 starts the charge flow, passing gid, hourPrice and degreePrice in
                    // a Bundle under those keys.
                    if (pile.status == 90) {
                        Intent it = new Intent(mContext, ChargeTypeActivity.class);
                        Bundle b = new Bundle();
                        b.putString("gid", pile.gid);
                        b.putInt("hourPrice", pile.hourPrice);
                        b.putInt("degreePrice", pile.degreePrice);
                        it.putExtras(b);
                        PermissionHelper.getHelper().startActivity(mContext, it);
                    } else {
                        // Casts mContext to Activity to find the anchor view, so the adapter must
                        // be built with an Activity context whose layout contains
                        // replace_base_refresh.
                        Snackbar.make(((Activity) mContext).findViewById(R.id.replace_base_refresh), "充电桩已被使用或故障", Snackbar.LENGTH_LONG).setAction("重试", null).show();
                    }
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            initFootView((FooterViewHolder) viewHolder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // View type 2 gets the pile row; any other type gets the footer.
        if (viewType == 2) {
            viewHolder = new PileViewHolder(mInflater.inflate(
                    R.layout.item_fragment_pile, parent, false));
        } else {
            viewHolder = new FooterViewHolder(mInflater.inflate(
                    R.layout.listview_footer_container, parent, false));
        }
        return viewHolder;
    }

    /**
     * Holds the row's child views, found once per inflated row. The ids must match widgets of
     * these types in item_fragment_pile.
     */
    class PileViewHolder extends BaseViewHolder {

        public TextView name;
        public TextView price;
        public TextView type;
        public TextView status;
        public ImageView typeIcon;
        public ImageView statusIcon;

        public PileViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.tv_pile_name);
            price = (TextView) v.findViewById(R.id.tv_pile_price);
            type = (TextView) v.findViewById(R.id.tv_pile_type);
            status = (TextView) v.findViewById(R.id.tv_pile_status);
            typeIcon = (ImageView) v.findViewById(R.id.iv_pile_type);
            statusIcon = (ImageView) v.findViewById(R.id.iv_pile_status);
        }
    }
}
