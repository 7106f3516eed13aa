/*
 * Downloads images over HTTP and shows them in ImageViews, with a disk cache. display is the
 * shared path. It marks the view with the full URL, shows a placeholder, then on an IO thread gets
 * the bytes from getBytes, which checks the cache before the network. The bytes are decoded as a
 * GIF or as a downsampled bitmap, cropped to a circle if asked, and the result is delivered on the
 * main thread. The result is applied only if the view's tag still holds the same URL. That check
 * lets one view be reused for many loads without an old image replacing a newer one.
 */
package com.symelin.gym.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 网络图片加载:OkHttp下载,磁盘缓存在 cacheDir/image_cache(文件名为地址的md5),
 * 解码后在主线程显示。相对地址(不以http开头)拼接在server_url之后。
 */
public class NetworkImageLoadPresenter {
    /**
     * Folder under the app cache directory. calculateCacheSize and cleanCacheAll only look at the
     * files directly inside it.
     */
    private static final String CACHE_DIR = "image_cache";

    // 所有加载共用一个OkHttpClient
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Used for resources, display metrics, the cache directory and the server_url string.
     */
    private Context context;

    /**
     * Each call returns a new presenter, but all of them share the static client and the same
     * cache folder.
     */
    public static NetworkImageLoadPresenter create(Context context) {
        return new NetworkImageLoadPresenter(context);
    }

    private NetworkImageLoadPresenter(Context context) {
        this.context = context;
    }

