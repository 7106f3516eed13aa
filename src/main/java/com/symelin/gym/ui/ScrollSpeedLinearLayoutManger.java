/*
 * A linear layout manager whose smoothScrollToPosition uses a speed that can be changed. Each
 * smooth scroll builds a new scroller that reads millisecondsPerInch, so setSpeedSlow affects
 * scrolls started after it is called.
 */
package com.symelin.gym.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可调节smoothScrollToPosition速度的LinearLayoutManager
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    // 滑过1英寸所用的毫秒数,越大越慢(LinearSmoothScroller默认为25)
    private float millisecondsPerInch = 25f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Turns a time per inch into a time per pixel. For example, 250 ms per inch at 480
                // dpi is about 0.52 ms for each pixel scrolled.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        // Starts the scroll and replaces any smooth scroll already running.
        startSmoothScroll(smoothScroller);
    }

    /**
     * 慢速滑动
     */
    public void setSpeedSlow() {
        // 默认速度的十分之一
        millisecondsPerInch = 250f;
    }
}
