/*
 * Resolves a Uri to a file path and reads this app's version name and version code from the
 * package manager.
 */
package com.symelin.gym.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件及应用版本工具
 */
public class FileUtils {

    /**
     * 由Uri得到文件的绝对路径。file:(或没有scheme)直接取路径,content:从媒体库的DATA列读取;
     * 读取不到时返回null。
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        // A Uri without a scheme is treated as a plain path, so "/sdcard/a.jpg" returns itself.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the content provider for the DATA column only. Providers that don't expose that
            // column lead to a null result.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the column is missing, in which case the path
                    // stays null.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 当前应用的版本名(versionName)
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            return "";
        }
    }

    /**
     * 当前应用的版本号(versionCode)
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 if the package can't be found, the same way getVersion falls back to an
            // empty name.
            return 0;
        }
    }
}
