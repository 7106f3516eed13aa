/*
 * One square tile of an image grid, in one of two modes fixed at construction. A TYPE_UPLOAD tile
 * is a white square outlined in gray with a plus drawn on it. A TYPE_VIEW tile holds an image, a
 * cancel button over its top-right corner and a progress overlay, and uploads a local file through
 * startUpload. The upload sends a signed multipart form and posts its progress to the UI thread.
 * When it ends, the tile stores the returned relative URL, sets isLoadOver and notifies the
 * ImageUpLoadListener, while the cancel button calls OnItemClickListener and disposes the request.
 */
package com.symelin.gym.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symelin.gym.R;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ProgressListener;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.engine.net.UploadFileRequestBody;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureItem extends RelativeLayout {
    /**
     * Chosen in the constructor; only TYPE_VIEW creates imageView and progressView, so startUpload
     * and getImageRect need that type.
     */
    public final static int TYPE_UPLOAD = 0, TYPE_VIEW = 1;
    private int type;
    private ImageView imageView;
    private ImageUpLoadListener mLoadListener;
    /**
     * Outer tile edge in pixels as passed in; imageViewSize is derived from it.
     */
    private int itemSize;
    private int imageViewSize;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Upload limit of 1 MiB, 1048576 bytes; a file of exactly this size passes.
     */
    private final static int IMAGE_MAXSIZE = 1024 * 1024;
    private int cancelBtnSize;
    private String imgPath;
    private UploadProgressView progressView;
    /**
     * Becomes true once an upload ends in success or failure; stays false while uploading or after
     * a cancel.
     */
    private boolean isLoadOver = false;
    /**
     * Kept so the cancel button can dispose the running request.
     */
    private DisposableObserver<ResponseBody> requestSubscriber;

    public PictureItem(Context context, int size, int type) {
        super(context);
        this.context = context;
        this.itemSize = size;
        this.type = type;
        initView();
    }


    private void initView() {
        // Sizes must exist before either mode builds children, which use them.
        initSize();
        switch (type) {
            case TYPE_UPLOAD:
                initUploadView();
                break;
            case TYPE_VIEW:
                initPictureView();
                break;
        }
    }

    private void initSize() {
        cancelBtnSize = DensityUtil.dip2px(context, 20);
        // The image is smaller by half the cancel button, so the right-aligned button overlaps its
        // corner: with itemSize 300 and a 60 px button the image is 270.
        imageViewSize = itemSize - cancelBtnSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the upload tile paints; a ViewGroup without a background normally skips onDraw, and
        // initUploadView sets one.
        switch (type) {
            case TYPE_UPLOAD:
                drawBackground(canvas);
                break;
        }
    }

    /**
     * 获取图像的矩形
     *
     * @return 矩形
     */
    public Rect getImageRect() {
        Rect rect = new Rect();
        // Fills the rect with imageView's visible area in root-view coordinates; meaningful only
        // once it is laid out.
        imageView.getGlobalVisibleRect(rect);
        return rect;
    }

    private void drawBackground(Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.text_color_gray));
        int lineW = DensityUtil.dip2px(context, 5);
        p.setStrokeWidth(lineW);
        // Four lines trace the square border at the image size, each 5 dp thick.
        canvas.drawLine(0, 0, imageViewSize, 0, p);
        canvas.drawLine(imageViewSize, 0, imageViewSize, imageViewSize, p);
        canvas.drawLine(0, imageViewSize, imageViewSize, imageViewSize, p);
        canvas.drawLine(0, 0, 0, imageViewSize, p);

        // Draws a centred plus: with imageViewSize 200, forkW is 50 and dash 75, so each arm runs
        // from 75 to 125 across the middle at 100.
        int forkW = imageViewSize / 4;
        int dash = (imageViewSize - forkW) / 2;
        canvas.drawLine(dash, imageViewSize / 2, dash + forkW, imageViewSize / 2, p);
        canvas.drawLine(imageViewSize / 2, dash, imageViewSize / 2, dash + forkW, p);
    }

    public void startUpload(String target) {
        // Shows the local file as a preview before any network work and resets progress to zero.
        imageView.setBackgroundDrawable(Drawable.createFromPath(target));
        progressView.startDraw(0, 0);
        final File img = new File(target);
        // Rejects files above the limit without sending; mLoadListener must already be set, as it
        // is called without a null check.
        if (img.length() > IMAGE_MAXSIZE) {
            mLoadListener.error(this);
            UIUtils.showToast((Activity) context, "图片尺寸过大请重新选择~");
        } else {
            Log.i("saveImage", "saveImage:" + img.getAbsolutePath());
            Log.i("saveImage", "saveImageSize:" + img.length());
            uploadImage(img);
        }
    }

    private void uploadImage(final File file) {
        // Wraps the multipart body so progress can be reported while it is written.
        final UploadFileRequestBody requestBody = new UploadFileRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(final long hasWrittenLen, final long totalLen, final boolean hasFinish) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.updateProgress(hasWrittenLen, totalLen);
                        if (hasFinish) {
                            removeView(progressView);
                        }
                    }
                });
            }
        });
        String fileName = file.getAbsolutePath();
        // Keeps the part after the last '/'; a path with none gives lastIndexOf -1, so the whole
        // path is kept.
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        Log.i("saveImage", "saveImage:" + fileName);
        Map<String, String> params = HttpRequestServer.getMetaParams();
        RequestBody realRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appid", params.get("appid"))
                .addFormDataPart("stamp", params.get("stamp"))
                .addFormDataPart("sign", HttpRequestServer.getSignedValues(params))
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/*"), file))
                .build();

        requestBody.setRequestBody(realRequestBody);

        // Each path through onError and onNext sets isLoadOver and calls one of error or
        // onLoadOver.
        requestSubscriber = new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                UIUtils.showToast((Activity) context, "上传失败");
                mLoadListener.error(PictureItem.this);
                isLoadOver = true;
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the whole body and can throw IOException, handled below.
                    ResponseResult result = new ResponseResult(responseBody.string(), context);
                    if (result.isSuccess()) {
                        JSONObject object = new JSONObject(result.getData());
                        JSONArray array = object.getJSONArray("data");
                        // Takes relativeURL from the first entry of data. A failed result or an
                        // unreadable answer ends the upload as onError does.
                        imgPath = array.getJSONObject(0).getString("relativeURL");
                        // isLoadOver and imgPath are set before onLoadOver runs, so the listener
                        // sees the finished state and can read getImgPath.
                        isLoadOver = true;
                        mLoadListener.onLoadOver(PictureItem.this);
                    } else {
                        // Shows the server's decoded data field as the failure message.
                        UIUtils.showToast((Activity) context, result.getDecodeValue("data", result.getData()));
                        mLoadListener.error(PictureItem.this);
                        isLoadOver = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadListener.error(PictureItem.this);
                    isLoadOver = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    mLoadListener.error(PictureItem.this);
                    isLoadOver = true;
                }
            }
        };
        // Posts to "resources" through HttpRequestServer, delivering the response to
        // requestSubscriber.
        HttpRequestServer.create(context)
                .uploadFile("resources", requestBody, requestSubscriber);
    }

    private void initUploadView() {
        setBackgroundColor(Color.WHITE);
    }

    private void initPictureView() {
        // The order sets stacking: image first, then cancel button, then the progress overlay on
        // top.
        initImageView();
        initCancelBtn();
        initProgress();
    }

    public String getImgPath() {
        return imgPath;
    }

    private void initProgress() {
        int width = imageViewSize;
        // The overlay matches the image size and is centred over it.
        progressView = new UploadProgressView(context, width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressView, layoutParams);
    }

    private void initImageView() {
        imageView = new ImageView(context);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are optional; clicks do nothing when none is set.
                if (listener != null) {
                    listener.onImageClick(PictureItem.this);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, layoutParams);
    }

    private void initCancelBtn() {
        Button cancelBtn = new Button(context);
        cancelBtn.setBackgroundResource(R.mipmap.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(PictureItem.this);
                }
                // After dispose no response reaches the observer, so neither upload callback runs
                // and isLoadOver stays false.
                if(requestSubscriber != null){
                    requestSubscriber.dispose();
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cancelBtnSize, cancelBtnSize);
        // Sits at the top right of the tile, where it overhangs the smaller centred image.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelBtn.setLayoutParams(layoutParams);
        addView(cancelBtn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == TYPE_VIEW) {
            // A view tile takes the full itemSize; an upload tile takes only imageViewSize,
            // matching its drawn square.
            setMeasuredDimension(itemSize, itemSize);
        } else {
            setMeasuredDimension(imageViewSize, imageViewSize);
        }
        int childWidthSize = getMeasuredWidth();
        //高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public boolean getIsloadOver() {
        return isLoadOver;
    }


    /**
     * 上传图片的监听器
     */
    public interface ImageUpLoadListener {
        /**
         * Called once the server reported success and imgPath holds the returned relativeURL.
         */
        void onLoadOver(PictureItem mPictureItem);

        /**
         * Called when the file is too large, the request fails, or the answer is not a success or
         * cannot be read.
         */
        void error(PictureItem mPictureItem);
    }


    public interface OnItemClickListener {
        /**
         * Called when the cancel button is tapped, before the request is disposed.
         */
        void onCancel(PictureItem mPictureItem);

        void onImageClick(PictureItem mPictureItem);
    }

    public void setImageUpLoadListener(ImageUpLoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    /**
     * This listener receives image clicks as well as cancels.
     */
    public void setOnDeleteListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}
