/*
 * Binds a feed of Issue posts into a RecyclerView, with an optional last row that shows loading or
 * end-of-list status. Each post row nests two more lists: a three-column image grid whose taps
 * open GalaryDialog, and a short comment preview whose show-more row opens CommentAty. The footer
 * row exists only while footView holds a flag: updateFooter sets it, addItem and updateData remove
 * it, and getItemCount and getItemViewType both place it after the issues. Row buttons open a
 * report menu, ask the hosting MyBoardAty to show its review bar, or post a like to the server and
 * update the row on success.
 */
package com.symelin.gym.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.gym.R;
import com.symelin.gym.aty.CommentAty;
import com.symelin.gym.aty.MyBoardAty;
import com.symelin.gym.aty.ReportMessageAty;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Comment;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.domain.Issue;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.dialog.GalaryDialog;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.TimeUtil;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class MyBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list reference is kept, so addItem, updateData and updateComment change that
     * same list in place.
     */
    private List<Issue> issues;
    /**
     * Used for inflating, image loading and starting screens; the holders also cast it to
     * Activity, BaseActivity and MyBoardAty, so it has to be an instance of each for those clicks
     * to work.
     */
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds zero or one footer flag: empty means no footer row, one entry adds a footer row after
     * the last issue showing that flag's state.
     */
    private List<Integer> footView;

    public MyBoardAdapter(Context mContext, List<Issue> issues) {
        this.mContext = mContext;
        this.issues = issues;
        footView = new ArrayList<Integer>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item rows use item_board; every other view type gets the item_foot footer layout.
        return viewType == GymConstant.VIEW_TYPE_ITEM ? new MyBoardHolder(LayoutInflater.from(mContext).inflate(R.layout.item_board, parent, false)) :
                new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions past the last issue can only be the footer, which exists just while footView
        // has an entry.
        if (position < issues.size()) {
            MyBoardHolder myBoardHolder = (MyBoardHolder) holder;
            User user = issues.get(position).getUser();
            final Issue issue = issues.get(position);
            NetworkImageLoadPresenter.create(mContext).loadCircleImage(myBoardHolder.headView, user.getAvatar());
            myBoardHolder.content.setText(issue.getSubject());
            myBoardHolder.name.setText(user.getNickname());
            myBoardHolder.time.setText(TimeUtil.getTime(issue.getIssueTime()));
            // An already liked post shows the checked icon and its like button is disabled, so it
            // cannot be liked again from this row.
            myBoardHolder.favour.setImageResource(issue.getIsFavour() == 0 ? R.mipmap.favour_normal : R.mipmap.favour_checked);
            myBoardHolder.favour.setEnabled(issue.getIsFavour() == 0);
            myBoardHolder.favourCount.setText(String.format("%d赞", issue.getFavourNumber()));
            // A fresh grid manager and image adapter are built on every bind, because the holder
            // is reused for different posts.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
            myBoardHolder.pictureContent.setLayoutManager(gridLayoutManager);
            Log.i("GridLayoutManager", "GridLayoutManager:" +
                    issues.get(position).getImages().size());
            final GalaryAdapter adapter = new GalaryAdapter(issues.get(position).getImages(), GalaryAdapter.BOARD_VIEW_TYPE, mContext);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                    // Before the dialog opens, each thumbnail's on-screen rect is stored on the
                    // ImageInfo with the same index, so the dialog gets where every image sits on
                    // screen.
                    List<ImageView> imageViews = adapter.getImageViews();
                    for (int i = 0; i < imageViews.size(); i++) {
                        Rect rect = new Rect();
                        imageViews.get(i).getGlobalVisibleRect(rect);

                        issue.getImages().get(i).setRect(rect);
                    }

                    GalaryDialog galaryDialog = new GalaryDialog(mContext, issue.getImages());
                    // Opens at this callback's own position parameter, the tapped image index,
                    // which shadows the row position.
                    galaryDialog.showCurrentPositionWithAnimation(position);
                }
            });
            myBoardHolder.pictureContent.setAdapter(adapter);
            // An IndexOutOfBoundsException thrown while laying out the comment preview is logged
            // and dropped instead of escaping the layout pass.
            myBoardHolder.reviewContent.setLayoutManager(new LinearLayoutManager(mContext) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    }
                    catch (IndexOutOfBoundsException e) {
                        Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                    }
                }
            });
            // A new ReviewAdapter on each bind reads the issue's current comment list, so the
            // rebinding done by updateComment shows the replaced comments.
            myBoardHolder.reviewContent.setAdapter(new ReviewAdapter(mContext, issue.getComments(), new ReviewAdapter.OnShowMoreClickedListener() {
                @Override
                public void onClick() {
                    // This is the same object as issue, not a copy, so the rects set by gallery
                    // taps are also cleared on the bound issue before it goes into the intent.
                    Issue noRectIssue = issue;
                    for (ImageInfo info : noRectIssue.getImages()) {
                        info.setRect(null);
                    }
                    Intent intent = new Intent(mContext, CommentAty.class);
                    intent.putExtra("issue", noRectIssue);
                    mContext.startActivity(intent);
                }
            }));
        }
        else {
            FooterHolder footerHolder = (FooterHolder) holder;
            // Only the first flag is read; updateFooter keeps the list at one entry.
            int flag = footView.get(0);
            // FOOTER_LOAD shows the spinner with loading text; any other flag hides the spinner
            // and shows the end-of-list text.
            if (flag == GymConstant.FOOTER_LOAD) {
                footerHolder.mProgressBar.setVisibility(View.VISIBLE);
                footerHolder.tv_footer.setText("正在加载...");
            }
            else {
                footerHolder.mProgressBar.setVisibility(View.GONE);
                footerHolder.tv_footer.setText("没有更多内容了");
            }
        }
    }

    /**
     * Replaces the footer flag and redraws the whole list; when footView was empty this adds the
     * footer row, so the count grows by one.
     */
    public void updateFooter(int flag) {
        footView.clear();
        footView.add(flag);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of issues and removes the footer, so updateFooter has to be called again to
     * show it.
     */
    public void addItem(List<Issue> issues) {
        this.issues.addAll(issues);
        footView.clear();
        notifyDataSetChanged();

    }

    /**
     * The shared issue list is emptied first, then refilled through addItem, which also drops the
     * footer.
     */
    public void updateData(List<Issue> issues) {
        this.issues.clear();
        addItem(issues);
    }

    @Override
    public int getItemCount() {
        // Issues first, then at most one footer: 10 issues with a footer flag give 11 rows.
        return issues == null ? footView.size() : issues.size() + footView.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position from issues.size() onward is the footer; with 10 issues, 0 to 9 are posts
        // and 10 is the footer.
        return position > issues.size() - 1 ? GymConstant.VIEW_TYPE_FOOTER : GymConstant.VIEW_TYPE_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the comments of the issue at position and rebinds only that row.
     */
    public void updateComment(List<Comment> comments, int position) {
        issues.get(position).setComments(comments);
        notifyItemChanged(position);
    }


    /**
     * Holds one post row's views and the popup report menu; it is the click listener for the row
     * itself and for the more, like and review buttons.
     */
    public class MyBoardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView headView;
        public ImageView more;
        public TextView name;
        public TextView time;
        public TextView content;
        public ImageView review;
        public ImageView favour;
        public TextView favourCount;
        public RecyclerView pictureContent;
        public RecyclerView reviewContent;
        private PopupMenu popMenu;

        /**
         * initView must run before initListener, since the listeners go on the views and the menu
         * it creates.
         */
        public MyBoardHolder(View itemView) {
            super(itemView);
            initView(itemView);
            initListener();
            itemView.setOnClickListener(this);
        }

        private void initListener() {
            more.setOnClickListener(this);
            favour.setOnClickListener(this);
            review.setOnClickListener(this);
            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_report:
                            reportMessage();
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the row's layout position at click time, used to find the clicked
            // issue.
            switch (v.getId()) {
                case R.id.iv_more:
                    popMenu.show();
                    break;
                case R.id.iv_review:
                    final Issue issue = issues.get(getPosition());
                    ((MyBoardAty) mContext).showReviewBar(issue, getPosition());
                    break;
                case R.id.iv_favour:
                    requestFavour(issues.get(getPosition()));
                    break;

            }

            // Runs after the switch for every click handled here, including taps on the row
            // itself.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }

        }

        private void reportMessage() {
            User user = UserHolder.create().getUser();
            // Posts by the signed-in user cannot be reported: the ids are compared and a toast is
            // shown instead.
            if (user.getId() == issues.get(getPosition()).getUser().getId()) {
                Toast.makeText(mContext, "不能举报自己的说说哦~", Toast.LENGTH_SHORT).show();
            }
            else {
                Bundle bundle = new Bundle();
                // The report screen receives only the issue id, under the key issueId.
                bundle.putLong("issueId", issues.get(getPosition()).getId());
                ((BaseActivity) mContext).showActivity((BaseActivity) mContext, ReportMessageAty.class,
                        bundle);
            }
        }

        /**
         * Runs only after the server accepts the like of issue. The model is updated too, so a
         * later rebind shows the same state; the row is changed only while it still shows issue.
         */
        private void favour(Issue issue) {
            // Compared by reference, because a recycled holder may now show a different issue
            // object.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && issues.get(getAdapterPosition()) == issue) {
                favour.setImageResource(R.mipmap.favour_checked);
                // The label adds one itself because the model count is raised only below, e.g. 4
                // likes become 5.
                favourCount.setText(String.format("%d赞", issue.getFavourNumber() + 1));
                favour.setEnabled(false);
            }
            issue.setFavourNumber(issue.getFavourNumber() + 1);
            issue.setIsFavour(1);
        }

        /**
         * Finds the row's views and builds the popup menu anchored below the more button;
         * over-scroll is turned off on both nested lists.
         */
        private void initView(View viewGroup) {
            pictureContent = (RecyclerView) viewGroup.findViewById(R.id.content_picture);
            review = (ImageView) viewGroup.findViewById(R.id.iv_review);
            reviewContent = (RecyclerView) viewGroup.findViewById(R.id.review_content);
            headView = (ImageView) viewGroup.findViewById(R.id.iv_profit);
            name = (TextView) viewGroup.findViewById(R.id.tv_name);
            more = (ImageView) viewGroup.findViewById(R.id.iv_more);
            popMenu = new PopupMenu(mContext, more, Gravity.BOTTOM);
            popMenu.inflate(R.menu.myboard_menu);
            time = (TextView) viewGroup.findViewById(R.id.tv_time);
            content = (TextView) viewGroup.findViewById(R.id.tv_content);
            favour = (ImageView) viewGroup.findViewById(R.id.iv_favour);
            favourCount = (TextView) viewGroup.findViewById(R.id.tv_favour_count);
            pictureContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
            reviewContent.setOverScrollMode(View.OVER_SCROLL_NEVER);

        }

        /**
         * 请求点赞，成功后点赞数加1
         */
        private void requestFavour(final Issue issue) {
            // sign is computed over the map after userId, issueId and token are added, so it has
            // to stay the last parameter put.
            Map<String, String> param = HttpRequestServer.getMetaParams();
            param.put("userId", "" + UserHolder.create().getUser().getId());
            param.put("issueId", "" + issue.getId());
            param.put("token", SharedPreferencesUtils.getToken(mContext, ""));
            param.put("sign", HttpRequestServer.getSignedValues(param));
            HttpRequestServer.create(mContext).
                    doPostWithParam("favour", param, new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            // Network or stream errors show a generic like-failed toast and leave
                            // the row as it was.
                            UIUtils.showToast(((Activity) mContext), "点赞失败");
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // The body is read once as a string and parsed; a JSON or read
                                // failure is only printed, leaving the row unchanged.
                                ResponseResult result = new ResponseResult(responseBody.string(), mContext);
                                if (result.isSuccess()) {
                                    favour(issue);
                                }
                                else {
                                    // When the server refuses the like, its decoded data message
                                    // is shown as a toast.
                                    UIUtils.showToast(((Activity) mContext),
                                            result.getDecodeValue("data",
                                                    result.getData()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Footer row with a spinner and a status text; its onClick does nothing and is not registered
     * on any view.
     */
    public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_footer;
        public ProgressBar mProgressBar;

        public FooterHolder(View itemView) {
            super(itemView);
            tv_footer = (TextView) itemView.findViewById(R.id.tv_footer);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
