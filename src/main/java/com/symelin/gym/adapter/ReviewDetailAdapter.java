/*
 * Shows an issue's full comment list in pages, using BasePagingAdapter's datas list with a footer
 * row for any other view type. Comment rows are filled here and each bind then goes through the
 * base bind, while counting and view types come from the base. A newly posted comment can be
 * appended at the end with updateComment.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Comment;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.TimeUtil;

/**
 * 评论列表
 */
public class ReviewDetailAdapter extends BasePagingAdapter<Comment> {

    private Context context;
    private OnItemClickListener onItemClickListener;

    public ReviewDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("item", "onCreateViewHolder_viewType:" + viewType + " datasize:" + datas.size());
        // Item types get item_review; every other type gets the item_foot footer layout.
        return viewType == GymConstant.VIEW_TYPE_ITEM ? new SimpleDateHolder(LayoutInflater.from
                (context).inflate(R.layout.item_review, parent, false)) :
                new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.i("item", "onBindViewHolderposition:" + position + " size:" + datas.size());
        // Only indexes inside datas are comment rows; the base bind runs for every position.
        if (position < datas.size()) {
            SimpleDateHolder simpleDateHolder = (SimpleDateHolder) holder;
            simpleDateHolder.name.setText(datas.get(position).getUser().getNickname());
            simpleDateHolder.content.setText(datas.get(position).getContent());
            NetworkImageLoadPresenter.create(context).loadCircleImage(simpleDateHolder
                    .avatar, datas.get(position).getUser()
                    .getAvatar());
            simpleDateHolder.time.setText(TimeUtil.getTime
                    (datas.get(position).getCommentTime()));
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Appends a new comment only when the caller says the last page is loaded, so it lands after
     * every loaded comment; otherwise datas stays unchanged.
     */
    public void updateComment(Comment comment, boolean isLastPage) {
        if (isLastPage) {
            // The insert position is the old size: with 10 comments loaded it goes in at index 10
            // and only that row is announced.
            int oldPosition = datas.size();
            datas.add(comment);
            notifyItemInserted(oldPosition);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds one comment row's avatar, name, text and time; onClick forwards the adapter position
     * to the stored listener when one is set.
     */
    public class SimpleDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView name;
        private TextView content;
        private TextView time;

        public SimpleDateHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_profit);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

}