    /**
     * 加载图片。地址为空时清空图片。GifImageView收到GIF时播放动画。
     */
    public void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag also makes any load still running for this view drop its result,
            // because onNext compares the URL with the tag.
            imageView.setTag(null);
            imageView.setImageDrawable(null);
            return;
        }
        display(imageView, url, false, 0);
    }

    /**
     * 加载圆形图片(头像)。地址为空时显示默认头像。
     */
    public void loadCircleImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.mipmap.profle);
            return;
        }
        display(imageView, url, true, 0);
    }

    /**
     * 加载圆形图片,显示为sizeDp x sizeDp的drawable(用于Toolbar的导航按钮)。地址为空时显示默认头像。
     */
    public void loadCircleImage(ImageView imageView, String url, int sizeDp) {
        // Converted before the empty check, because the placeholder needs the same pixel size as
        // the loaded image.
        int sizePx = DensityUtil.dip2px(context, sizeDp);
        if (TextUtils.isEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageDrawable(placeholder(sizePx));
            return;
        }
        display(imageView, url, true, sizePx);
    }

    /**
     * @return 磁盘缓存的大小,如"35KB"、"1.2MB"
     */
    public String calculateCacheSize() {
        long size = 0;
        // listFiles returns null while the folder does not exist yet, which gives "0KB".
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        // Below 1 MB, whole kilobytes are shown, rounded down: 36,000 bytes gives "35KB".
        // 1,300,000 bytes gives 1,300,000 / 1,048,576 ≈ 1.24, shown as "1.2MB".
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%dKB", size / 1024);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
    }

    /**
     * 清除全部图片缓存
     */
    public void cleanCacheAll() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // The delete result is ignored. Leftover .tmp files in the folder are removed as
                // well.
                file.delete();
            }
        }
    }

    /**
     * @param circle 是否裁剪为圆形
     * @param sizePx 圆形图片的边长,0表示按原图
     */
    private void display(final ImageView imageView, String url, final boolean circle, final int sizePx) {
        // The full URL serves both as the view tag and, through md5, as the cache file name.
        final String fullUrl = getFullUrl(url);
        // GIF decoding is only tried for a GifImageView. For any other view, a GIF is decoded as a
        // still bitmap.
        final boolean gifTarget = imageView instanceof GifImageView;
        // The view may be re-targeted while loading; only the latest url is shown.
        imageView.setTag(fullUrl);

        // 加载中:头像显示默认头像,其它图片清空
        if (circle) {
            if (sizePx > 0) {
                imageView.setImageDrawable(placeholder(sizePx));
            } else {
                imageView.setImageResource(R.mipmap.profle);
            }
        } else {
            imageView.setImageDrawable(null);
        }

        // Read on the calling thread. The screen size is the decode limit, so no bitmap is decoded
        // much larger than the display.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                // Any IOException from the cache or the network ends the stream in onError, so the
                // placeholder stays.
                byte[] bytes = getBytes(fullUrl);
                if (gifTarget && isGif(bytes)) {
                    try {
                        e.onNext(new GifDrawable(bytes));
                        e.onComplete();
                        return;
                    } catch (Throwable t) {
                        // 无法播放时按普通图片显示
                        t.printStackTrace();
                    }
                }
                Bitmap bitmap = decode(bytes, metrics.widthPixels, metrics.heightPixels);
                if (bitmap == null) {
                    // decodeByteArray returns null for bytes it cannot decode. Throwing sends this
                    // case to onError instead of showing nothing.
                    throw new IOException("cannot decode " + fullUrl);
                }
                if (circle) {
                    // Cropped on the IO thread, so the main thread only has to set the finished
                    // bitmap.
                    bitmap = toCircle(bitmap, sizePx);
                }
                e.onNext(bitmap);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(@NonNull Object result) {
                        // A later call to display or loadImage changed the tag, so this result
                        // belongs to an older request and is dropped.
                        if (!fullUrl.equals(imageView.getTag())) {
                            return;
                        }
                        if (result instanceof Drawable) {
                            imageView.setImageDrawable((Drawable) result);
                        } else {
                            show(imageView, (Bitmap) result, sizePx);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The placeholder (or nothing) stays.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void show(ImageView imageView, Bitmap bitmap, int sizePx) {
        if (sizePx > 0) {
            // sizePx > 0 only for the toolbar variant. The drawable then reports exactly sizePx as
            // its size.
            imageView.setImageDrawable(sizedDrawable(bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * A drawable whose intrinsic size is the bitmap's pixel size.
     */
    private Drawable sizedDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTargetDensity(bitmap.getDensity());
        return drawable;
    }

    private Drawable placeholder(int sizePx) {
        return ImageUtils.zoomDrawable(context.getResources().getDrawable(R.mipmap.profle), sizePx, sizePx);
    }

    /**
     * 相对地址拼接服务器地址,如"files/a.png" -> "http://localhost:8090/files/a.png"
     */
    private String getFullUrl(String url) {
        // Also matches "https" addresses, which are used as they are.
        if (url.startsWith("http")) {
            return url;
        }
        String base = context.getString(R.string.server_url);
        if (base.endsWith("/") && url.startsWith("/")) {
            url = url.substring(1);
        }
        return base + url;
    }

    private File getCacheDir() {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * 先读磁盘缓存,没有时下载并写入缓存。Runs off the main thread.
     */
    private byte[] getBytes(String fullUrl) throws IOException {
        File dir = getCacheDir();
        // The MD5 hex of the full URL is always 32 characters, so any URL maps to a valid file
        // name.
        File file = new File(dir, md5(fullUrl));
        // A cached file is used without any expiry check. Only cleanCacheAll removes it.
        if (file.exists()) {
            return readFile(file);
        }
        // A blocking call, which is fine here because getBytes only runs on the IO scheduler.
        Response response = client.newCall(new Request.Builder().url(fullUrl).build()).execute();
        byte[] bytes;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + fullUrl);
            }
            bytes = response.body().bytes();
        } finally {
            // Closing in finally frees the connection both on success and when a non-2xx status
            // throws.
            response.close();
        }
        dir.mkdirs();
        // Written to a temp file first, so a half-written file is never read as the cache.
        File temp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        // If the rename fails, the temp file is removed. The downloaded bytes are still returned
        // and shown, just not cached.
        if (!temp.renameTo(file)) {
            temp.delete();
        }
        return bytes;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sized to the file length, so most reads fill the stream without it having to grow.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean isGif(byte[] bytes) {
        // GIF files start with the ASCII letters "GIF". Checking only those bytes avoids decoding
        // the whole file.
        return bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
    }

    /**
     * 按2的倍数采样,使图片不明显大于reqWidth x reqHeight
     */
    private static Bitmap decode(byte[] bytes, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // Doubles while halving again still covers both limits. For example, a 4320x7680 image on
        // a 1080x1920 screen gives 2, then 4 (1080x1920), and stops before 8. If the bounds can't
        // be read, the sizes stay negative, the sample is 1, and the second decode returns null.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * 取中间的正方形裁剪为圆形
     *
     * @param size 输出边长,0表示按正方形原大小
     */
    private static Bitmap toCircle(Bitmap source, int size) {
        // Uses the shorter edge, so the center square of the source is used. For example, 800x600
        // uses the 600x600 area starting at x=100.
        int side = Math.min(source.getWidth(), source.getHeight());
        int outSize = size > 0 ? size : side;
        Bitmap output = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(outSize / 2f, outSize / 2f, outSize / 2f, paint);
        // The circle is drawn first. SRC_IN then keeps the bitmap's pixels only where the circle
        // already covers the canvas, which makes the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        // Scales the source square to outSize, which may make it smaller or larger.
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, outSize, outSize), paint);
        return output;
    }

    private static String md5(String value) {
        try {
            // MD5 and UTF-8 are guaranteed on every Java platform, so the catch blocks below are
            // not reached in practice.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a negative byte into 0..255, so each byte gives exactly two hex
                // digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
