/*
 * Binds AccountFlow records into a RecyclerView list with a footer row, each record showing its
 * name, a friendly-formatted creation time, the total amount and the cost amount. RecyclerView's
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder. The list
 * (mList), the inflater and the footer setup come from BasePresenter. createHolder picks the row
 * kind from viewType, and bindHolder picks the binding from the holder's class, so the two must
 * agree.
 */
package com.zalmetec.sunny.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.module.mine.entity.AccountFlow;
import com.zalmetec.sunny.util.ToastDateUtils;

/**
 * 账户流水
 */
public class AccountFlowAdapter extends BasePresenter<AccountFlow> {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns BaseViewHolder subclasses.
        bindHolder((BaseViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public AccountFlowAdapter(Context context) {
        super(context);
    }

    /**
     * The adapter position is used directly as the index into mList, so item rows must sit at
     * positions below the list size; a footer holder never reads the list.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof AccountFlowViewHolder){
            AccountFlow item = mList.get(position);
            AccountFlowViewHolder viewHolder = (AccountFlowViewHolder)holder;
            viewHolder.title.setText(item.name);
            viewHolder.date.setText(ToastDateUtils.formatTimeFriendly(item.createDate));
            // Amounts are divided by 100.0 to show yuan: beforMoney 12345 shows as
            // 金额总金额:123.45元.
            viewHolder.price.setText(String.format("金额总金额:%s元",item.beforMoney/100.0d));
            // costMoney gets a minus prefix, so 250 shows as - 2.5元.
            viewHolder.budget.setText(String.format("- %s元",item.costMoney/100.0d));

        }else if(holder instanceof FooterViewHolder){
            initFootView((FooterViewHolder)holder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only viewType 2 gets an item row; every other value gets the footer layout.
        if (viewType == 2){
            View view = mInflater.inflate(R.layout.item_account_flow,parent,false);
            holder = new AccountFlowViewHolder(view);
        }else {
            View view = mInflater.inflate(R.layout.listview_footer_container,parent,false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }


    class AccountFlowViewHolder extends BaseViewHolder{
        public TextView title;
        public TextView date;
        public TextView price;
        public TextView budget;
        public AccountFlowViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_pay_title);
            date = (TextView)itemView.findViewById(R.id.tv_pay_data);
            price = (TextView)itemView.findViewById(R.id.tv_pay_price);
            budget = (TextView)itemView.findViewById(R.id.tv_pay_budget);
        }
    }
}
