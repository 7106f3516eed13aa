/*
 * A number-wheel dialog that lets the user pick an integer within a range and confirm it. The
 * constructor stores the range, the starting value, the unit and the callback, then calls
 * buildView, so every field buildView reads must be set before that call. buildView inflates the
 * layout, restyles and configures the NumberPicker, fixes the box at 300×200 dp centred in the
 * parent, and scales it in when the dialog shows. Pressing tvChose sends the wheel's value with
 * the unit appended to the callback and cancels the dialog.
 */
package com.symelin.gym.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NumBerPickerDialog extends BaseFullDialog implements View.OnClickListener {

    private final String unit;
    private final int minValue;
    private final int maxValue;
    private final Context context;
    private NumberPicker numberPicker;
    private int width;
    private int height;
    /**
     * Updated on every wheel scroll; the confirm click reads the picker directly, not this field.
     */
    private String pickValue;


    public interface OnChooseValueListener {
        void onChose(String value);
    }

    private OnChooseValueListener mOnChooseValueListener;
    private int selectValue;

    public NumBerPickerDialog(Context context, int minValue, int maxValue, int selectValue, String unit,
                              OnChooseValueListener mOnChooseValueListener) {
        super(context);
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.selectValue = selectValue;
        this.unit = unit;
        this.mOnChooseValueListener = mOnChooseValueListener;
        buildView();
    }

    private void buildView() {
        width = DensityUtil.dip2px(context, 300);
        height = DensityUtil.dip2px(context, 200);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_num_picker, null);
        // Clicks on the root view reach onClick but match no case, so they do nothing; only
        // tvChose acts.
        view.setOnClickListener(this);

        numberPicker = (NumberPicker) view.findViewById(R.id.numPicker);
        // The divider drawable is replaced before the picker is shown, so the first draw already
        // uses the theme colour.
        setNumberPickerDividerColor(numberPicker);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Each row shows the value followed by the unit, e.g. 5 with unit "min" shows
                // "5min".
                return value + unit;
            }
        });
        // Calls the picker's private changeValueByOne(true) through reflection; if the method is
        // missing or the call fails, the stack trace is printed and setup continues.
        try {
            Method method = numberPicker.getClass().getDeclaredMethod("changeValueByOne",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(numberPicker, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The range is set before setValue, so the starting value is applied against the final min
        // and max.
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setValue(selectValue);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // Scrolling to 12 with unit "kg" stores "12kg".
                pickValue = newValue + unit;
            }
        });
        view.findViewById(R.id.tvChose).setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);


        addCustomView(view);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Grows the box from half size to full size, pivoting on its centre.
                view.startAnimation(getScaleAnimation(0.5f, 1.0f));
            }
        });

    }

    private ScaleAnimation getScaleAnimation(float startFraction, float endFraction) {
        // The pivot is (width / 2, height / 2), the centre of the 300×200 dp box, because the view
        // is given exactly that size.
        ScaleAnimation animation = new ScaleAnimation(startFraction, endFraction, startFraction, endFraction, width / 2, height / 2);
        animation.setDuration(300);
        return animation;
    }

    private void setNumberPickerDividerColor(NumberPicker number) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // The private selection divider is found by field name; if no field has that name, the
            // loop ends and the default divider stays.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvChose:
                Log.i("onClick", "onClick:tvChose");
                // The value is formatted here the same way as the wheel rows, number then unit, so
                // the callback gets the text the user saw.
                mOnChooseValueListener.onChose(numberPicker.getValue() + unit);
                cancel();
                break;
        }
    }
}
