/*
 * Shows the subject of each Issue as one text row in a RecyclerView. Every row is inflated from
 * item_scroll, and the subject of the Issue at the same position is written into the holder's
 * tv_value text view. The row count is the size of the list passed to the constructor, and the
 * adapter keeps that list by reference.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.Issue;

import java.util.List;

public class ScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Issue> values;

    public ScrollAdapter(Context context, List<Issue> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScrollItemHolder(LayoutInflater.from(context).inflate(R.layout.item_scroll, parent, false));
    }

    /**
     * Every holder is cast to ScrollItemHolder. This holds because onCreateViewHolder builds only
     * that type, whatever viewType is.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ScrollItemHolder) holder).name.setText(values.get(position).getSubject());
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

/**
 * Looks up the tv_value view once per inflated row, so binding only sets its text.
 */
public class ScrollItemHolder extends RecyclerView.ViewHolder {
    public TextView name;

    public ScrollItemHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.tv_value);
    }
}
}
