/*
 * Displays station comments in a RecyclerView list. Each row shows the nickname, a
 * friendly-formatted date, the text, a star rating and an avatar, with a footer row set up by the
 * inherited initFootView. onCreateViewHolder passes to createHolder, which picks the layout by
 * view type. onBindViewHolder passes to bindComment, which fills whichever holder it receives from
 * the inherited mList.
 */
package com.zalmetec.sunny.module.charge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BasePresenter;
import com.zalmetec.sunny.base.BaseViewHolder;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.charge.entity.CommentList;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentAdapter extends BasePresenter<CommentList> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which always returns a
        // BaseViewHolder.
        bindComment((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Rows are told apart by holder class, not by view type. Comment holders read mList at
     * position and set the rating to starCount halved, so a starCount of 7 becomes 3.5 stars.
     */
    public void bindComment(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof CommentViewHolder) {
            CommentList commentList = mList.get(position);

            ((CommentViewHolder) viewHolder).nickName.setText(commentList.nickName);
            ((CommentViewHolder) viewHolder).date.setText(ToastDateUtils.formatTimeFriendly(commentList.updateDate));
            ((CommentViewHolder) viewHolder).message.setText(commentList.msg);
            ((CommentViewHolder) viewHolder).ratingBar.setRating(commentList.starCount / 2.0F);
            // headImage is a path appended to IMAGE_BASE_URL. A user without one gets an address
            // that fails to load, so the row shows the default image.
            ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL + commentList.headImage,((CommentViewHolder) viewHolder).headImage,mOptions);

        } else if (viewHolder instanceof FooterViewHolder) {
            initFootView((FooterViewHolder) viewHolder);
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // View type 2 inflates the comment row; every other type, including any unknown one, gets
        // the footer layout.
        if (viewType == 2) {
            viewHolder = new CommentAdapter.CommentViewHolder(mInflater.inflate(
                    R.layout.fragment_comment_list, parent, false));
        } else {
            viewHolder = new FooterViewHolder(mInflater.inflate(
                    R.layout.listview_footer_container, parent, false));
        }
        return viewHolder;
    }

    /**
     * Looks up the row's child views once at creation, so each bind only sets values. The ids must
     * exist in the inflated layout with these widget types.
     */
    class CommentViewHolder extends BaseViewHolder {
        public TextView nickName;
        public TextView date;
        public TextView message;
        public CircleImageView headImage;
        public RatingBar ratingBar;

        public CommentViewHolder(View v) {
            super(v);
            nickName = (TextView) v.findViewById(R.id.list_co_nick);
            date = (TextView) v.findViewById(R.id.list_co_data);
            message = (TextView) v.findViewById(R.id.list_co_msg);
            headImage = (CircleImageView) v.findViewById(R.id.list_co_head);
            ratingBar = (RatingBar)v.findViewById(R.id.rb_starC);
        }
    }
}
