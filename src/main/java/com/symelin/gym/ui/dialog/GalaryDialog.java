/*
 * Full-screen pager of network images that opens by growing from a thumbnail's on-screen rectangle
 * and closes by shrinking back to the current image's rectangle. ScaleImageViewControler fills the
 * content area and reports page changes, which keep currentPosition and the n/total label in step.
 * It also reports single taps, which close the pager the same way the back key does. Closing fades
 * the backdrop while the content shrinks, and the dialog is cancelled only when the shrink ends.
 * The context must be an Activity, because the display size is read through it.
 */
package com.symelin.gym.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.ui.widget.ScaleImageViewControler;

import java.util.List;

/**
 * 多图展示dialog
 */

public class GalaryDialog extends Dialog {
    private Context context;
    private RelativeLayout contentView;
    private ScaleImageViewControler controler;
    /**
     * Zero-based index into imageInfos of the page on screen; doClose uses its rectangle as the
     * shrink target.
     */
    private int currentPosition;
    private TextView tvProgress;
    private View bacView;
    private List<ImageInfo> imageInfos;

    public GalaryDialog(Context context, List<ImageInfo> imageInfos) {
        super(context, R.style.Dialog_Fullscreen_trans);
        this.context = context;
        this.imageInfos = imageInfos;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        contentView = (RelativeLayout) view.findViewById(R.id.content);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        bacView = view.findViewById(R.id.bac);
        controler = new ScaleImageViewControler(context, contentView, imageInfos, ScaleImageViewControler.LOADTYPE_NETWORK);
        controler.setPageChangeListener(new ScaleImageViewControler.PageChangeListener() {
            @Override
            public void onChange(int position) {
                currentPosition = position;
                // The label is one-based, so position 0 of 5 images shows 1/5.
                tvProgress.setText(String.format("%d/%d", position + 1, imageInfos.size()));
            }
        });
        controler.setSingleClickListener(new ScaleImageViewControler.SingleClickListener() {
            @Override
            public void onClick() {
                doClose();
            }
        });
        setContentView(view);
    }

    /**
     * Selects the page and shows the dialog without animation; position must be a valid index into
     * imageInfos.
     */
    public void showCurrentPosition(int position) {
        currentPosition = position;
        controler.selectPosition(currentPosition);
        tvProgress.setText(String.format("%d/%d", currentPosition + 1, imageInfos.size()));
        show();
    }

    /**
     * The content starts at the thumbnail's share of the display and grows to full size around the
     * thumbnail's centre. For a rectangle spanning 100–300 by 400–600 on a 1080×1920 display, dw =
     * dh = 200, the start scales are about 0.185 and 0.104, and the pivot is (200, 500).
     */
    public void showCurrentPositionWithAnimation(int position) {
        ImageInfo info = imageInfos.get(position);

        Rect rect = info.getRect();
        int dw = rect.right - rect.left;
        int dh = rect.bottom - rect.top;
        int parentWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int parentHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        showCurrentPosition(position);
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) dw / parentWidth, 1f, (float) dh / parentHeight, 1f, rect.right - dw / 2, rect.top + dh / 2);
        scaleAnimation.setDuration(200);
        contentView.startAnimation(scaleAnimation);

    }

    @Override
    public void onBackPressed() {
        doClose();
    }

    /**
     * Runs the opening animation in reverse, from full size down to the current page's thumbnail
     * rectangle. cancel runs in onAnimationEnd, so the dialog stays visible until the 200 ms
     * shrink finishes.
     */
    private void doClose() {
        ImageInfo info = imageInfos.get(currentPosition);
        Rect rect = info.getRect();
        int dw = rect.right - rect.left;
        int dh = rect.bottom - rect.top;
        int parentWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int parentHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, (float) dw / parentWidth, 1f, (float) dh / parentHeight, rect.right - dw / 2, rect.top + dh / 2);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The backdrop fades out over the same 200 ms as the shrink, so both end together.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        bacView.startAnimation(alphaAnimation);
        contentView.startAnimation(scaleAnimation);
    }
}
