/*
 * A text view meant to roll a list of strings. startRollView stores the list, sets the roll flag
 * and requests a redraw; onDraw passes the canvas to drawText only once that flag is set, so
 * nothing is drawn before the first call. The paint is built once at construction from a fixed
 * size and a colour resource.
 */
package com.symelin.gym.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.symelin.gym.R;

import java.util.List;

public class MarqueeView extends View {
    private List<String> issues;
    private Paint textPaint;
    private boolean startRoll = false;
    private int startIdex = 0;
    /**
     * Passed straight to Paint.setTextSize, so it is 13 raw pixels, not sp.
     */
    private int textSize = 13;


    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initTextPaint();
    }

    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.text_color_dgray));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startRoll){
            drawText(canvas);
        }
    }


    private void drawText(Canvas canvas) {
        // Until startRollView is called with a list, this field is null and the loop is skipped.
        if(issues != null){
            for(int i = 0; i < issues.size(); i ++){

            }
        }
    }


    /**
     * 设置滚动的数据
     * @param issueList 数据来源
     */
    public void startRollView(List<String> issueList){
        this.issues = issueList;
        startRoll = true;
        invalidate();
    }


}
