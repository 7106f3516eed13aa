/*
 * A RecyclerView that ignores touch entirely. The list moves only when code scrolls it, and every
 * touch passes on to the views behind or around it.
 */
package com.symelin.gym.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 地图弹窗中自动滚动的留言列表。只由代码(scrollBy)滚动,不接受用户的触摸滑动,
 * 触摸事件交给父布局处理。
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never intercepts, so a child item can't take a gesture away from the parent either.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Not consumed, so a tap reaches the popup behind the list.
        return false;
    }
}
