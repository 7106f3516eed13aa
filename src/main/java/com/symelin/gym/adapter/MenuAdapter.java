/*
 * Builds a fixed function menu from a MenuBean holding parallel arrays of icons and names plus a
 * Bundle of extra values. The row count follows the name array; rows 0 and 1 show an extra value
 * read from the Bundle under the position as a string, a balance for row 0 and a message count for
 * row 1, and every other row shows none. updateExtraInfo writes into that Bundle and redraws.
 * createMenuBean supplies seven entries in the order the switch expects, wallet first and messages
 * second.
 */
package com.symelin.gym.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.MenuBean;

/*******************************************************************
 * 功能菜单适配器
 ********************************************************************/

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuItemAdapterHolder> {
    private MenuBean menuBean;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public MenuAdapter(Context mContext, MenuBean menuBean) {
        this.mContext = mContext;
        this.menuBean = menuBean;
    }

    @Override
    public MenuItemAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItemAdapterHolder(LayoutInflater.from(mContext).inflate(R.layout
                .item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuItemAdapterHolder holder, int position) {
        // Icons are optional: with a null or empty array the icon view keeps whatever it already
        // showed.
        if (menuBean.getIcons() != null && menuBean.getIcons().length > 0) {
            holder.iv_icon.setImageResource(menuBean.getIcons()[position]);
        }
        // Names need an entry for every position, since their length sets the row count.
        holder.tv_name.setText(menuBean.getItemName()[position]);
        switch (position) {
            case 0:
                bindBalanceData(holder.tv_extra, position);
                break;
            case 1:
                bindMessageData(holder.tv_extra, position);
                break;
            default:
                // A holder reused from row 0 or 1 drops its text.
                holder.tv_extra.setText("");
                break;
        }
    }

    /**
     * 绑定消息数量
     */
    private void bindMessageData(TextView tv_extra, int position) {
        // The key is the position as text, so row 1 reads "1"; a missing key gives 0.
        int msgCount = menuBean.getExtraInfo().getInt(position + "", 0);
        // Zero shows as blank and any other count as its number, e.g. 3 shows 3.
        if (msgCount == 0) {
            tv_extra.setText("");
        } else {
            tv_extra.setText(String.valueOf(msgCount));
        }
    }

    /**
     * 绑定余额数据
     */
    private void bindBalanceData(TextView tv_extra, int position) {
        float balance = menuBean.getExtraInfo().getFloat(position + "", 0f);
        // Float concatenation always gives a decimal part: a missing key shows ￥0.0 and 12.5 shows
        // ￥12.5.
        tv_extra.setText("￥" + balance);
    }

    @Override
    public int getItemCount() {
        // Without a MenuBean the menu has no rows.
        return menuBean == null ? 0 : menuBean.getItemName().length;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public class MenuItemAdapterHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_extra;

        public MenuItemAdapterHolder(View itemView) {
            super(itemView);
            this.iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_extra = (TextView) itemView.findViewById(R.id.tv_extra);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    /**
     * 更新额外信息
     */
    public void updateExtraInfo(float value, int type) {
        Bundle bundle = menuBean.getExtraInfo();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // type names the row whose key gets the value, e.g. updateExtraInfo(12.5f, 0) sets key
        // "0", which bindBalanceData reads.
        bundle.putFloat(type + "", value);
        notifyDataSetChanged();
    }

    /**
     * 创建一个MenuBean
     */
    public static MenuBean createMenuBean() {
        int menuIcon[] = {R.mipmap.my_pocket_icon, R.mipmap.my_messege_icon, R.mipmap
                .leave_message, R.mipmap.motion_record, R.mipmap.system_setting, R.mipmap
                .user_guilde_icon, R.mipmap.aboutus_icon};
        String strMenuText[] = new String[]{"我的钱包", "我的消息", "留言信息", "运动记录", "系统设置", "用户指南",
                "关于我们"};
        // The Bundle starts empty, so rows 0 and 1 show their defaults until extra values are put
        // in.
        return new MenuBean(menuIcon, strMenuText, new Bundle());
    }
}
