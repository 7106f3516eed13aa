/*
 * A ScrollView that calls a listener once each time its content's bottom edge comes into view.
 * isBottom remembers whether the last scroll position was already at the bottom, so moving around
 * while at the bottom causes no repeat calls.
 */
package com.symelin.gym.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑动到底部时回调的ScrollView
 */
public class MyScrollView extends ScrollView {
    private OnScrollToBottomListener onScrollToBottom;
    // True while the view rests at the bottom, so one arrival gives one callback.
    private boolean isBottom = false;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToBottom(OnScrollToBottomListener onScrollToBottom) {
        this.onScrollToBottom = onScrollToBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The check uses only the first child, which is the single content view a ScrollView
        // holds. It does nothing before content is added.
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // 内容底部已进入可见区域
        boolean reached = t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // The listener is always passed true. For example, with a view height of 800, content of
        // 2000 and no padding, it fires when t first reaches 1200.
        if (reached && !isBottom && onScrollToBottom != null) {
            onScrollToBottom.onScrollBottomListener(true);
        }
        // Set to false again once the view scrolls back up, so reaching the bottom later fires
        // again.
        isBottom = reached;
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
