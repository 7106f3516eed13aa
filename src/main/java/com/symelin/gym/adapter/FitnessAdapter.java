package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Fitness;
import com.symelin.gym.utils.TimeUtil;

/*******************************************************************
 * 运动教程适配器
 ********************************************************************/

public class FitnessAdapter extends BasePagingAdapter<Fitness> {

    /**
     * Tutorial rows (title and date), with the paging footer handled by the base adapter.
     */
    public FitnessAdapter(Context context) {
        super(context);
    }

    /**
     * The base listener field is private, so the overridden setter stores the listener here for
     * FitnessHolder to read.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 from the base getViewType is a data row; any other type gets the footer layout.
        return viewType == GymConstant.VIEW_TYPE_ITEM ?
                new FitnessHolder(LayoutInflater.from(context).inflate(R.layout.item_fitness, parent, false))
                : new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are filled here, and the base call fills the footer.
        if (position < datas.size()) {
            FitnessHolder fitnessHolder = (FitnessHolder) holder;
            fitnessHolder.title.setText(datas.get(position).getTitle());
            fitnessHolder.time.setText(TimeUtil.formatYearMonthDay(datas.get(position).getIssueTime()));
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * 获取教程(FitnessAty passes it on as a Serializable extra)
     */
    public Fitness getItem(int position) {
        return datas.get(position);
    }

    public class FitnessHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView time;

        public FitnessHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
