/*
 * Backs a search result list whose rows are sites, followed by at most one footer row that shows
 * paging state. Sites are appended with addItem or replaced with updateData. Both of these drop
 * the footer, so updateFooter must be called afterwards to show a loading or end-of-list footer.
 * Row type comes from position alone: indexes below the site count are site rows and the rest are
 * the footer. A tap on a site row reports its adapter position to the registered listener, which
 * can then fetch the Site with getItem.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Site;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<Site> sites;
    /**
     * Holds the footer state flag. updateFooter keeps exactly one entry in it and addItem empties
     * it, so the list has one footer row or none.
     */
    private List<Integer> footView;


    public SearchItemAdapter(Context context) {
        this.context = context;
        sites = new ArrayList<>();
        footView = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GymConstant.VIEW_TYPE_ITEM ? new SearchItemHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false))
                : new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: 10 sites plus one footer flag give 11 rows. Positions 0 to 9 bind sites and
        // position 10 binds the footer. footView.get(0) is reached only when a footer row is
        // counted, so the list is not empty here.
        if (position < sites.size()) {//对应item布局
            final SearchItemHolder itemHolder = (SearchItemHolder) holder;
            NetworkImageLoadPresenter.create(context).loadImage(itemHolder.ivShow, sites.get(position).getThumbnail());
            itemHolder.name.setText(sites.get(position).getSiteName());
            itemHolder.tvDistance.setText(DistanceUtil.formatDistance(sites.get(position).getDistance()));
            itemHolder.tvLocation.setText(sites.get(position).getLocation());
            // The temperature is formatted as text with a Celsius sign appended, so 23 shows as
            // 23℃.
            itemHolder.tvTemp.setText(String.format("%s℃", sites.get(position).getTemperature()));
        } else {//对应底部刷新控件
            FooterHolder footerHolder = (FooterHolder) holder;
            int flag = footView.get(0);
            // FOOTER_LOAD shows the spinner and a loading message. Any other flag hides the
            // spinner and shows a no-more-content message.
            if (flag == GymConstant.FOOTER_LOAD) {
                footerHolder.mProgressBar.setVisibility(View.VISIBLE);
                footerHolder.tv_footer.setText("正在加载...");
            } else {
                footerHolder.mProgressBar.setVisibility(View.GONE);
                footerHolder.tv_footer.setText("没有更多内容了");
            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts the site rows plus zero or one footer row.
        return sites == null ? footView.size() : sites.size() + footView.size();
    }

    @Override
    public int getItemViewType(int position) {
        //根据最后一个item的位置确定
        return position > sites.size() - 1 ? GymConstant.VIEW_TYPE_FOOTER : GymConstant.VIEW_TYPE_ITEM;
    }

    public class SearchItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivShow;
        private TextView name;
        private TextView tvDistance;
        private TextView tvTemp;
        private TextView tvLocation;

        public SearchItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivShow = itemView.findViewById(R.id.iv_show);
            name = itemView.findViewById(R.id.gym_tile);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvTemp = itemView.findViewById(R.id.tv_temp);
            tvLocation = itemView.findViewById(R.id.tv_location);

        }

        @Override
        public void onClick(View v) {
            // No listener means taps are ignored. The position reported is the row's current
            // adapter position, which suits getItem.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_footer;
        public ProgressBar mProgressBar;

        public FooterHolder(View itemView) {
            super(itemView);
            tv_footer = itemView.findViewById(R.id.tv_footer);
            mProgressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Replaces any earlier flag, so there is never more than one footer row, and then redraws the
     * whole list.
     */
    public void updateFooter(int flag) {//更新footView状态
        footView.clear();
        footView.add(flag);
        notifyDataSetChanged();
    }

    /**
     * Appends the new sites after the existing ones and removes the footer row at the same time.
     */
    public void addItem(List<Site> sites) {
        //在list中添加数据，并通知适配器数据改变
        this.sites.addAll(sites);
        footView.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the site list and refills it through addItem, which also removes the footer.
     */
    public void updateData(List<Site> sites) {
        this.sites.clear();
        addItem(sites);
    }

    /**
     * Indexes only the site list, so a footer position (equal to the site count) is out of range.
     */
    public Site getItem(int position) {
        return sites.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
