/*
 * Shows messages in a paged list where each row holds a title, a date and a body built from the
 * message's details, one TextView per text detail and one ImageView per image detail, followed by
 * the base class's footer. Because the body depends on the message, each row gets its own view
 * type and the holder constructor builds the body for that row; binding then clears and rebuilds
 * it and fills each child from the detail at the same index. Text is set directly and images load
 * through NetworkImageLoadPresenter.
 */
package com.symelin.gym.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.Message;
import com.symelin.gym.domain.MessageDetail;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.TimeUtil;

/*******************************************************************
 * 消息适配器
 ********************************************************************/

public class MessageAdapter extends BasePagingAdapter<Message> {
    /**
     * Field initializers run after super(context) returns, so this holds the same Context the base
     * class stored.
     */
    private Context context=super.context;
    private OnItemClickListener onItemClickListener;

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type equals the position of a message, and the footer's type is -1.
        return viewType>=0 ? new MessageAdapterHolder(LayoutInflater.from(this
                .context).inflate(R.layout.item_message, parent, false), viewType) : new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_foot,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position<datas.size()){
            Message message =  datas.get(position);
            MessageAdapterHolder messageAdapterHolder = (MessageAdapterHolder) holder;
            messageAdapterHolder.tv_title.setText(message.getTitle());
            messageAdapterHolder.tv_date.setText(TimeUtil.formatTimeNormal(message.getIssueTime()));
            //填充内容：持有者可能是为另一条消息建的，先按这条消息重建
            messageAdapterHolder.content.removeAllViews();
            messageAdapterHolder.addContentItem(position, messageAdapterHolder.content);
            // Child i was made from detail i in the same order, so the indexes line up.
            for (int i = 0; i < messageAdapterHolder.content.getChildCount(); i++) {
                View v = messageAdapterHolder.content.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setText(message.getDetail().get(i).getValue());
                } else if (v instanceof ImageView) {
                    NetworkImageLoadPresenter.create(context).loadImage((ImageView) v, message.getDetail().get(i).getValue());
                }
            }
        }
        // Fills the footer when the position is past the data.
        super.onBindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the type means no two rows share a type. The content is rebuilt at
        // each bind, since after a refresh another message can hold the position.
        return position<datas.size() ? position : -1;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Stored here, where MessageAdapterHolder reads it on click.
        this.onItemClickListener=onItemClickListener;
    }

    public class MessageAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_title;
        public TextView tv_date;
        public ViewGroup content;

        public MessageAdapterHolder(View itemView,int viewType) {
            super(itemView);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_msg_title);
            this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            this.content = (ViewGroup) itemView.findViewById(R.id.content);
            // viewType is the message position, so datas must still hold that message when the
            // holder is created.
            addContentItem(viewType,content);
            itemView.setOnClickListener(this);
        }

        private void addContentItem(int viewType,ViewGroup content) {
            // Each detail must be TXT or IMAGE; any other type leaves v null, and addView throws
            // on a null child.
            for (MessageDetail messageDetail : datas.get(viewType).getDetail()) {
                View v=null;
                switch (messageDetail.getType()){
                    case "TXT":
                        v=createTextView();
                        break;
                    case "IMAGE":
                        v=createImageView();
                        break;
                }
                content.addView(v);
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        /**
         * 创建一个用于填充图片的ImageView
         */
        private ImageView createImageView() {
            ImageView imageView=new ImageView(context);
            // FIT_XY stretches each picture to the full width and the computed height, ignoring
            // its own aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(content.getResources().getColor(R.color.bac_gray));
            // The height comes from the screen width, not from the picture.
            int height=getMeasureHeight();
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            layoutParams.gravity= Gravity.LEFT;
            layoutParams.setMargins(0, DensityUtil.dip2px(context,3),0,0);
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        /**
         * 创建一个用于填充文本的TextView
         */
        private TextView createTextView(){
            // Small dark gray text with a gap of dip2px(context, 3) above, the same spacing the
            // image views use.
            TextView textView=new TextView(context);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,DensityUtil.dip2px(context,3),0,0);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(context.getResources().getColor(R.color.text_color_dgray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            return textView;
        }

        /** 根据屏幕尺寸决定图片的尺寸 */
        private int getMeasureHeight() {
            // context must be an Activity, or this cast throws ClassCastException.
            int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth
                    ();
            int ivWidth = screenWidth - DensityUtil.dip2px(context, 30);
            // Keeps a 3:2 width-to-height ratio after side space: a 1080px screen with
            // dip2px(context, 30) giving 90 yields 990, and 990 * 2 / 3 = 660px.
            return ivWidth * 2 / 3;
        }
    }
}
