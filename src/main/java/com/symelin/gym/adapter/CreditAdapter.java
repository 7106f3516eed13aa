/*
 * Shows credit score changes in a paged list, one row per Credit with its type label, signed
 * amount and time, plus the shared footer from BasePagingAdapter. Item rows use CreditHolder and
 * the footer row uses FooterHolder, picked by the view type the base class gives each position.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Credit;
import com.symelin.gym.utils.TimeUtil;

public class CreditAdapter extends BasePagingAdapter<Credit> {
    private OnItemClickListener onItemClickListener;
    private Context context;

    public CreditAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM gets an item_credit row; the footer type gets item_foot, which holds the
        // views FooterHolder looks up.
        return viewType==GymConstant.VIEW_TYPE_ITEM?
                new CreditHolder(LayoutInflater.from(context).inflate(R.layout.item_credit,parent,false)):
                new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("item","position:"+position+" size:"+datas.size());
        // Only data positions are cast to CreditHolder; the footer position falls through to the
        // base class.
        if(position<datas.size()){
            CreditHolder creditHolder=(CreditHolder)holder;
            Credit credit=datas.get(position);
            creditHolder.name.setText(getCreditTypeString(credit.getCreditType()));
            // Positive amounts get a plus sign and others show as they are: 5 gives 信用积分+5, -3
            // gives 信用积分-3, and 0 gives 信用积分0.
            creditHolder.detail.setText("信用积分"+(credit.getAmount()>0?"+"+credit.getAmount():""+credit.getAmount()));
            creditHolder.time.setText(TimeUtil.formatTimeNormal(credit.getCreditTime()));
        }
        // Must run for every position so the footer row gets filled.
        super.onBindViewHolder(holder, position);
    }

    public String getCreditTypeString(String creditType){
        String value=null;
        // A null type throws NullPointerException, as any switch on a String does.
        switch (creditType){
            case "SPORT":
                value="运动";
                break;
            case "REPORT":
                value="用户举报";
                break;
            case "OTHER":
                value="其他";
                break;
        }
        // Codes other than SPORT, REPORT and OTHER map to an empty label rather than null.
        return value==null?"":value;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Stored in this class's own field, which CreditHolder reads when a row is clicked.
        this.onItemClickListener=onItemClickListener;
    }
    public class CreditHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView name;
        private TextView detail;
        private TextView time;

        public CreditHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.name=(TextView)itemView.findViewById(R.id.tv_name);
            this.detail=(TextView)itemView.findViewById(R.id.tv_credit_detail);
            this.time=(TextView)itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(getPosition(),v);
            }
        }
    }

}
