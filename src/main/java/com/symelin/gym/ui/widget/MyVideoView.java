/*
 * Plays one video from a URL inside a black box, with a translucent cover on top that shows a
 * first-frame thumbnail and a centred button. The button's tag holds one of the three FUNCTION_
 * constants. setFunctionBtn sets that tag, the icon and the cover, and the click handler reads the
 * tag back to play, restart from 0 or resume at the position saved on error. play hides the cover,
 * and the error and completion callbacks bring it back. The thumbnail is read on an IO thread and
 * applied on the main thread.
 */
package com.symelin.gym.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.symelin.gym.R;
import com.symelin.gym.utils.DensityUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

public class MyVideoView extends RelativeLayout {
    /**
     * Height in pixels shared by the video and the cover so both fill the same area; set once in
     * initView.
     */
    private int height = 0;

    private VideoView videoView;
    private Context context;
    private RelativeLayout coverView;
    private ImageView btnFunction;

    private final String url;
    /**
     * Position in milliseconds saved by the error callback and used by the refresh action to
     * resume from there.
     */
    private int currentPosition = 0;//当前视频播放的位置
    /**
     * Values stored as the button's tag and switched on by the click handler, so they must stay
     * distinct.
     */
    private static final int FUNCTION_PLAY = 0;
    private static final int FUNCTION_REPLAY = 1;
    private static final int FUNCTION_REFRESH = 2;

    public MyVideoView(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.BLACK);
        // Casts context to Activity, so the view must be created with an Activity; multiplying
        // before dividing keeps integer precision: with a 1080 px display and 30 dp giving 90 px,
        // height is (1080 - 90) * 2 / 3 = 660.
        height = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 30)) * 2 / 3;
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(CENTER_IN_PARENT);
        MediaController controller = new MediaController(context);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
        videoView.setMinimumHeight(height);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            //当视频文件准备就绪时回调的方法
            public void onPrepared(MediaPlayer mp) {
            }
        });
        //设置当播放过程中产生错误时调用的回调函数
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Saves where playback stopped so refresh can seek back to it; returning true
                // marks the error handled, so VideoView shows no error dialog and does not call
                // the completion listener.
                currentPosition = mp.getCurrentPosition();
                setFunctionBtn(FUNCTION_REFRESH);
                return true;
            }
        });
        //设置当完成播放时需要调用的回调函数
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成时
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("MyVideoView", "position:" + videoView.getCurrentPosition());
                // Shows the replay button only when the reported position has reached the
                // duration; otherwise the cover stays hidden.
                if (videoView.getCurrentPosition() >= videoView.getDuration()) {//播放完
                    setFunctionBtn(FUNCTION_REPLAY);
                }
            }
        });

        videoView.requestFocus();
        // The video is added before initCover adds the cover, so the cover is drawn above it.
        addView(videoView, params);
        initCover();
    }



    private void initCover() {
        coverView = new RelativeLayout(context);
        coverView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(coverView);
        // Thumbnail loading starts here in the background and fills the cover later; the button is
        // built meanwhile.
        createVideoThumbnail(url);
        btnFunction = new ImageView(context);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40));
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnFunction.setLayoutParams(btnParams);
        btnFunction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is unboxed to int, so it must already have been set by setFunctionBtn;
                // initCover does this before returning.
                switch ((int) v.getTag()) {
                    case FUNCTION_PLAY:
                        play();
                        break;
                    case FUNCTION_REPLAY:
                        videoView.seekTo(0);
                        play();
                        break;
                    case FUNCTION_REFRESH:
                        // Resumes from the position saved in the error callback.
                        videoView.seekTo(currentPosition);
                        play();
                        break;
                    default:
                        break;
                }
            }
        });
        coverView.addView(btnFunction);
        // Sets the first tag, so a click before any playback event takes the play path.
        setFunctionBtn(FUNCTION_PLAY);
    }

    private void play() {
        // Dropping the thumbnail means later showings of the cover use only the translucent color
        // set by setFunctionBtn.
        coverView.setBackgroundDrawable(null);
        coverView.setVisibility(GONE);
        videoView.start();
    }

    private void setFunctionBtn(int function) {
        switch (function) {
            case FUNCTION_PLAY:
                btnFunction.setBackgroundResource(R.drawable.icon_play);
                // Each case replaces the cover background with black at alpha 88 of 255; the
                // thumbnail still shows at start because it is delivered to the main thread after
                // this first call.
                coverView.setBackgroundColor(Color.argb(88, 0, 0, 0));
                break;
            case FUNCTION_REPLAY:
                btnFunction.setBackgroundResource(R.drawable.icon_replay);
                coverView.setBackgroundColor(Color.argb(88, 0, 0, 0));
                break;
            case FUNCTION_REFRESH:
                btnFunction.setBackgroundResource(R.drawable.icon_refresh);
                coverView.setBackgroundColor(Color.argb(88, 0, 0, 0));
                break;
            default:
                break;
        }
        // The tag is the only record of the current action; the click handler reads it back.
        btnFunction.setTag(function);
        coverView.setVisibility(VISIBLE);
    }

    private void createVideoThumbnail(final String url) {
        Observable<Bitmap> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                // Runs on an IO thread because of subscribeOn below; an exception here reaches
                // onError, which does nothing, so the cover keeps no thumbnail.
                Bitmap bitmap = getBitmap(url);
                e.onNext(bitmap);
            }
        });

        // observeOn delivers the bitmap on the main thread so the view is touched only there;
        // subscribeOn puts frame extraction on an IO thread wherever it sits in the chain.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver<Bitmap>() {
                    @Override
                    public void onNext(@NonNull Bitmap bitmap) {
                        coverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private Bitmap getBitmap(String url) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the overload that accepts a network URL.
            retriever.setDataSource(url, new HashMap<String, String>());
            // The time is in microseconds, so this asks for the frame nearest 1 ms; OPTION_CLOSEST
            // may return a frame that is not a sync frame.
            return retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            // Released in finally so native resources are freed even when setDataSource or
            // extraction throws.
            retriever.release();
        }
    }

}
