/*
 * Builds a tutorial's detail page at run time from the Fitness object passed in the "fitness"
 * extra. Each detail entry becomes a text view or a GIF-capable image view appended to the content
 * layout. Each of those views is then filled from the entry at the same index. Finally the issue
 * date is inserted at the top and, when the tutorial has a video URL, a video player is placed
 * below it. Back presses, pausing and orientation changes are passed on to the video player
 * library and the status bar.
 */
package com.symelin.gym.aty;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Fitness;
import com.symelin.gym.domain.FitnessDetail;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.TimeUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import pl.droidsonroids.gif.GifImageView;

public class FitnessDetailAty extends BaseActivity {

    private LinearLayout contentView;
    private Fitness fitness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_fitness_detail);
    }

    @Override
    protected void initView() {
        fitness = (Fitness) getIntent().getSerializableExtra("fitness");
        initActionBar(fitness.getTitle(), getResources().getDrawable(R.drawable.actionbar_default_bac));
        setStatusBarColor(Color.WHITE);
        contentView = (LinearLayout) findViewById(R.id.content);
        // The order matters: bindView matches child i to detail entry i, so it must run before
        // addWidget inserts the date at index 0 and the video at index 1, which shifts every
        // position.
        addContentItem(contentView);
        bindView();
        addWidget();
    }

    /**
     * 补充控件
     */
    private void addWidget() {
        // 时间显示
        TextView tvTime = createTextView();
        tvTime.setText(TimeUtil.formatYearMonthDay(fitness.getIssueTime()));
        contentView.addView(tvTime, 0);

        // 视频播放
        if (!TextUtils.isEmpty(fitness.getVideoUrl())) {
            JCVideoPlayerStandard jcVideoPlayerStandard = new JCVideoPlayerStandard(this);
            jcVideoPlayerStandard.setUp(fitness.getVideoUrl(), 0, fitness.getTitle());
            // 视频高度为可用宽度的三分之二 视频与界面左右留白15dp
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getMeasureHeight());
            params.setMargins(0, DensityUtil.dip2px(this, 3), 0, 0);
            jcVideoPlayerStandard.setLayoutParams(params);
            contentView.addView(jcVideoPlayerStandard,1);
        }
    }

    /**
     * 绑定视图
     */
    private void bindView() {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View v = contentView.getChildAt(i);
            // A TextView child takes the entry's value as its text, while a GifImageView child
            // treats the value as an image address and loads it over the network.
            if (v instanceof TextView) {
                ((TextView) v).setText(fitness.getDetail().get(i).getValue());
            } else if (v instanceof GifImageView) {
                NetworkImageLoadPresenter.create(this).loadImage((GifImageView) v, fitness.getDetail().get(i).getValue());
            }
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * @return 创建默认的ImageView
     */
    private ImageView createImageView() {
        GifImageView imageView = new GifImageView(this);
        // FIT_XY stretches the image to the fixed two-thirds height instead of keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = getMeasureHeight();
        // 设置高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 5),0,0);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * 计算三分之二的高度
     */
    private int getMeasureHeight() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int margin = DensityUtil.dip2px(this, 30);
        // The height is two thirds of the display width minus the margin. With a 1080-pixel
        // display and a 90-pixel margin, (1080 - 90) * 2 / 3 = 660 pixels, and integer division
        // drops any fraction.
        return ((width - margin) * 2) / 3;
    }

    /**
     * @return 创建TextView
     */
    private TextView createTextView() {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 5),0,0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.text_color_dgray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return textView;
    }

    /**
     * @return 创建VideoView
     */
    private VideoView createVideoView() {
        return null;
    }

    /**
     * 添加控件到界面
     */
    private void addContentItem(ViewGroup content) {
        for (FitnessDetail fitnessDetail : fitness.getDetail()) {
            View v = null;
            // Only the "TXT" and "IMAGE" types produce a view; any other type adds nothing to the
            // layout.
            switch (fitnessDetail.getType()) {
                case "TXT":
                    v = createTextView();
                    break;
                case "IMAGE":
                    v = createImageView();
                    break;
                default:
                    break;
            }
            if (v != null) {
                content.addView(v);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player library handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player on pause stops playback once the screen is no longer in front.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏显示
            // 设置沉浸式状态条
            setStatusBarColor(Color.TRANSPARENT);
        } else {
            setStatusBarColor(Color.WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
