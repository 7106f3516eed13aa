/*
 * Shows sport records in a paged list, one row per Motion with its site name and sport time, plus
 * the footer from BasePagingAdapter. Data rows use SimpleDateHolder, which reports clicks through
 * this class's own listener field.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Motion;
import com.symelin.gym.utils.TimeUtil;

/*******************************************************************
 * 运动记录适配器
 ********************************************************************/

public class MotionAdapter extends BasePagingAdapter<Motion> {

    public MotionAdapter(Context context) {
        super(context);
    }

    /**
     * Set only through the override below; the holders read this field, not the base class's.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item rows inflate item_motion, and every other type gets the item_foot layout
        // FooterHolder expects.
        return viewType == GymConstant.VIEW_TYPE_ITEM?
                new SimpleDateHolder(LayoutInflater.from(context).inflate(R.layout.item_motion,parent,false))
                :new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data positions are cast, since the footer row holds a FooterHolder.
        if(position<datas.size()){
            SimpleDateHolder simpleDateHolder=(SimpleDateHolder)holder;
            // Each Motion needs a site, since its name is read through getSite().
            simpleDateHolder.siteName.setText(datas.get(position).getSite().getSiteName());
            simpleDateHolder.time.setText(TimeUtil.formatTimeNormal(datas.get(position).getSportTime()));
        }
        // Runs for every position so the footer, when present, gets its spinner or end text.
        super.onBindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() ;
    }


    public class SimpleDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView siteName;
        public TextView time;

        public SimpleDateHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.siteName = (TextView) itemView.findViewById(R.id.tv_site_name);
            this.time=(TextView)itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null){
                // Passes getAdapterPosition, which can be -1 (NO_POSITION) during a pending
                // update.
                onItemClickListener.onItemClick(getAdapterPosition(),v);
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }
}
