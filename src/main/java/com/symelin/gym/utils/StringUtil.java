/*
 * Reports whether a string has any character outside the pattern's Chinese-character range, ASCII
 * letters, digits and underscore.
 */
package com.symelin.gym.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {
    // 合法字符之外的任意一个字符:汉字、字母、数字、下划线以外
    private static final Pattern ILLEGAL = Pattern.compile("[^\\u4e00-\\u9fa5a-zA-Z0-9_]");

    /**
     * @return true 表示包含非法字符(汉字、字母、数字、下划线以外的字符),空串为false
     */
    public static boolean checkString(String value) {
        return ILLEGAL.matcher(value).find();
    }
}
