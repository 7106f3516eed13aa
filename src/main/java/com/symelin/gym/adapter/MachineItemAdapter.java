/*
 * Lists Equipment entries, one row each with the equipment name and its count, and forwards row
 * clicks to an optional listener with the clicked position. Rows only grow: updateData appends a
 * batch to the held list and redraws it.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.Equipment;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 项目设备条目
 ********************************************************************/

public class MachineItemAdapter extends RecyclerView.Adapter<MachineItemAdapter.SimpleDateHolder> {
    private List<Equipment> equipments;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public MachineItemAdapter(Context context) {
        this.context = context;
        // Starts empty, so getItemCount is 0 until updateData runs.
        this.equipments = new ArrayList<>();
    }

    @Override
    public SimpleDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, as getItemViewType is not overridden.
        return new SimpleDateHolder(LayoutInflater.from(context).inflate(R.layout.item_machine, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleDateHolder holder, int position) {
        holder.name.setText(equipments.get(position).getEquipment().getEquipmentName());
        // The count gets the 台 suffix, so 3 shows as 3台.
        holder.count.setText(equipments.get(position).getNumber() + "台");
    }

    @Override
    public int getItemCount() {
        return equipments.size();
    }

    public void updateData(List<Equipment> equipments) {
        // Appends rather than replaces, so calling this twice with the same list shows each entry
        // twice.
        this.equipments.addAll(equipments);
        notifyDataSetChanged();
    }

    public class SimpleDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView count;

        public SimpleDateHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.count = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the list is being updated, and
                // it is passed on unchanged.
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
