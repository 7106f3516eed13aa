/*
 * Converts dp values to pixels using the screen density.
 */
package com.symelin.gym.utils;

import android.content.Context;

/**
 * 单位转换工具
 */
public class DensityUtil {

    /**
     * dp转px(四舍五入),例如密度为3时10dp为30px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest. For example, at density 1.5, 13dp is
        // 19.5 and becomes 20 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
