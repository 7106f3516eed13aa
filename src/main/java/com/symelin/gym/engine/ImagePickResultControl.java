/*
 * Turns an activity result from the camera or the gallery into a saved, resized image file and
 * reports its path. getImage stores the result and dispatches on request code 9001 for the camera
 * and 9003 for the gallery, only when the result is RESULT_OK. Each source path goes through
 * ImageUtils.bitmapChangeSize with 600 by 600, is saved by ImageUtils.saveImage under a new name,
 * and is given to success; an IOException calls failed instead. Other codes and cancelled results
 * call neither.
 */
package com.symelin.gym.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.symelin.gym.engine.net.AESUtil;
import com.symelin.gym.utils.FileUtils;
import com.symelin.gym.utils.ImageUtils;

import java.io.IOException;

public class ImagePickResultControl {
    private Context context;
    private int requestCode;
    private int resultCode;
    private Intent intent;
    private OnImageGetSuccessListener listener;

    public ImagePickResultControl(Context context) {
        this.context = context;
    }

    /**
     * 9001 and 9003 must match the request codes used when the camera or gallery was launched.
     */
    public void getImage(int requestCode, int resultCode, Intent intent, OnImageGetSuccessListener listener) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
        this.listener = listener;
        switch (requestCode) {
            case 9001:
                //拍照返回
                if (resultCode == Activity.RESULT_OK)
                    obtainPhoto();
                break;
            case 9003:
                //图库返回
                if (resultCode == Activity.RESULT_OK)
                    obtainPickedPhoto();
                break;
        }
    }

    //获取图库拾取图片
    private void obtainPickedPhoto() {
        // The picked URI is queried for its MediaStore DATA column to get a file path for the
        // resizer.
        Uri selectedImage = intent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        String path = null;
        try {
            // If saving throws, failed is called instead of success, as for a camera photo.
            path = ImageUtils.saveImage(ImageUtils.bitmapChangeSize(picturePath, 600, 600), context, getName(), 80);
            if (listener != null) {
                listener.success(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.failed();
            }
        } finally {
            cursor.close();
        }
    }
    /**
     * Names look like gym_<key>.jpeg, with the key from AESUtil.generateKey.
     */
    private String getName() {
        return "gym_" + AESUtil.generateKey() + ".jpeg";
    }
    //获取拍照后的图片
    private void obtainPhoto() {
        String path = null;
        try {
            path = ImageUtils.saveImage(
                    ImageUtils.bitmapChangeSize(
                            FileUtils.getRealFilePath(context, ImageUtils.imageUriFromCamera),
                            600,
                            600),
                    context,
                    getName(), 80);
            if (listener != null) {
                listener.success(path);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.failed();
            }
        }

    }
    public interface OnImageGetSuccessListener {
        void success(String path);

        void failed();
    }
}
