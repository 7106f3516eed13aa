/*
 * Shows a centred card for editing a user name, keeps a live character count and allows submission
 * only for 1 to 12 characters. A text watcher updates the counter and the button's enabled state
 * on every change. The button passes the raw text to the listener and cancels the dialog. The card
 * scales in from half size each time the dialog is shown.
 */
package com.symelin.gym.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;

public class EditUserNameDialog extends BaseFullDialog {
    private final Context context;
    private final OnChooseValueListener listener;
    private int width;
    private int height;
    private Button btnEdit;
    private EditText etUserName;
    private TextView tvCount;

    public EditUserNameDialog(Context context, OnChooseValueListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        buildView();
    }

    public interface OnChooseValueListener {
        void onChose(String value);
    }

    private void buildView() {
        width = DensityUtil.dip2px(context, 300);
        // This height is not used for layout, which wraps the content; it only places the vertical
        // pivot of the scale animation, 150 dp down.
        height = DensityUtil.dip2px(context, 300);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_user, null);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        etUserName = (EditText) view.findViewById(R.id.etUserName);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, without trimming, so spaces count toward the
                // 1–12 limit.
                String value = etUserName.getText().toString();
                listener.onChose(value);
                cancel();

            }
        });

        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text or more than 12 characters disables submission and turns the counter
                // the accent colour; for example, 13 characters shows 13个字符 in accent with the
                // button disabled. Before the first edit, the button keeps the enabled state the
                // layout gives it.
                if (s.length() < 1 || s.length() > 12) {
                    btnEdit.setEnabled(false);
                    tvCount.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    btnEdit.setEnabled(true);
                    tvCount.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
                }
                tvCount.setText(String.format("%d个字符", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the width is fixed, at 300 dp; the height follows the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        addCustomView(view);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                view.startAnimation(getScaleAnimation(0.5f, 1.0f));
            }
        });
        
    }


    /**
     * 获取缩放动画
     *
     * @param startFraction 初始化比例
     * @param endFraction   最终比例
     * @return
     */
    private ScaleAnimation getScaleAnimation(float startFraction, float endFraction) {
        // The pivot is given in absolute pixels from width and height, so the card grows around
        // the point (150 dp, 150 dp) of its own area.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startFraction, endFraction, startFraction, endFraction, width / 2, height / 2);
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }
}
