/*
 * Hosts subclass content on a full-window RelativeLayout backdrop tinted translucent black, and
 * tapping the backdrop cancels the dialog. The backdrop is built in the constructor, so subclasses
 * can call addCustomView right after super().
 */
package com.symelin.gym.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symelin.gym.R;

/**
 * Full-screen dialog with a dimmed backdrop. Subclasses place their content on it with
 * addCustomView.
 */
public class BaseFullDialog extends Dialog {
    private RelativeLayout parentRelativeLayout;
    private Context mContext;

    public BaseFullDialog(Context context) {
        this(context, R.style.Dialog_Fullscreen_trans);
    }

    private BaseFullDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }


    private void initView() {
        parentRelativeLayout = new RelativeLayout(mContext);
        parentRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 88 of 255 makes the backdrop roughly one-third opaque black.
        parentRelativeLayout.setBackgroundColor(Color.argb(88, 0, 0, 0));
        // Only taps that reach the backdrop itself close the dialog; a clickable child view
        // consumes its own taps.
        parentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClose();
            }
        });
        setContentView(parentRelativeLayout);
    }

    private void doClose() {
        cancel();
    }


    /**
     * Where the child sits is decided by its own RelativeLayout.LayoutParams.
     */
    protected void addCustomView(View view) {
        parentRelativeLayout.addView(view);
    }
}
