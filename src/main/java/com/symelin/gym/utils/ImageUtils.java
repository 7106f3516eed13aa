/*
 * Picks, crops and processes pictures. A chooser starts the camera or the gallery, and a system
 * crop may follow. Each result returns to the calling activity's onActivityResult under 9001, 9003
 * or 9002. The camera's target Uri lives in the static imageUriFromCamera, which is set just
 * before the camera starts, so it must be read after the camera returns and before another
 * capture. cropImageUri returns its output Uri for the caller to read later with
 * decodeUriAsBitmap, and the other helpers shrink, round, rescale or save bitmaps.
 */
package com.symelin.gym.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具:拍照/相册选择、裁剪、缩放、保存
 */
public class ImageUtils {
    //拍照
    private static final int REQUEST_CAMERA = 9001;
    //裁剪
    private static final int REQUEST_CROP = 9002;
    //相册
    private static final int REQUEST_GALLERY = 9003;

    /**
     * 拍照时照片的保存位置,在启动相机时设置,在onActivityResult(9001)中读取
     */
    public static Uri imageUriFromCamera;

    /**
     * 弹出选择框:拍照(9001)或从相册选择(9003),结果回到activity的onActivityResult
     */
    public static void showPictureSelector(final Activity activity) {
        ItemDialogUtil.showItemDialog(activity, new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 starts the camera; any other index opens the gallery.
                if (which == 0) {
                    openCamera(activity);
                } else {
                    openGallery(activity);
                }
            }
        });
    }

    private static void openCamera(Activity activity) {
        // Overwritten on every capture, so only the latest photo can be found; with EXTRA_OUTPUT
        // set, the camera writes the photo to this location.
        imageUriFromCamera = createImageUri(activity, "camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 裁剪图片(结果码9002)
     *
     * @return 裁剪结果的保存位置
     */
    public static Uri cropImageUri(Uri uri, int outputX, int outputY, Activity activity) {
        // The crop result goes to this new file, because return-data is off and the picture is not
        // carried in the result intent.
        Uri output = createImageUri(activity, "crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Using the output size as the aspect keeps the crop box the same shape as the output, so
        // 300 by 300 gives a square box.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return output;
    }

    /**
     * 一个新的图片文件Uri,位于外部缓存目录(没有外部存储时用内部缓存目录)
     */
    private static Uri createImageUri(Context context, String prefix) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The name looks like crop_<millis>.jpg; two calls with the same prefix within one
        // millisecond share a file.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        return Uri.fromFile(file);
    }

    /**
     * 读取Uri对应的图片,读不到时返回null
     */
    public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
        // Returns null when the Uri cannot be opened, and decodeStream also gives null for data it
        // cannot decode; the stream is closed in finally on every path.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以JPEG格式保存到应用的缓存目录
     *
     * @param quality 0-100
     * @return 文件的绝对路径
     */
    public static String saveImage(Bitmap bitmap, Context context, String fileName, int quality) throws IOException {
        // A picture that could not be decoded fails like a write error.
        if (bitmap == null) {
            throw new IOException("no bitmap to save");
        }
        // Uses the internal cache, unlike createImageUri, and a file of the same name is replaced.
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 读取图片并缩小到不超过width x height(保持宽高比,不放大),读不到时返回null
     */
    public static Bitmap bitmapChangeSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 先按2的倍数采样,减少内存占用
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers the target on both sides: a
        // 4000x3000 file for 800x600 stops at 4 and decodes at about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits both sides: 1000x750 into 800x600 gives 0.8. A ratio of 1 or more
        // returns the decoded bitmap without enlarging it.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return the same object when the size is unchanged, and recycling
        // it then would ruin the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 圆角图片
     *
     * @param radius 圆角半径(px)
     */
    public static Bitmap toRoundCornerImage(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 先画圆角矩形,再只在其内部画原图
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source only where the rounded rectangle already drew, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 把drawable缩放为width x height(px)
     */
    public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, and they stay changed after the call;
        // the drawable is stretched to fill width by height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        BitmapDrawable result = new BitmapDrawable(null, bitmap);
        // Keeps the intrinsic size equal to the bitmap's pixel size.
        result.setTargetDensity(bitmap.getDensity());
        return result;
    }
}
