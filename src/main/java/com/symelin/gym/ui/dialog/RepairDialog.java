/*
 * A bottom-anchored menu of four repair-report types. initView inflates the menu, wires the four
 * options and centres it 15 dp above the bottom edge. showWithAnimate records the tapped view
 * before showing, and the show listener then scales the menu out from that view's position.
 * Choosing an option packs a type code and display name into a Bundle, opens ReportAty through the
 * hosting BaseActivity and cancels the dialog, so the Context passed in must be a BaseActivity.
 */
package com.symelin.gym.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.symelin.gym.R;
import com.symelin.gym.aty.ReportAty;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.utils.DensityUtil;

public class RepairDialog extends BaseFullDialog implements View.OnClickListener {
    private Context context;
    private static final String REPORT_TYPE =  "repairType";
    private static final String REPORT_TYPE_NAME =  "repairTypeName";

    private View menuView;
    /**
     * Set only by showWithAnimate and never cleared, so a later plain show() animates from the
     * last view given.
     */
    private View targetView;


    public RepairDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(this.context).inflate(R.layout.pop_report, null);
        menuView = v;
        v.findViewById(R.id.bug).setOnClickListener(this);
        v.findViewById(R.id.destroy).setOnClickListener(this);
        v.findViewById(R.id.bug_lock).setOnClickListener(this);
        v.findViewById(R.id.other).setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 15));
        v.setLayoutParams(layoutParams);
        addCustomView(v);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // With no target view the menu appears without animation.
                if (targetView != null)
                    menuView.startAnimation(buildAnimate(targetView));
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public void showWithAnimate(View targetView) {
        this.targetView = targetView;
        show();
    }

    /**
     * Scales the menu from the target's size up to its own, centred on the target. Both axes use
     * the width ratio; a 100 px wide target under a 400 px menu starts at 0.25. The pivot is the
     * target's centre in menu coordinates: target left 500, menu left 300, target width 100 gives
     * 500 − 300 + 50 = 250.
     */
    private Animation buildAnimate(View targetView) {

        Rect targetRect = new Rect();
        targetView.getGlobalVisibleRect(targetRect);

        Rect menuRect = new Rect();

        menuView.getGlobalVisibleRect(menuRect);

        // Passing true makes the set share one interpolator across its children.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) targetView.getWidth() / (float) menuView.getWidth(), 1,
                (float) targetView.getWidth() / (float) menuView.getWidth(), 1,
                (targetRect.left - menuRect.left + targetView.getWidth() / 2),
                (targetRect.top - menuRect.top + targetView.getHeight() / 2));
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(300);
        return animationSet;
    }

    @Override
    public void onClick(View view) {
        // Each of the four registered ids fills the bundle with the same two keys, so ReportAty
        // always gets both a type code and a name.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.bug:
                bundle.putString(REPORT_TYPE, "FAILURE");
                bundle.putString(REPORT_TYPE_NAME, "机械故障");
                break;
            case R.id.destroy:
                bundle.putString(REPORT_TYPE, "DESTROY");
                bundle.putString(REPORT_TYPE_NAME , "违规破坏");
                break;
            case R.id.bug_lock:
                bundle.putString(REPORT_TYPE, "LOCK");
                bundle.putString(REPORT_TYPE_NAME, "无法开启");
                break;
            case R.id.other:
                bundle.putString(REPORT_TYPE, "OTHER");
                bundle.putString(REPORT_TYPE_NAME, "其他");
                break;
        }
        ((BaseActivity)context).showActivity(((Activity)context),
                ReportAty.class, bundle);
        // The report screen is started before cancel, so the menu stays up until navigation has
        // been requested.
        cancel();

    }
}
