/*
 * Stores and reads persisted session and app values in two private preference files chosen by
 * name. One holds the login flag, token and user id; the other holds the first-launch flag, the
 * device-upload flag and the device id. Each method opens its file through the Context, so calls
 * need no set order and the values outlive the process.
 */
package com.symelin.gym.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SharedPreferencesUtils {

    public static final String SP_NAME = "user_login";
    /**
     * File for the login flag, token and user id; clearUserInfo empties all of it at once.
     */
    private static final String USER_INFO="user_info";
    /**
     * File for app-level values, which clearUserInfo leaves untouched.
     */
    private static final String APP_INFO="app_info";

    /**
     * 保存登录信息
     *
     * @param context 上下文
     */
    public static void saveLoginStatus(Context context, boolean isLogin) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // commit() writes synchronously, so a read made right after this call sees the new value;
        // its boolean result is ignored.
        sp.edit().putBoolean("login_state", isLogin).commit();
    }

    /**
     * 获取登录状态
     *
     * @param context 上下文
     */
    public static boolean getLoginStatus(Context context, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return preferences.getBoolean("login_state", defValue);
    }

    public static void saveUserStatus(Context context, String token,int userID) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // Both keys go into one editor and one commit, so the token and the id are saved together.
        sp.edit().putString("token", token).putInt("user_id",userID).commit();
    }


    public static String getToken(Context context,String defValue){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // Returns defValue when no token is stored, for example after clearUserInfo.
        return preferences.getString("token",defValue);
    }
    public static int getUserID(Context context,int defValue){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return preferences.getInt("user_id",defValue);
    }
    public static void saveFirstLaunchStatus(Context context, boolean isFirstLaunch) {
        SharedPreferences sp = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        sp.edit().putBoolean("launch", isFirstLaunch).commit();
    }
    public static boolean getFirstLaunchStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as not first launch until true is saved.
        return preferences.getBoolean("launch",false);
    }
    
    public static void saveHasUploadDevice(Context context, boolean isSuccess) {
        SharedPreferences sp = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        sp.edit().putBoolean("upload", isSuccess).commit();
    }
    public static boolean getHasUploadDevice(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        return preferences.getBoolean("upload",false);
    }
    public static void saveDeviceID(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        sp.edit().putInt("device", id).commit();
    }

    public static int getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        // Returns 0 when no id is stored, so a saved id of 0 reads the same as no id.
        return sp.getInt("device", 0);
    }

    public static void clearUserInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // clear() removes every key in the user file, so getLoginStatus then returns its defValue.
        sp.edit().clear().commit();
    }
}
