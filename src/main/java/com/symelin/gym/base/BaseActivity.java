/*
 * Gives every screen a shared frame and shared helpers. Subclasses put their layout in setRootView
 * and wire views in initView and initListener. Helpers also start other activities, style the
 * support action bar, lay a message text over a container, and report when a RecyclerView has
 * scrolled to its last item. The title colour is kept in a field so that a later title change
 * keeps the colour.
 */
package com.symelin.gym.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.gym.R;
import com.symelin.gym.ui.dialog.WaitDialog;

/**
 * Base of every screen but LaunchAty. onCreate creates mDialog, then calls setRootView, initView
 * and initListener in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    //加载框
    protected WaitDialog mDialog;
    //标题栏文字颜色(0为主题默认)
    private int actionBarTextColor = 0;
    /**
     * Tag that lets addCoverMsgView find its own overlay again instead of stacking a second one,
     * and lets deleteCoverMsgView remove that same view.
     */
    private static final String COVER_TAG = "cover_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the three hooks run, so subclasses can already use mDialog inside
        // setRootView, initView and initListener.
        mDialog = WaitDialog.createLoadingDialog(this);
        // Runs before initView, so views looked up in initView exist only if setRootView has set
        // the content view.
        setRootView();
        initView();
        initListener();
    }

    protected abstract void setRootView();

    protected abstract void initView();

    protected abstract void initListener();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showActivity(Activity aty, Class<?> cls) {
        showActivity(aty, cls, null);
    }

    /**
     * A null extras starts the activity with no extras. The start goes through aty, not this, so
     * another activity can be the one that launches.
     */
    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        if (extras != null)
            intent.putExtras(extras);
        aty.startActivity(intent);
    }

    public void showActivityForResult(Activity aty, Class<?> cls, int requestCode) {
        showActivityForResult(aty, cls, requestCode, null);
    }

    public void showActivityForResult(Activity aty, Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        if (extras != null)
            intent.putExtras(extras);
        aty.startActivityForResult(intent, requestCode);
    }

    protected void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so on older devices the call is
        // skipped and the bar keeps its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 标题栏:标题和返回键,bg为null时用默认背景
     */
    protected void initActionBar(String title, Drawable bg) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With a null bg the bar is painted plain white.
        actionBar.setBackgroundDrawable(bg != null ? bg : new ColorDrawable(Color.WHITE));
        setActionBarTitle(title);
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        // A null title shows as an empty title. With the colour left at 0, no span is added and
        // the theme's title colour applies. Because 0 is the "unset" value, fully transparent
        // black can't be chosen as a title colour.
        SpannableString text = new SpannableString(title == null ? "" : title);
        if (actionBarTextColor != 0) {
            text.setSpan(new ForegroundColorSpan(actionBarTextColor), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        actionBar.setTitle(text);
    }

    protected void setActionBarTextColor(int color) {
        actionBarTextColor = color;
        // Re-sets the current title so that the new colour applies at once. toString drops the old
        // span, and setActionBarTitle adds one with the new colour.
        if (getSupportActionBar() != null && getSupportActionBar().getTitle() != null)
            setActionBarTitle(getSupportActionBar().getTitle().toString());
    }

    protected void setActionBarBackButton(int resId) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeAsUpIndicator(resId);
    }

    protected void removeElevation() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
    }

    /**
     * 标题栏右侧的发表按钮
     */
    protected Button createPublishItem() {
        Button button = new Button(this);
        button.setText("发表");
        button.setTextColor(getResources().getColor(R.color.theme_color));
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    protected void addRightView(View view, int width, int height) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        // The custom view must be enabled or setCustomView has no visible effect. width and height
        // are passed as they are, so they may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT
        // constants.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(width, height,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /**
     * 在容器上盖一层提示文字(已有则只换文字)
     */
    protected void addCoverMsgView(ViewGroup container, String msg) {
        // findViewWithTag also searches the container itself and its descendants, comparing tags
        // with equals.
        TextView cover = (TextView) container.findViewWithTag(COVER_TAG);
        if (cover == null) {
            cover = new TextView(this);
            cover.setTag(COVER_TAG);
            cover.setGravity(Gravity.CENTER);
            cover.setTextColor(getResources().getColor(R.color.text_color_gray));
            cover.setBackgroundColor(Color.WHITE);
            // Added last and at full size. It covers the other children only in containers that
            // stack their children, such as a FrameLayout.
            container.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        cover.setText(msg);
    }

    protected void deleteCoverMsgView(ViewGroup container) {
        View cover = container.findViewWithTag(COVER_TAG);
        if (cover != null)
            container.removeView(cover);
    }

    protected void setRecyclerViewPullUpListener(RecyclerView recyclerView, RecyclerViewPullUpListener listener) {
        // Defaults to firing only when scrolling stops at the bottom.
        setRecyclerViewPullUpListener(recyclerView, listener, false);
    }

    /**
     * 列表滑到底部时回调isBottom
     *
     * @param fireOnScroll true:滑动中最后一项一出现就回调;false:滑动停在底部时回调
     */
    protected void setRecyclerViewPullUpListener(RecyclerView recyclerView, final RecyclerViewPullUpListener listener,
                                                 final boolean fireOnScroll) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Idle mode fires at most once per scroll that comes to rest with the last item
                // visible.
                if (!fireOnScroll && newState == RecyclerView.SCROLL_STATE_IDLE && isAtBottom(rv))
                    listener.isBottom();
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls count. Every scroll event while the last item is visible
                // fires again, so in this mode the listener must tolerate repeated calls.
                if (fireOnScroll && dy > 0 && isAtBottom(rv))
                    listener.isBottom();
            }
        });
    }

    private boolean isAtBottom(RecyclerView rv) {
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and so passes this check. Any other
        // manager, or a missing adapter, never counts as being at the bottom.
        if (!(manager instanceof LinearLayoutManager) || rv.getAdapter() == null)
            return false;
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // findLastVisibleItemPosition gives -1 when nothing is shown, so an empty list is never at
        // the bottom. With 20 items, a last visible position of 19 returns true and 18 returns
        // false.
        return last >= 0 && last == rv.getAdapter().getItemCount() - 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, turned on by initActionBar, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public interface RecyclerViewPullUpListener {
        void isBottom();
    }
}
