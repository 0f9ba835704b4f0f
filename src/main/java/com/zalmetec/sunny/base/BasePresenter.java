/*
 * Adapts a list of T to a RecyclerView, with an optional footer slot after the last data row. The
 * framework overload of onBindViewHolder sends footer holders to initFootView; for data rows it
 * attaches the click listener, then hands over to the BaseViewHolder overload that subclasses fill
 * in. The list is shared by reference, so callers change it and then notify the adapter
 * themselves. setCurrentDataState only records a state, which the footer shows at its next bind.
 */
package com.zalmetec.sunny.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.widget.SwipeRefreshRecyclerView;

import java.util.List;

/**
 * Base adapter for the lists: data rows (view type 2) come from mList, and with hasFootView one
 * footer row follows them, painted by initFootView from the state SwipeRefreshRecyclerView sets.
 */
public abstract class BasePresenter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Binding tells footer and data rows apart by holder class, not by these numbers.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;
    /**
     * True by default, so getItemCount reserves one extra slot; a list of 10 items reports 11
     * rows, and position 10 is the footer.
     */
    protected boolean hasFootView = true;
    protected DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.list_img_default)
            .showImageOnFail(R.drawable.list_img_default)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Read only when the footer is bound, so a new state shows only after the adapter is notified
     * and the footer rebinds.
     */
    private int currentDataState = SwipeRefreshRecyclerView.STATE_IDLE;
    private OnItemClickListener onItemClickListener;

    public BasePresenter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list itself, not a copy: SwipeRefreshRecyclerView changes it in place.
     */
    public void setList(List<T> list) {
        mList = list;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * The caller notifies the view.
     */
    public void removeAtIndex(int position) {
        mList.remove(position);
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size() + (hasFootView ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is exactly the slot getItemCount adds for the footer;
        // with hasFootView false no position reaches it, so every row is a data row.
        return position == mList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void setCurrentDataState(int state) {
        currentDataState = state;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder) {
            initFootView((FooterViewHolder) holder);
            return;
        }
        if (onItemClickListener != null) {
            // The listener captures the position at bind time; after removeAtIndex the rows must
            // be rebound through a notify call, or clicks report the old position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
        // The cast means every data holder must extend BaseViewHolder.
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Binds a data row; subclasses that do not override onBindViewHolder themselves override this.
     */
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    /**
     * Load-more shows the spinner and "正在加载...", load-complete shows "没有更多了", any other
     * state leaves the row blank.
     */
    protected void initFootView(FooterViewHolder holder) {
        // Both visibilities are set in every branch, because a recycled holder keeps whatever an
        // earlier bind left.
        switch (currentDataState) {
            case SwipeRefreshRecyclerView.STATE_LOADMORE:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText("正在加载...");
                break;
            case SwipeRefreshRecyclerView.STATE_LOADCOMPLETE:
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText("没有更多了");
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the views of listview_footer_container.
     */
    public static class FooterViewHolder extends BaseViewHolder {
        public ProgressBar progressBar;
        public TextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The footer layout must contain pb_footer and tv_footer, since initFootView uses both
            // fields directly.
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            textView = (TextView) itemView.findViewById(R.id.tv_footer);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
