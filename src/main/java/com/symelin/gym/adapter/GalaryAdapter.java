/*
 * Shows a list of network images in one of two looks chosen at construction: gallery tiles with an
 * even margin on all sides, or board pictures whose side margins depend on position. Every row
 * shares the single viewType given to the constructor. getItemViewType records the position it was
 * asked about in currentPosition, and createBoardPicture reads it to pick margins, so this relies
 * on RecyclerView asking for the type just before creating a view for that position. Each created
 * ImageView is also kept in imageViews for callers of getImageViews.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symelin.gym.R;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 画廊和留言板适配器
 ********************************************************************/

public class GalaryAdapter extends RecyclerView.Adapter<GalaryAdapter.SimpleDateHolder> {
    public static final int GALARY_VIEW_TYPE = 0;
    public static final int BOARD_VIEW_TYPE = 1;
    private List<ImageInfo> imageInfos;
    /**
     * Either GALARY_VIEW_TYPE or BOARD_VIEW_TYPE, returned for every position.
     */
    private int viewType;

    private OnItemClickListener onItemClickListener;
    private Context context;
    private List<ImageView> imageViews;

    /**
     * One-based copy of the position last passed to getItemViewType.
     */
    private int currentPosition = 1;
    private int mDashWidth = 0;

    public GalaryAdapter(List<ImageInfo> imageInfos, int viewType, Context context) {
        this.imageInfos = imageInfos;
        this.viewType = viewType;
        this.context = context;
        this.imageViews = new ArrayList<>();
    }

    @Override
    public SimpleDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GALARY_VIEW_TYPE ?
                new SimpleDateHolder(createGalaryItem(parent)) :
                new SimpleDateHolder(createBoardPicture(parent));
    }

    /**
     * 创建留言图片
     */
    private View createBoardPicture(ViewGroup parent) {
        mDashWidth = DensityUtil.dip2px(context, 5);
        int height = DensityUtil.dip2px(context, 100);
        // Positions 0, 3, 6 give currentPosition 1, 4, 7 and lose the left margin; positions 2, 5,
        // 8 give 3, 6, 9 and lose the right margin; positions 1, 4, 7 keep both.
        ImageView imageView = getImageView(ViewGroup.LayoutParams.MATCH_PARENT, height,
                mDashWidth,
                currentPosition % 3 == 1,
                currentPosition % 3 == 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added once per created view, not per bind, so the list grows with the views RecyclerView
        // creates.
        imageViews.add(imageView);
        return imageView;
    }

    /**
     * 创建画廊条目
     */
    private ImageView createGalaryItem(ViewGroup parent) {
        mDashWidth = DensityUtil.dip2px(context, 5);
        ImageView imageView = getImageView(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 100),
                mDashWidth,
                false, false);
        // Replaces the bac_color background that getImageView just set.
        imageView.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        imageViews.add(imageView);
        return imageView;
    }

    @NonNull
    private ImageView getImageView(int w, int h, int dashWidth, boolean withoutLeft, boolean withoutRight) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.bac_color));
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(w, h);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Top and bottom always get dashWidth; each side gets it unless its flag is set.
        layoutParams.setMargins(withoutLeft ? 0 : dashWidth, dashWidth, withoutRight ? 0
                : dashWidth, dashWidth);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    @Override
    public void onBindViewHolder(SimpleDateHolder holder, int position) {
        // The holder's view is the ImageView itself, so the image loads straight into the row.
        NetworkImageLoadPresenter.create(context)
                .loadImage(holder.imageView, imageInfos.get(position).getUrl());
    }

    @Override
    public int getItemViewType(int position) {
        currentPosition = position + 1;
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imageInfos == null ? 0 : imageInfos.size();
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    public class SimpleDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public SimpleDateHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
