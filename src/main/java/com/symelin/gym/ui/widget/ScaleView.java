/*
 * An ImageView that fits its picture to the view and lets the user pinch, double-tap and drag to
 * zoom and pan. All changes go through one Matrix. zoomBy and the drag handler change it,
 * checkBounds keeps the picture centered or edge-filling, and setImageMatrix applies it.
 * resetMatrix rebuilds the fitted state and records baseScale, and every zoom level is measured
 * relative to that value. When a new drawable or view size comes in, the view returns to the
 * fitted state.
 */
package com.symelin.gym.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片:双指缩放、双击放大/还原、放大后拖动,单击回调。
 * The picture starts fitted to the view (like FIT_CENTER); zoom is 1x to 4x of that.
 */
public class ScaleView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Starts out as null, so resetMatrix has to guard against calls made before the constructor
     * body runs.
     */
    private Matrix mMatrix;
    /**
     * Reused for each read of the matrix, so no array is allocated per touch event.
     */
    private final float[] values = new float[9];
    // 适应屏幕时的缩放比例
    private float baseScale = 1f;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private SingleClickListener onSingleClickedListener;

    public ScaleView(Context context) {
        super(context);
        mMatrix = new Matrix();
        // Without MATRIX, ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous scale event, so many small steps add
                // up to the pinch.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed. Otherwise GestureDetector does not report the
                // later taps and scrolls of that gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps are not the first half of a double tap, so a double tap never
                // also triggers the click.
                if (onSingleClickedListener != null) {
                    onSingleClickedListener.onSingleClicked();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 已放大则还原,否则以点击处为中心放大
                if (getRelativeScale() > 1.01f) {
                    resetMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getRelativeScale() > 1.01f) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to move the picture with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    checkBounds();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    public void setOnSingleClickedListener(SingleClickListener onSingleClickedListener) {
        this.onSingleClickedListener = onSingleClickedListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new picture starts fitted and unzoomed.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0, so resetMatrix sets an identity matrix. Here it
        // fits again with the real size.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 双指操作或放大后拖动时不让ViewPager拦截
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleGestureDetector.onTouchEvent(event);
        // While a pinch runs, taps and scrolls are not fed in, so a pinch does not also pan the
        // picture.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Consumes every event, so this view keeps receiving the whole gesture.
        return true;
    }

    /**
     * ViewPager asks this before taking a horizontal drag: a zoomed picture that still has
     * content beyond that edge keeps the drag.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        if (rect == null) {
            return false;
        }
        if (direction < 0) {
            // The half-pixel margin stops a rounding leftover from blocking paging at an edge that
            // is really flush.
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() + 0.5f;
    }

    /**
     * 以(focusX, focusY)为中心缩放,总比例限制在1到MAX_SCALE之间
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float current = getRelativeScale();
        // Clamped against the total zoom. For example, at 3x with a factor of 2 the target is 4,
        // so the matrix is only scaled by 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        float real = target / current;
        mMatrix.postScale(real, real, focusX, focusY);
        checkBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * 图片居中适应View的大小
     */
    private void resetMatrix() {
        // setImageDrawable can run from the super constructor, before mMatrix exists.
        if (mMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        mMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // The smaller ratio fits the whole picture. For example, a 2000x1000 picture in a
            // 1080x1920 view gets min(0.54, 1.92) = 0.54, becomes 1080x540, and is moved down 690
            // px to center it.
            baseScale = Math.min((float) width / dw, (float) height / dh);
            mMatrix.postScale(baseScale, baseScale);
            mMatrix.postTranslate((width - dw * baseScale) / 2f, (height - dh * baseScale) / 2f);
        } else {
            baseScale = 1f;
        }
        setImageMatrix(mMatrix);
    }

    /**
     * 当前比例相对于适应屏幕比例的倍数
     */
    private float getRelativeScale() {
        mMatrix.getValues(values);
        // Scaling is always uniform, so the X scale alone gives the zoom.
        return values[Matrix.MSCALE_X] / baseScale;
    }

    /**
     * 图片当前在View中的位置
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || mMatrix == null) {
            return null;
        }
        // The picture's own size mapped through the matrix gives where it now sits on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 比View小的方向居中,比View大的方向不留空白
     */
    private void checkBounds() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // For example, a picture 600 px wide in a 1080 px view is centered. A 2000 px one with its
        // left edge at 50 has dx = -50, which pulls the left edge flush.
        if (rect.width() <= width) {
            dx = width / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = height / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Only changes mMatrix. Callers must call setImageMatrix afterwards for the change to
        // show.
        mMatrix.postTranslate(dx, dy);
    }

    public interface SingleClickListener {
        void onSingleClicked();
    }
}
