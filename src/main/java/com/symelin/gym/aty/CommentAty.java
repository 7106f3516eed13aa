/*
 * Shows one post (an Issue passed in the intent under "issue") with its author, text, time, like
 * state, image grid and a paged list of comments. Comments come from a PagingEngine: the first
 * page loads in initView, and further pages load each time the enclosing scroll view reports
 * reaching the bottom. From this screen the user can like the post once, open the report screen
 * through the popup menu, or slide up a comment bar to publish a comment, which is then added to
 * the list through the adapter. The loading dialog is opened before first load and before
 * publishing, and closed by the paging listener or the publish callbacks.
 */
package com.symelin.gym.aty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.adapter.GalaryAdapter;
import com.symelin.gym.adapter.OnItemClickListener;
import com.symelin.gym.adapter.ReviewDetailAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Comment;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.domain.Issue;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.MyScrollView;
import com.symelin.gym.ui.dialog.GalaryDialog;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.TimeUtil;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 评论详情
 */
public class CommentAty extends BaseActivity implements View.OnClickListener {

    private RecyclerView            pictureContent;     //图片栏目
    private MyScrollView            scrollView;         //ScrollView
    private ImageView               review;             //回复
    private RecyclerView            reviewContent;      //回复详情
    private ImageView               headView;           //头像
    private TextView                name;               //姓名
    private ImageView               more;               //更多按钮
    private TextView                time;               //时间
    private TextView                content;            //内容
    private ImageView               favour;             //喜欢
    private TextView                favourCount;        //喜欢数量
    private PopupMenu               popMenu;            //更多弹出框
    private ReviewDetailAdapter     reviewDetailAdapter;

    private View                    reviewBar;          //评论框
    private EditText                etComment;          //填写评论
    private TextView                tvPublish;          //发表
    private View                    reviewBac;          //评论空白部分

