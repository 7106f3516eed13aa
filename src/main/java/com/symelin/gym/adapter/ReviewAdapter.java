/*
 * Shows a short preview of an issue's comments: at most the first two, followed by a show-more row
 * when there are more. The cut list is made once in the constructor, and getItemCount,
 * getItemViewType and onBindViewHolder all read that cut. Tapping a comment reports its adapter
 * position through OnItemClickListener; tapping the show-more row calls the
 * OnShowMoreClickedListener passed in.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.Comment;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.TimeUtil;

import java.util.List;

/**
 * 评论列表
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_FOOTER = 0x1;
    private static final int VIEW_TYPE_REVIEWITEM = 0x3;
    /**
     * Most comments shown before the show-more row; checkIsFooter hard-codes the same value of 2.
     */
    private static final int LIMIT_SHOW_REVIEW = 2;
    private Context context;
    private List<Comment> comments;
    private OnItemClickListener onItemClickListener;
    /**
     * Either a subList view over the first LIMIT_SHOW_REVIEW comments or the comments list itself
     * when it is short enough.
     */
    private List<Comment> subComment;
    private OnShowMoreClickedListener listener;

    public ReviewAdapter(Context context, List<Comment> comments, OnShowMoreClickedListener
            listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
        preSubComment();
    }

    /**
     * 对comment预处理
     */
    private void preSubComment() {
        // With 5 comments the view covers indexes 0 and 1; with 2 or fewer it is the whole list.
        if (comments.size() > LIMIT_SHOW_REVIEW) {
            subComment = comments.subList(0, LIMIT_SHOW_REVIEW);
        }
        else {
            subComment = comments;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_REVIEWITEM gets a comment row; every other type gets the show-more footer
        // layout.
        return viewType == VIEW_TYPE_REVIEWITEM ? new SimpleDateHolder(LayoutInflater.from
                (context).inflate
                (R.layout.item_review, parent, false)) : new ReviewFooter(LayoutInflater.from(context).inflate(R.layout.item_review_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row needs no data, so only comment rows are filled.
        if (!checkIsFooter(position)) {
            SimpleDateHolder simpleDateHolder = (SimpleDateHolder) holder;
            simpleDateHolder.name.setText(subComment.get(position).getUser().getNickname());
            simpleDateHolder.content.setText(subComment.get(position).getContent());
            NetworkImageLoadPresenter.create(context).loadCircleImage(simpleDateHolder
                            .avatar, subComment.get(position).getUser()
                    .getAvatar());
            simpleDateHolder.time.setText(TimeUtil.getTime
                    (subComment.get(position).getCommentTime()));
        }

    }

    @Override
    public int getItemCount() {
        // One extra row only when comments were cut: 5 comments give 3 rows, 2 comments give 2
        // rows and 0 give none.
        return comments.size() > LIMIT_SHOW_REVIEW ? subComment.size() + 1 : subComment.size();
    }

    @Override
    public int getItemViewType(int position) {
        return checkIsFooter(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_REVIEWITEM;
    }

    /**
     * 判断当前条目是否为Footer
     */
    private boolean checkIsFooter(int position) {
        // Position 2, right after the two previewed comments, is the only footer; it exists only
        // when the count includes the show-more row.
        return position > 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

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
            // The whole comment row is clickable and forwards its adapter position when a listener
            // is set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }


    private class ReviewFooter extends RecyclerView.ViewHolder {

        public ReviewFooter(View itemView) {
            super(itemView);
            // The whole footer row acts as the show-more button; with no listener a tap does
            // nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }
    }

    /**
     * Called from the show-more row; MyBoardAdapter uses it to open the full comment screen.
     */
    public interface OnShowMoreClickedListener {
        public void onClick();
    }
}
