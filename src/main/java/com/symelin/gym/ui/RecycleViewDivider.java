/*
 * Draws a divider line below each row of a vertical RecyclerView, and optionally above the first
 * row. getItemOffsets reserves the space and onDraw paints the lines into that space, so the two
 * methods must agree on dividerHeight and startMode.
 */
package com.symelin.gym.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的分割线:每一行下面一条浅灰色的线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    // 线的高度(px)
    private int dividerHeight;
    private Paint paint;
    // 0:只在每行下面画线;1:第一行上面也画一条
    private int startMode = 0;

    /**
     * @param dividerHeight 分割线高度(px),如1
     */
    public RecycleViewDivider(int dividerHeight, Context context) {
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A fixed light gray for every divider. The context argument is not used.
        paint.setColor(Color.rgb(229, 229, 229));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param startMode 1:列表开头(第一行上面)也画一条线;0:不画
     */
    public void setDividerStartMode(int startMode) {
        this.startMode = startMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the item at adapter position 0 gets top space, and only when startMode is 1. Any
        // other value behaves like 0.
        int top = startMode == 1 && parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
        // Space below each item, so the line does not cover the next row.
        outRect.set(0, top, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY makes the line follow an item while it moves during an item
            // animation.
            int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, bottom, right, bottom + dividerHeight, paint);
            // Only checked for children on screen, so the top line is drawn only while the first
            // item is visible.
            if (startMode == 1 && parent.getChildAdapterPosition(child) == 0) {
                int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top - dividerHeight, right, top, paint);
            }
        }
    }
}
