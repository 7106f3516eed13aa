/*
 * Shows a paged list of bill records, each with a signed amount, a label and its bill time, built
 * on BasePagingAdapter's datas list. Data rows are bound here and then handed to the base bind,
 * while row counting and view types come entirely from the base.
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
import com.symelin.gym.domain.PayDetail;

public class PayDetailAdapter extends BasePagingAdapter<PayDetail> {

    private OnItemClickListener onItemClickListener;
    private Context context;

    public PayDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item types get item_paydetail; every other view type gets the item_foot footer layout.
        return viewType == GymConstant.VIEW_TYPE_ITEM ? new SimpleDateHolder(LayoutInflater.from(context).inflate(R.layout
                .item_paydetail, parent, false)) :
                new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only indexes inside datas are bill rows; the base bind still runs for every position
        // afterwards.
        if (position < datas.size()) {
            SimpleDateHolder simpleDateHolder = (SimpleDateHolder) holder;
            PayDetail payDetail = datas.get(position);

            // A plus sign appears only for a positive CHARGE or REFUND; everything else shows
            // minus with the absolute value, e.g. 50 CHARGE gives +￥50.00, 12.5 DEPOSIT gives
            // -￥12.50 and -3 CHARGE gives -￥3.00.
            simpleDateHolder.count.setText(String.format(payDetail.getAmount() > 0 &&
                    (payDetail.getBillType().equals("CHARGE") || payDetail.getBillType().equals(
                            "REFUND"))
                    ? "+￥%.2f" : "-￥%.2f",
                    Math.abs(payDetail.getAmount())));
            // CHARGE, DEPOSIT and REFUND get fixed labels; any other bill type shows the record's
            // site name, so such records need a site.
            simpleDateHolder.content.setText(payDetail.getBillType().equals("CHARGE") ? "充值" :
                    payDetail.getBillType().equals("DEPOSIT") ? "用户押金" :
                            payDetail.getBillType().equals("REFUND")? "押金退款": payDetail.getSite().getSiteName());
            simpleDateHolder.time.setText(payDetail.getBillTime());

        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Kept on this class for the bill holders' onClick.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class SimpleDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView count;
        private TextView content;
        private TextView time;

        public SimpleDateHolder(View itemView) {
            super(itemView);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
