/*
 * Binds AccountFlow records as balance entries in a RecyclerView with a footer row, reusing the
 * item_account_flow layout. RecyclerView's create and bind callbacks forward to createHolder and
 * bindHolder, which use the list, inflater and footer setup inherited from BasePresenter. It reads
 * money instead of costMoney and labels the total as the current amount.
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
 * 余额流水
 */
public class BalanceFlowAdapter extends BasePresenter<AccountFlow> {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BalanceFlowAdapter(Context context) {
        super(context);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // Dispatch is by holder class; position indexes mList directly, so item rows must sit
        // below the list size.
        if (holder instanceof BalanceFlowViewHolder){
            AccountFlow item = mList.get(position);
            BalanceFlowViewHolder viewHolder = (BalanceFlowViewHolder)holder;
            viewHolder.title.setText(item.name);
            viewHolder.date.setText(ToastDateUtils.formatTimeFriendly(item.createDate));
            // Values are divided by 100.0 and formatted with %s, so beforMoney 500 shows
            // 当前总金额:5.0元 and 12345 shows 123.45.
            viewHolder.price.setText(String.format("当前总金额:%s元",item.beforMoney/100.0d));
            // money always gets a plus sign, so 250 shows + 2.5元 and a negative value would show
            // as + -2.5元.
            viewHolder.budget.setText(String.format("+ %s元",item.money/100.0d));

        }else if(holder instanceof FooterViewHolder){
            initFootView((FooterViewHolder)holder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType 2 builds an item row; any other value builds the footer.
        if (viewType == 2){
            View view = mInflater.inflate(R.layout.item_account_flow,parent,false);
            holder = new BalanceFlowViewHolder(view);
        }else {
            View view = mInflater.inflate(R.layout.listview_footer_container,parent,false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }


    class BalanceFlowViewHolder extends BaseViewHolder{
        public TextView title;
        public TextView date;
        public TextView price;
        public TextView budget;
        public BalanceFlowViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_pay_title);
            date = (TextView)itemView.findViewById(R.id.tv_pay_data);
            price = (TextView)itemView.findViewById(R.id.tv_pay_price);
            budget = (TextView)itemView.findViewById(R.id.tv_pay_budget);
        }
    }
}
