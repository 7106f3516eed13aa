/*
 * A score gauge: an arc 240° wide that opens at the bottom, a dashed progress arc inside it and a
 * dot at the progress end, with the score, a rating label and a date in a centred column and a
 * rules button at the bottom. Sizes come from the screen width of the Activity the widget is built
 * in, so the context must be an Activity. setScore stores the target, and the two-second fill
 * animation starts in onSizeChanged only if that target is non-zero, so setScore has to be called
 * before the widget is first sized. Each animation frame rebuilds the path, moves the dot, updates
 * the number and label, then redraws.
 */
package com.symelin.gym.ui.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.TimeUtil;

import java.util.Date;

/**
 * 信用分弧形进度控件
 */
public class CreditWidget extends RelativeLayout {
    private Context context;
    /**
     * Square of side width, inset 3 dp; holds the solid outer arc.
     */
    private RectF circleRect;
    /**
     * Square of side width, inset 7 dp, so the dashed progress arc runs 4 dp inside the solid one.
     */
    private RectF strokeRect;
    // 控件宽度，为屏幕宽度的一半
    private int width;
    // view 真实高度
    private int height;
    // 进度路径画笔
    private Paint strokePaint;
    // 圆圈路径画笔
    private Paint circleP;
    private Path strokePath;
    /**
     * Starts at 1° so the first path has length and its end point can be measured.
     */
    private float currentSweepAngle = 1;
    /**
     * The full gauge span; a score of 1000 maps to all of it.
     */
    private float sweepAngle = 240;
    private int duration = 2000;
    private int targetScore = 0;
    private int score = 0;
    private TextView tvScore;
    private Paint pointP;
    /**
     * The x and y of the progress arc's end, refilled by measurePosition after each path change.
     */
    private float[] endPosition;
    private PathMeasure measure;
    private TextView tvCredit;
    private TextView tvTime;
    private TextView btnRule;
    private AccelerateDecelerateInterpolator interpolator;

    public CreditWidget(Context context) {
        this(context, null);
    }

