/*
 * Backs a paged RecyclerView list: data rows of type T come first, followed by at most one footer
 * row whose flag picks a loading spinner or an end-of-list message. Subclasses create and fill the
 * data rows and then call this onBindViewHolder, which fills only the footer. updateFooter puts a
 * single flag in the footer list and addItem empties it, so a footer shows until the next batch of
 * rows arrives.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 分页条目基础适配器
 ********************************************************************/

public class BasePagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> datas;
    /**
     * Holds zero or one footer flag, since every writer clears it before adding.
     */
    protected List<Integer> footViews;
    private OnItemClickListener onItemClickListener;
    public BasePagingAdapter(Context context) {
        this.context=context;
        this.datas=new ArrayList<>();
        this.footViews=new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the data can only be the footer, e.g. with 10 rows position 10 is the
        // footer.
        if(position>=datas.size()){
            FooterHolder footerHolder=(FooterHolder)holder;
            // Only the first flag is read: FOOTER_LOAD shows the spinner and loading text, and any
            // other flag hides it and shows the no-more-content text.
            if(footViews.get(0)==GymConstant.FOOTER_LOAD){
                footerHolder.mProgressBar.setVisibility(View.VISIBLE);
                footerHolder.tv_footer.setText("正在加载...");
            }else{
                footerHolder.mProgressBar.setVisibility(View.GONE);
                footerHolder.tv_footer.setText("没有更多内容了");
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer counts as one extra row while a flag is set, so 10 rows plus a flag gives 11.
        return datas.size()+footViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    protected  class FooterHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tv_footer;
        public ProgressBar mProgressBar;
        public FooterHolder(View itemView) {
            super(itemView);
            tv_footer=(TextView)itemView.findViewById(R.id.tv_footer);
            mProgressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View v) {

        }
    }
    /**
     * Replaces any earlier flag so at most one footer row exists, then redraws the whole list.
     */
    public void updateFooter(int flag){
        footViews.clear();
        footViews.add(flag);
        notifyDataSetChanged();
    }
    public void addItem(List<T> datas){
        footViews.clear();
        this.datas.addAll(datas);
        // Rows came and the footer went (and updateData's old rows), as the other lists announce it.
        notifyDataSetChanged();
    }
    public void updateData(List<T> datas){
        this.datas.clear();
        addItem(datas);
    }
    private int getViewType(int position){
        // With 3 rows, positions 0 to 2 are items and position 3 is past datas.size()-1, so it is
        // the footer.
        return position>datas.size()-1?GymConstant.VIEW_TYPE_FOOTER:GymConstant.VIEW_TYPE_ITEM;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
}
