/*
 * Shows a centred month-and-day picker card over the dimmed backdrop and reports the chosen date
 * as text. When the month picker stops scrolling, its listener resizes the day picker. Tapping the
 * choose view formats both values, hands them to the listener and cancels the dialog. width and
 * height are converted from dp once in buildView; they size the card and give the pivot for the
 * scale-in animation played each time the dialog is shown.
 */
package com.symelin.gym.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;

import java.lang.reflect.Field;

public class DatePickerDialog extends BaseFullDialog implements View.OnClickListener {
    private final Context context;
    private OnChooseValueListener mOnChooseValueListener;
    private String pickValue;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * Card size in pixels (300 by 200 dp), also used as the animation pivot basis; set in
     * buildView before anything reads it.
     */
    private int width;
    private int height;

    public DatePickerDialog(Context context, OnChooseValueListener mOnChooseValueListener) {
        super(context);
        this.context = context;
        this.mOnChooseValueListener = mOnChooseValueListener;
        buildView();


    }

    public interface OnChooseValueListener {
        void onChose(String value);
    }


    private void buildView() {
        width = DensityUtil.dip2px(context, 300);
        height = DensityUtil.dip2px(context, 200);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        // Making the card root clickable stops taps inside it from falling through to the
        // backdrop, which would cancel the dialog; the switch in onClick acts only on tvChose.
        view.setOnClickListener(this);
        monthPicker = (NumberPicker) view.findViewById(R.id.monthPicker);
        monthPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // The day range is recomputed only once scrolling has settled, not for every value
                // passed while the picker is moving.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateDayPicker(view.getValue());
                }
            }
        });
        dayPicker = (NumberPicker) view.findViewById(R.id.dayPicker);
        initMonth(monthPicker);
        initDay(dayPicker);
        view.findViewById(R.id.tvChose).setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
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
     * Chooses the day count from the month number. February is fixed at 29. Any other month is
     * folded into 1 to 7: odd gives 31 and even gives 30. For example, 9 % 7 = 2 gives 30; 7 % 7 =
     * 0 becomes 7 and gives 31; 12 % 7 = 5 gives 31.
     */
    private void updateDayPicker(int value) {
        if (value == 2) {
            setPickerValue(29, dayPicker);
        } else {
            int formatNum = value % 7;
            if (formatNum == 0) formatNum = 7;
            setPickerValue(formatNum % 2 == 0 ? 30 : 31, dayPicker);


        }
    }

    private void initMonth(NumberPicker monthPicker) {
        setNumberPickerDividerColor(monthPicker);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(1);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initDay(NumberPicker dayPicker) {
        setNumberPickerDividerColor(dayPicker);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * Sets the new upper bound and also moves the selection onto it, so every month change jumps
     * the day to that month's last day.
     */
    private  void setPickerValue(int maxValue,NumberPicker picker){
        picker.setMaxValue(maxValue);
        picker.setValue(maxValue);
    }

    /**
     * 获取缩放动画
     *
     * @param startFraction 初始化比例
     * @param endFraction   最终比例
     * @return
     */
    private ScaleAnimation getScaleAnimation(float startFraction, float endFraction) {
        // The pivot is in absolute pixels at half the card size, so the card grows from its centre
        // from half size to full size over 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startFraction, endFraction, startFraction, endFraction, width / 2, height / 2);
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }


    /**
     * 设置分割线颜色
     */

    private void setNumberPickerDividerColor(NumberPicker number) {
        // NumberPicker has no setter for its divider, so the private mSelectionDivider field is
        // found by name and replaced. If no such field exists, the loop ends with no change; a
        // failed set is only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(number, new ColorDrawable(ContextCompat.getColor(context, R.color.theme_color)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvChose:
                // Month 3 and day 15 give the text 3月15日. The listener is called without a null
                // check, so it must be non-null.
                pickValue = String.format("%d月%d日", monthPicker.getValue(), dayPicker.getValue());
                mOnChooseValueListener.onChose(pickValue);
                cancel();
                break;
        }
    }


}