    public CreditWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        measure = new PathMeasure(strokePath, false);
        this.context = context;
        setWillNotDraw(false);
        initSize(((Activity) context).getWindowManager().getDefaultDisplay().getWidth(), 0);
        initView();
    }

    private void initSize(int w, int h) {
        // Width is half the screen width and height the full screen width; on a 1080 px screen the
        // view is 540 × 1080.
        width = w / 2;
        height = w;

        // 圆圈距离角落的距离
        int circleLess = DensityUtil.dip2px(context, 3);
        // 圆圈所占的边界长度
        int circleEdge = DensityUtil.dip2px(context, 7);

        /**圆形直径是宽度的一半*/
        circleRect = new RectF(circleLess, circleLess, width - circleLess, width -
                circleLess);
        strokeRect = new RectF(circleEdge, circleEdge, width - circleEdge, width - circleEdge);
    }

    private void initView() {
        interpolator = new AccelerateDecelerateInterpolator();
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // On a 540 px wide widget the column starts 540 / 7 ≈ 77 px from the top.
        float marginTop = width / 7f;
        layoutParams.setMargins(0, (int) marginTop, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout, layoutParams);


        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.gravity = Gravity.CENTER;
        tvScore = new TextView(context);
        // 显示分数
        tvScore.setText("" + targetScore);
        tvScore.setTextColor(Color.WHITE);
        tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        tvScore.getPaint().setFakeBoldText(true); // 设置字体为粗体
        tvScore.setLayoutParams(linParams);
        linearLayout.addView(tvScore);

        tvCredit = new TextView(context);
        tvCredit.setText("信用极差");
        tvCredit.setTextColor(Color.WHITE);
        tvCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvCredit.setLayoutParams(linParams);
        linearLayout.addView(tvCredit);

        tvTime = new TextView(context);
        tvTime.setText("最近统计xxxx-xx-xx");
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTime.setTextColor(Color.WHITE);
        tvTime.setLayoutParams(linParams);
        linearLayout.addView(tvTime);

        btnRule = new TextView(context);
        btnRule.setText("规则解读");
        btnRule.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnRule.setTextColor(Color.WHITE);
        // 设置背景框
        btnRule.setBackgroundResource(R.drawable.btn_rule);
        // 设置外部边距
        LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 5));
        // 设置内部边距
        btnRule.setPadding(DensityUtil.dip2px(context, 15),
                DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 5));
        btnRule.setLayoutParams(relativeParams);
        addView(btnRule);


        circleP = getCirclePaint();
        strokePaint = getStrokePaint();
        pointP = getPointPaint();
        strokePath = new Path();
        // Angles run clockwise from 3 o'clock, so 150° is lower left and 150 + 240 = 390°, i.e.
        // 30°, is lower right.
        strokePath.arcTo(strokeRect, 150, currentSweepAngle);
        endPosition = new float[2];
        measurePosition(endPosition);


    }

    @Override
    public void draw(Canvas canvas) {
        // The full solid arc is drawn every time; the dashed path covers only the part already
        // filled.
        canvas.drawArc(circleRect, 150, 240, false
                , circleP);
        canvas.drawPath(strokePath, strokePaint);
        // A point at (0, 0) is taken to mean no end point has been measured, and no dot is drawn.
        if (endPosition[0] != 0 || endPosition[1] != 0)
            canvas.drawPoints(endPosition, pointP);
        // Children are drawn after the arcs, so the text sits on top.
        super.draw(canvas);
    }

    public void setTime(Date date) {
        // Only the date part is shown, as formatted by TimeUtil.formatYearMonthDay, after a fixed
        // prefix.
        tvTime.setText(String.format("最近统计%s", TimeUtil.formatYearMonthDay(date)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);

        // Children are measured in a width × width square, so the column and the rules button are
        // placed within the arc's square, not the full height.
        int htSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(htSpec, htSpec);
    }

    public void measurePosition(float[] pos) {
        measure.setPath(strokePath, false);
        // 得到路径终点坐标
        measure.getPosTan(measure.getLength(), pos, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero score never animates; the gauge stays at its 1° start.
        if (targetScore != 0)
            startAnimation();
    }

    private Paint getStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1.5f));
        paint.setStyle(Paint.Style.STROKE);
        // 虚线
        int pointValue = DensityUtil.dip2px(context, 1.5f);
        // Dash and gap are both 1.5 dp, giving an even dotted stroke.
        DashPathEffect effect = new DashPathEffect(new float[]{pointValue, pointValue}, 0);
        paint.setPathEffect(effect);
        return paint;
    }

    private Paint getCirclePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1.5f));
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private Paint getPointPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // No style is set, so the default fill applies and drawPoints renders a dot 3 dp across.
        paint.setStrokeWidth(DensityUtil.dip2px(context, 3f));

        return paint;
    }


    private void startAnimation() {
        // The end angle is score / 1000 of 240°: a score of 750 fills 180°.
        ValueAnimator animator = ValueAnimator.ofFloat(0, targetScore / 1000f * sweepAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentSweepAngle = (float) valueAnimator.getAnimatedValue();
                strokePath.reset();
                strokePath.arcTo(strokeRect, 150, CreditWidget.this.currentSweepAngle);
                // The shown number follows the animation fraction and is truncated; at fraction
                // 0.5 with target 750 it reads 375.
                score = (int) (targetScore * valueAnimator.getAnimatedFraction());
                measureText(score);
                tvScore.setText("" + score);
                measurePosition(endPosition);
                // postInvalidate queues the redraw, so the dot and arc move together on the next
                // frame.
                postInvalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    public void setScore(int score) {
        this.targetScore = score;
    }

    /**
     * Maps a score to one of five rating labels: at most 300, below 500, below 800, below 1000,
     * and 1000 or more. For example 300 is in the first band and 500 in the third.
     */
    private void measureText(int score) {
        String text = "";
        if (score <= 300) {
            text = "信用极差";
        } else if (score < 500) {
            text = "信用警告";
        } else if (score < 800) {
            text = "信用中等";
        } else if (score < 1000) {
            text = "信用良好";
        } else if (score >= 1000) {
            text = "信用极好";
        }
        tvCredit.setText(text);
    }
}
