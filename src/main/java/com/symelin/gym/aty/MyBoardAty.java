/*
 * Shows the signed-in user's own board posts as a paged list and lets them comment on a post or
 * publish a new one. requestIssue loads one page from issue/list. Page 1 replaces the adapter data
 * and later pages are appended. currentPage and pageCount, both read from the server's reply, let
 * checkRequest decide whether a pull-up asks for another page, and isLoading keeps to one page
 * load at a time. showReviewBar slides in a comment bar and stores the target post for
 * publishComment, which appends a successful comment to that post and closes the bar.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.adapter.MyBoardAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Comment;
import com.symelin.gym.domain.Issue;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 我的留言界面
 */
public class MyBoardAty extends BaseActivity {
    private final static int REQUEST_PUBLISH = 1001;
    private final static int REQUEST_REPORT = 1002;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout refreshView;
    private MyBoardAdapter myBoardAdapter;
    private View reviewBar;
    private View reviewBac;
    private EditText etComment;
    private TextView tvPublish;
    /**
     * Page last loaded, as reported by the server's pageIndex; checkRequest asks for currentPage +
     * 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Never reassigned in this class, so pull-to-refresh and the return from the publish screen
     * always request page 1, which replaces the list rather than appending.
     */
    private int pageIndex = 1;
    /**
     * Total pages from the last successful reply. It starts at 0, so a pull-up before the first
     * reply computes page 2 > 0 and only shows the no-more footer.
     */
    private int pageCount = 0;
    /**
     * Set when a page request is sent and cleared in onError and at the start of onNext;
     * checkRequest returns early while it is true, so the bottom listener cannot send a second
     * page request before the first one ends.
     */
    private boolean isLoading = false;
    private int commentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_my_board);
    }

    @Override
    protected void initView() {
        initActionBar("留言", null);
        setStatusBarColor(Color.WHITE);
        createPublishButton();

        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshView.setColorSchemeColors(getResources().getColor(R.color.theme_color)
                , getResources().getColor(R.color.colorAccent));
        // Posted rather than called directly, so the spinner is turned on from the message queue
        // after initView returns; requestIssue turns it off in onError or in its finally block.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.setRefreshing(true);
            }
        });

        // An IndexOutOfBoundsException thrown during layout is only logged, so that layout pass is
        // dropped instead of crashing the screen.
        linearLayoutManager = new LinearLayoutManager(this){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                }
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        myBoardAdapter = new MyBoardAdapter(this, new ArrayList<Issue>());
        mRecyclerView.setAdapter(myBoardAdapter);

        reviewBar = findViewById(R.id.review_bar);
        etComment = (EditText) reviewBar.findViewById(R.id.et_comment);
        tvPublish = (TextView) reviewBar.findViewById(R.id.review);
        reviewBac = reviewBar.findViewById(R.id.bar_bac);
        requestIssue(pageIndex);
    }

    @Override
    protected void initListener() {
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestIssue(pageIndex);
            }
        });

        setRecyclerViewPullUpListener(mRecyclerView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                checkRequest();
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is rejected too: for "  " isEmpty is false but trim() gives
                // "", so the toast is shown and nothing is sent.
                if (TextUtils.isEmpty(etComment.getText().toString())
                        || etComment.getText().toString().trim().equals("")) {
                    showToast("评论不能为空哦");
                } else {
                    publishComment();
                }
            }
        });

        reviewBac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReviewBar();
            }
        });
    }

    /**
     * 判断是否还需要继续请求
     */
    private void checkRequest() {
        if (isLoading) return;//上一页还在加载，不重复请求
        // Example: with currentPage 2 and pageCount 3 this asks for page 3 and shows the loading
        // footer; with currentPage 3 it computes 4 > 3 and shows the no-more footer without a
        // request.
        int requestPage = currentPage + 1;
        if (requestPage > pageCount) {
            myBoardAdapter.updateFooter(GymConstant.FOOTER_NOMORE);
        } else {
            myBoardAdapter.updateFooter(GymConstant.FOOTER_LOAD);
            requestIssue(requestPage);
        }
    }

    /**
     * 创建留言按钮
     */
    private void createPublishButton() {
        Button button = createPublishItem();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityForResult(MyBoardAty.this, PublishAcy.class, REQUEST_PUBLISH);
            }
        });
        addRightView(button, DensityUtil.dip2px(this, 80), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sends the user id, page and page size, and puts sign last because it is computed over the
     * map built so far. On success the page numbers come from the decoded data and the items from
     * its domains array; on a server failure the decoded data text is shown as the toast.
     */
    private void requestIssue(final int requestPage) {
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("userId", "" + UserHolder.create().getUser().getId());
        params.put("pageIndex", "" + requestPage);
        params.put("pageSize", "" + pageSize);
        params.put("sign", HttpRequestServer.getSignedValues(params));
        isLoading = true;

        HttpRequestServer.create(this)
                .doGet("issue/list", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                isLoading = false;
                UIUtils.showToast(MyBoardAty.this, "获取信息失败,请检查您的网络");
                // The spinner has to be stopped here as well, because onNext and its finally block
                // do not run on a network error.
                refreshView.setRefreshing(false);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // Cleared before parsing, so a reply that fails to parse still lets the next
                // pull-up try again.
                isLoading = false;
                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), MyBoardAty.this);
                    String data = result.getDecodeValue("data", result.getData());
                    if (result.isSuccess()) {
                        pageCount = result.getDecodeIntValue("pageCount", data);
                        currentPage = result.getDecodeIntValue("pageIndex", data);
                        List<Issue> issues = result.convert2BeanCollection(Issue[].class, "domains");
                        Log.i("tag", "pageCount:" + pageCount + " currentPage:" + currentPage + " issueSize:" + issues.size());
                        // Page 1 covers both the first load and pull-to-refresh, so it replaces
                        // the list; any other page is appended after the current items.
                        if (requestPage == 1) {
                            myBoardAdapter.updateData(issues);
                        } else {
                            myBoardAdapter.addItem(issues);
                        }
                    } else {
                        UIUtils.showToast(MyBoardAty.this, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every onNext outcome, including a parse or read error, which is
                    // only logged, so the refresh spinner never stays on after a reply.
                    refreshView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Keeps the post as the bar's tag and its adapter position in commentPosition; publishComment
     * reads both, so this has to run before the bar can send anything. The hint addresses the
     * post's author by nickname, and the bar slides up over 300 ms from one input height below its
     * place.
     */
    public void showReviewBar(Issue issue, int position) {
        commentPosition = position;
        reviewBar.setVisibility(View.VISIBLE);
        reviewBar.setTag(issue);
        etComment.setHint(String.format("@%s", issue.getUser().getNickname()));
        TranslateAnimation animation = new TranslateAnimation(0, 0, etComment.getHeight(), 0);
        animation.setDuration(300);
        reviewBar.startAnimation(animation);
    }

    public void closeReviewBar() {
        // Only acts while the bar is shown, so a second close does nothing. The text is cleared so
        // the next post starts empty, the bar slides down by one input height, the keyboard is
        // hidden and the bar is made invisible.
        if (reviewBar.getVisibility() == View.VISIBLE) {
            etComment.setText("");
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, etComment.getHeight());
            animation.setDuration(300);
            reviewBar.startAnimation(animation);
            closeKeyboard();
            reviewBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PUBLISH:
                if (resultCode == RESULT_OK) {
                    // requestIssue does not start the spinner itself, so it is turned on here to
                    // show the reload.
                    refreshView.setRefreshing(true);
                    requestIssue(pageIndex);
                }
                break;
        }
    }

    private void closeKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void publishComment() {
        final Issue currentIssue = (Issue) reviewBar.getTag();
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("userId", UserHolder.create().getUser().getId() + "");
        // The target post comes from the tag set in showReviewBar; the token below is included
        // before sign, so it is part of the signed values.
        params.put("issueId", currentIssue.getId() + "");
        params.put("content", etComment.getText().toString());
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        params.put("sign", HttpRequestServer.getSignedValues(params));

        HttpRequestServer.create(this)
                .doPostWithParam("comment", params, new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast("评论失败，请检查网络");
                        mDialog.cancel();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            ResponseResult result = new ResponseResult(responseBody.string(), MyBoardAty.this);
                            String data = result.getDecodeValue("data", result.getData());
                            if (result.isSuccess()) {
                                Comment comment = result.convert2Bean(data, Comment.class);
                                // The reply's comment is given the signed-in user locally so the
                                // adapter can show its author without another request.
                                comment.setUser(UserHolder.create().getUser());
                                showToast("评论成功");
                                // The new comment is added to the post's own comment list, and
                                // that list is handed to the adapter together with the position
                                // saved in showReviewBar.
                                List<Comment> comments = currentIssue.getComments();
                                comments.add(comment);
                                myBoardAdapter.updateComment(comments, commentPosition);
                                closeReviewBar();
                            } else {
                                UIUtils.showToast(MyBoardAty.this, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The wait dialog is closed for every reply outcome; onError closes it
                            // on network failures.
                            mDialog.cancel();
                        }
                    }
                });
    }
}