    /**
     * Read from the intent in initView; every label, request path and request parameter on this
     * screen is taken from it.
     */
    private Issue                   issue;              //动态
    /**
     * Fetches pages from "issue/<id>/comment" into reviewDetailAdapter and tells publishComment
     * whether the last page is already loaded.
     */
    private PagingEngine<Comment>   pagingEngine;       //评论分页请求

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_comment);
    }

    @Override
    protected void initView() {
        initActionBar("评论详情", getResources().getDrawable(R.drawable.actionbar_default_bac));
        setStatusBarColor(Color.WHITE);
        // The fields below dereference issue right away, so the intent must carry this extra.
        issue = (Issue) getIntent().getSerializableExtra("issue");
        pictureContent = (RecyclerView) findViewById(R.id.content_picture);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        review = (ImageView) findViewById(R.id.iv_review);
        reviewContent = (RecyclerView) findViewById(R.id.review_content);
        headView = (ImageView) findViewById(R.id.iv_profit);
        name = (TextView) findViewById(R.id.tv_name);
        more = (ImageView) findViewById(R.id.iv_more);
        // Anchored under the more icon with items from myboard_menu; any item click opens the
        // report screen.
        popMenu = new PopupMenu(this, more, Gravity.BOTTOM);
        popMenu.inflate(R.menu.myboard_menu);
        time = (TextView) findViewById(R.id.tv_time);
        content = (TextView) findViewById(R.id.tv_content);
        favour = (ImageView) findViewById(R.id.iv_favour);
        favourCount = (TextView) findViewById(R.id.tv_favour_count);
        pictureContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        reviewContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        reviewBar = findViewById(R.id.review_bar);
        etComment = (EditText) reviewBar.findViewById(R.id.et_comment);
        tvPublish = (TextView) reviewBar.findViewById(R.id.review);
        reviewBac = reviewBar.findViewById(R.id.bar_bac);

        User user = issue.getUser();
        NetworkImageLoadPresenter.create(this).loadCircleImage(headView,user.getAvatar());
        content.setText(issue.getSubject());
        name.setText(user.getNickname());
        time.setText(TimeUtil.getTime(issue.getIssueTime()));
        // isFavour 0 means not yet liked: normal icon and clickable; any other value shows the
        // checked icon and disables the button so the post cannot be liked twice.
        favour.setImageResource(issue.getIsFavour() == 0 ? R.mipmap.favour_normal : R.mipmap.favour_checked);
        favour.setEnabled(issue.getIsFavour() == 0);
        // E.g. a favour number of 12 reads "12赞".
        favourCount.setText(String.format("%d赞", issue.getFavourNumber()));

        // Images are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        pictureContent.setLayoutManager(gridLayoutManager);
        final GalaryAdapter galaryAdapter = new GalaryAdapter(issue.getImages(), GalaryAdapter.BOARD_VIEW_TYPE, this);
        // Before the gallery opens, each thumbnail's on-screen rectangle is stored on the
        // ImageInfo at the same index, so the dialog can animate from where the tapped image sits;
        // index i of both lists must refer to the same image.
        galaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                List<ImageView> imageViews = galaryAdapter.getImageViews();
                for (int i = 0; i < imageViews.size(); i++) {
                    Rect rect = new Rect();
                    imageViews.get(i).getGlobalVisibleRect(rect);
                    ((ImageInfo) issue.getImages().get(i)).setRect(rect);
                }
                GalaryDialog galaryDialog = new GalaryDialog(CommentAty.this, issue.getImages());
                galaryDialog.showCurrentPositionWithAnimation(position);
            }
        });
        pictureContent.setAdapter(galaryAdapter);
        // The list never scrolls on its own; scrolling is left to the enclosing MyScrollView,
        // whose bottom callback drives load-more. An IndexOutOfBoundsException during layout is
        // logged instead of crashing the screen.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                }
            }
        };
        reviewContent.setLayoutManager(linearLayoutManager);
        // An empty map; no extra request parameters are added here.
        Map<String, String> params = new HashMap<String, String>();
        reviewDetailAdapter = new ReviewDetailAdapter(this);
        pagingEngine = new PagingEngine<Comment>(this, reviewDetailAdapter,
                String.format("issue/%s/comment", issue.getId()), params, Comment[].class);
        reviewContent.setAdapter(reviewDetailAdapter);
        requestComment();
    }

    /**
     * 请求获取评论
     */
    private void requestComment() {
        //获取评论
        mDialog.show();
        // The dialog shown above is closed by the paging listener in onSuccess or onError.
        pagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }

    @Override
    protected void initListener() {
        more.setOnClickListener(this);
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                reportMessage();
                // Returning false reports the click as unhandled after the report screen is
                // opened.
                return false;
            }
        });
        favour.setOnClickListener(this);
        review.setOnClickListener(this);
        scrollView.setOnScrollToBottom(new MyScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Every bottom callback asks for the next page, whatever isBottom holds.
                pagingEngine.doRequest(PagingEngine.LOAD_TYPE_LOADMORE);
            }
        });
        pagingEngine.setPagingRequestListener(new PagingEngine.PagingRequestListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                mDialog.cancel();
            }

            @Override
            public void noValue() {

            }

            @Override
            public void onError(String s) {
                mDialog.cancel();
            }
        });
        reviewBac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReviewBar();
            }
        });
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and whitespace-only text are both rejected before anything is sent.
                if (TextUtils.isEmpty(etComment.getText().toString()) || etComment.getText().toString().trim().equals("")) {
                    showToast("内容不能为空哦");
                } else {
                    publishComment();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Guards all three actions, since each one reads issue.
        if (null == issue) {
            showToast("数据未加载成功");
        } else {
            switch (v.getId()) {
                case R.id.iv_more: //更多
                    popMenu.show();
                    break;
                case R.id.iv_review: //回复
                    showReviewBar(issue);
                    break;
                case R.id.iv_favour: //喜欢
                    requestFavour(issue);
                    break;
            }
        }
    }

    /**
     * 举报消息
     */
    private void reportMessage() {
        Bundle bundle = new Bundle();
        bundle.putLong("issueId", issue.getId());
        showActivity(this, ReportMessageAty.class, bundle);
    }

    /**
     * 喜欢布局更新
     */
    private void favour() {
        // Updates only the display from the stored count plus one, e.g. 12 becomes "13赞"; the
        // Issue object keeps its old count and like flag.
        favour.setImageResource(R.mipmap.favour_checked);
        favourCount.setText(String.format("%d赞", (issue.getFavourNumber() + 1)));
        favour.setEnabled(false);
    }

    /**
     * 请求喜欢
     * @param issue 动态
     */
    private void requestFavour(Issue issue) {
        Map<String, String> param = HttpRequestServer.getMetaParams();
        param.put("userId", UserHolder.create().getUser().getId() + "");
        param.put("issueId", issue.getId() + "");
        param.put("token", SharedPreferencesUtils.getToken(this, ""));
        // The sign is computed over the map after all other entries are in place.
        param.put("sign", HttpRequestServer.getSignedValues(param));
        HttpRequestServer.create(this).doPostWithParam("favour", param,
                new DisposableObserver<ResponseBody>() {

                    @Override
                    public void onError(Throwable e) {
                        showToast("点赞失败");
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            ResponseResult result = new ResponseResult(responseBody.string(), CommentAty.this);
                            if (result.isSuccess()) {
                                favour();
                            } else {
                                // A failed status shows the decoded data field as the message.
                                showToast(result.getDecodeValue("data", result.getData()));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发表评论
     */
    private void publishComment() {
        // Closed in onError or in the finally block of onNext.
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("userId", UserHolder.create().getUser().getId() + "");
        params.put("issueId", issue.getId() + "");
        params.put("content", etComment.getText().toString());
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).doPostWithParam("comment", params,
                new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        mDialog.cancel();
                        showToast("评论失败，请检查网络");
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            ResponseResult result = new ResponseResult(responseBody.string(), CommentAty.this);
                            // Decoded before the status check because both branches use it: the
                            // new comment's JSON on success, the message text on failure.
                            String data = result.getDecodeValue("data", result.getData());
                            if (result.isSuccess()) {
                                Comment comment = result.convert2Bean(data, Comment.class);
                                // The author is set to the local user, who just wrote the comment.
                                comment.setUser(UserHolder.create().getUser());
                                showToast("评论成功");
                                // The last-page flag is passed along with the new comment to the
                                // adapter.
                                reviewDetailAdapter.updateComment(comment, pagingEngine.isLastPage());
                                // Closing the bar also clears the typed text and hides the
                                // keyboard.
                                closeReviewBar();
                            } else {
                                showToast(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mDialog.cancel();
                        }
                    }
                });
    }

    /**
     * 显示评论栏
     */
    public void showReviewBar(Issue issue) {
        reviewBar.setVisibility(View.VISIBLE);
        // The issue is stored as the bar's tag alongside the reply hint.
        reviewBar.setTag(issue);
        etComment.setHint(String.format("@%s", issue.getUser().getNickname()));
        // Slides the bar up from one input-field height below its place to its place over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, etComment.getHeight(), 0);
        animation.setDuration(300);
        reviewBar.startAnimation(animation);
    }

    /**
     * 关闭评论栏
     */
    public void closeReviewBar() {
        // Acts only while the bar is visible, so extra taps on the blank area do nothing.
        if (reviewBar.getVisibility() == View.VISIBLE) {
            etComment.setText("");
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, etComment.getHeight());
            animation.setDuration(300);
            reviewBar.startAnimation(animation);
            closeKeyboard();
            // Hidden right after the slide-down animation starts.
            reviewBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 关闭键盘事件
     */
    private void closeKeyboard() {
        // peekDecorView returns null if the window has no decor view yet; the keyboard is hidden
        // only when there is one.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
