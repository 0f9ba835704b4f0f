/*
 * Shows a drop-down popup with up to three side-by-side lists that let the user drill through a
 * tree of FilterEntity items, one level per column. Helpers are cached per group key, and getting
 * one dismisses the popups of every other cached helper, so only the requested group stays open.
 * The caller chains setColumn, setCallBack and setData, then calls toggle with an anchor view.
 * Clicking a row with children fills the next column. Clicking a row without children, or any row
 * in the right column, hands the chosen path to the callback.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.module.charge.entity.FilterEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageFilterHelper {
    /**
     * Cache of helpers keyed by group key; it is shared by all callers and emptied only through
     * the destory methods.
     */
    private static Map<String, LinkageFilterHelper> instances = new HashMap<String, LinkageFilterHelper>();

    private PopupWindow mPopwindow;
    private OnLinkageSelected mCallback;
    private Context mContext;
    /**
     * Path of picked entities, one per column from left to right. The callback receives this same
     * list object, not a copy, so later clicks and toggle change what the caller holds.
     */
    private List<FilterEntity> mSelected = new ArrayList<FilterEntity>();
    private View mPopView;
    private RecyclerView mRecyclerLeft;
    private RecyclerView mRecyclerMiddle;
    private RecyclerView mRecyclerRight;
    private LinkageAdapter mAdapterLeft;
    private LinkageAdapter mAdapterMiddle;
    private LinkageAdapter mAdapterRight;

    private LinkageFilterHelper(final Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Builds the popup once: three vertical lists from the same layout, each with its own adapter
     * tagged by column, so setColumn only needs to change visibility.
     */
    private void init() {
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, null);
        mRecyclerLeft = (RecyclerView) mPopView.findViewById(R.id.recycleView_filter_left);
        mRecyclerMiddle = (RecyclerView) mPopView.findViewById(R.id.recycleView_filter_center);
        mRecyclerRight = (RecyclerView) mPopView.findViewById(R.id.recycleView_filter_right);
        mRecyclerLeft.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerMiddle.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerRight.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapterLeft = new LinkageAdapter(mContext, LinkageAdapter.INDEX_LEFT);
        mAdapterMiddle = new LinkageAdapter(mContext, LinkageAdapter.INDEX_MIDDLE);
        mAdapterRight = new LinkageAdapter(mContext, LinkageAdapter.INDEX_RIGHT);
        mRecyclerLeft.setAdapter(mAdapterLeft);
        mRecyclerMiddle.setAdapter(mAdapterMiddle);
        mRecyclerRight.setAdapter(mAdapterRight);
        // Full width and a fixed height in pixels, as the PopupWindow constructor takes them.
        mPopwindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, 750);
        mPopwindow.setAnimationStyle(R.style.PopupPushUp);
    }

    /**
     * Locks on the class, so creating a helper and dismissing the others happen as one step for
     * concurrent callers.
     */
    public static LinkageFilterHelper getInstance(final Context context, final String groupKey) {
        synchronized (LinkageFilterHelper.class) {
            // The context is used only when a key is first seen; later calls with another context
            // get the helper built earlier.
            if (null == instances.get(groupKey)) {
                instances.put(groupKey, new LinkageFilterHelper(context));
            }
            // 关闭其他正在展开的Helper
            for (Map.Entry<String, LinkageFilterHelper> entry : instances.entrySet()) {
                // Every helper except the requested one is dismissed, which leaves at most one of
                // these popups open.
                if (!entry.getKey().equals(groupKey)) {
                    entry.getValue().dismiss();
                }
            }
            return instances.get(groupKey);
        }
    }

    public void dismiss() {
        mPopwindow.dismiss();
    }

    public interface OnLinkageSelected {
        void onSelect(List<FilterEntity> list);
    }

    /**
     * Number of visible columns. The count is set by each constant's constructor, and the 1 is
     * only its starting value.
     */
    public enum FilterColumn {
        ONE(1), TWO(2), THREE(3);
        private int count = 1;

        FilterColumn(int count) {
            this.count = count;
        }

        /**
         * Returns this constant's own count; the argument is not read.
         */
        public int getCount(FilterColumn col) {
            return count;
        }
    }

    /**
     * Hides or shows the middle and right lists. The left list is visible for every choice.
     * Returns this for chaining.
     */
    public LinkageFilterHelper setColumn(FilterColumn col) {
        switch (col) {
            case ONE:
                mRecyclerLeft.setVisibility(View.VISIBLE);
                mRecyclerMiddle.setVisibility(View.GONE);
                mRecyclerRight.setVisibility(View.GONE);
                break;
            case TWO:
                mRecyclerLeft.setVisibility(View.VISIBLE);
                mRecyclerMiddle.setVisibility(View.VISIBLE);
                mRecyclerRight.setVisibility(View.GONE);
                break;
            case THREE:
                mRecyclerLeft.setVisibility(View.VISIBLE);
                mRecyclerMiddle.setVisibility(View.VISIBLE);
                mRecyclerRight.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return this;
    }

    public LinkageFilterHelper setCallBack(OnLinkageSelected callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * Only the left column gets data here; the middle and right columns are filled by clicks in
     * the column before them.
     */
    public LinkageFilterHelper setData(List<FilterEntity> list) {
        mAdapterLeft.setList(list);
        return this;
    }

    /**
     * Clears the picked path on both opening and closing. The adapters keep their highlighted
     * rows, so a reopened popup can show a highlight with an empty path.
     */
    public void toggle(View v) {
        this.mSelected.clear();
        if (mPopwindow.isShowing()) {
            mPopwindow.dismiss();
        } else {
            mPopwindow.showAsDropDown(v);
        }
    }

    /**
     * 销毁
     */
    public void destory() {
        // Drops every cached helper; the next getInstance builds a new one for any key.
        instances.clear();
    }

    public void destory(String groupKey) {
        // An empty or null key clears the whole cache, the same as destory().
        if (TextUtils.isEmpty(groupKey)) {
            instances.clear();
        } else {
            instances.remove(groupKey);
        }
    }

    /**
     * Adapter for one column; its mIndex decides which click behaviour each row gets and which
     * background it uses.
     */
    class LinkageAdapter extends BasePresenter<FilterEntity> {

        public static final String INDEX_LEFT = "left";
        public static final String INDEX_MIDDLE = "middle";
        public static final String INDEX_RIGHT = "right";

        private String mIndex = INDEX_LEFT;
        /**
         * Background drawable for every row in this column: the even one for the middle column,
         * the odd one otherwise.
         */
        private int item_bg = R.drawable.linkage_item_bg_odd;

        /**
         * Position of the highlighted row; -1 matches no position, so it means nothing is
         * highlighted.
         */
        private int selected = -1;

        public LinkageAdapter(Context context, String mIndex) {
            super(context);
            this.hasFootView = false;
            this.mIndex = mIndex;
            // Compares against the constant by reference, which holds here because the helper
            // passes the constants themselves.
            if (mIndex == INDEX_MIDDLE) {
                item_bg = R.drawable.linkage_item_bg_even;
            } else {
                item_bg = R.drawable.linkage_item_bg_odd;
            }
        }

        /**
         * Stores the highlight and rebinds the whole list, so the old row loses its highlight and
         * the new one gains it.
         */
        private void setSelectItem(int position) {
            this.selected = position;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            if (holder instanceof LinkageViewHolder) {
                final FilterEntity fe = mList.get(position);
                final LinkageViewHolder hd = (LinkageViewHolder) holder;
                hd.tvTitle.setText(fe.getName());
                hd.itemView.setBackgroundResource(item_bg);
                // The highlighted row is marked selected and gets the orange text colour; every
                // other row is reset, because rows are recycled.
                if (position == selected) {
                    hd.itemView.setSelected(true);
                    hd.tvTitle.setTextColor(mContext.getResources().getColor(R.color.btn_orange));
                } else {
                    hd.itemView.setSelected(false);
                    hd.tvTitle.setTextColor(mContext.getResources().getColor(R.color.title_text_gray));
                }
                // The arrow shows only for entities that report children, which is the case that
                // opens the next column.
                if (fe.isHasChild()) {
                    hd.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    hd.ivArrow.setVisibility(View.GONE);
                }
                // A new listener is set on each bind. It captures this row's position and entity,
                // so it acts on the row that is shown now.
                switch (mIndex) {
                    case INDEX_LEFT:
                        hd.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clicking the already-highlighted row does nothing, so a path
                                // below it is not reset.
                                if (selected == position) {
                                    //已选中
                                    return;
                                } else {
                                    // A new first pick starts a new path.
                                    mSelected.clear();
                                    mSelected.add(fe);
                                    setSelectItem(position);
                                    // Both columns to the right are emptied and unhighlighted
                                    // before anything is loaded, so no stale deeper choice stays
                                    // visible.
                                    mAdapterMiddle.deleteAll();
                                    mAdapterMiddle.setSelectItem(-1);
                                    mAdapterRight.deleteAll();
                                    mAdapterRight.setSelectItem(-1);
                                    if (fe.isHasChild()) {
                                        // 包含下一级，则显示下一级列表
                                        mAdapterMiddle.setList(new ArrayList<FilterEntity>(fe.getList()));
                                        mAdapterMiddle.notifyDataSetChanged();
                                    } else {
                                        // 没有下一级，则回调
                                        mCallback.onSelect(mSelected);
                                    }
                                }
                            }
                        });
                        break;
                    case INDEX_MIDDLE:
                        hd.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same guard as the left column: the current pick in this column
                                // is kept as is.
                                if (selected == position) {
                                    //已选中
                                    return;
                                } else {
                                    // An earlier pick in this column is replaced.
                                    mSelected.removeAll(mList);
                                    // Example: the path is [A, B] with B taken from this column.
                                    // Clicking row C here removes B, because B is in mList, and
                                    // appends C, giving [A, C]. A stays because it is not in this
                                    // column's list.
                                    mSelected.add(fe);
                                    setSelectItem(position);
                                    // Only the right column is reset; the left pick and its
                                    // highlight stay.
                                    mAdapterRight.deleteAll();
                                    mAdapterRight.setSelectItem(-1);
                                    if (fe.isHasChild()) {
                                        // 包含下一级，则显示下一级列表
                                        List<FilterEntity> list = new ArrayList<FilterEntity>();
                                        list.addAll(fe.getList());
                                        mAdapterRight.setList(list);
                                        mAdapterRight.notifyDataSetChanged();
                                    } else {
                                        // 没有下一级，则回调
                                        mCallback.onSelect(mSelected);
                                    }
                                }
                            }
                        });
                        break;
                    case INDEX_RIGHT:
                        hd.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // There is no guard on an already-chosen row here. Every click
                                // replaces this column's pick and fires the callback again.
                                mSelected.removeAll(mList);
                                mSelected.add(fe);
                                // The right column is the last level, so each click reports the
                                // path whether or not the row has children.
                                mCallback.onSelect(mSelected);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All three columns inflate the same row layout; they differ only by background and
            // click handling.
            return new LinkageViewHolder(mInflater.inflate(R.layout.item_filter_left, parent,
                                                           false));
        }

        class LinkageViewHolder extends BaseViewHolder {
            TextView tvTitle;
            ImageView ivArrow;

            public LinkageViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_filter_item);
                ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow_haschild);
            }
        }

        /**
         * Empties the list in place without notifying; callers follow it with setSelectItem or
         * setList plus notifyDataSetChanged, which rebinds the view.
         */
        public void deleteAll() {
            if (mList != null) {
                mList.clear();
            }
        }
    }

}
