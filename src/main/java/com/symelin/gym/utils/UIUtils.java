/*
 * Shows the message as a short Toast in the given activity's context.
 */
package com.symelin.gym.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtils {

    /**
     * 显示短时间的Toast
     */
    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
