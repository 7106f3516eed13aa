/*
 * A full-screen, transparent image viewer over a list of local images, with a page counter, a back
 * button and a delete button. ScaleImageViewControler owns paging inside contentView and reports
 * page changes back, which update the "current/total" counter. Callers open it with
 * showCurrentPosition. Delete passes the controller's current index to the callback and closes the
 * dialog; removing the image is left to the callback's owner.
 */
package com.symelin.gym.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.ui.widget.ScaleImageViewControler;

import java.util.List;

public class UpdateGalaryDialog extends Dialog implements View.OnClickListener {
    private Context context;
    //上一个页面传递进来的图片列表
    private List<ImageInfo> imageInfos;
    //删除图片的监听事件
    private OnDeleteButtonClick mOnDeleteButtonClick;


    private Button btnBack;
    private TextView showPage;
    private TextView tvDelete;
    private ViewGroup contentView;

    private ScaleImageViewControler controler;


    public interface OnDeleteButtonClick {
        void onClick(int position);
    }

    public UpdateGalaryDialog(Context context, List<ImageInfo> imageInfos, OnDeleteButtonClick mOnDeleteButtonClick) {
        super(context, R.style.Dialog_Fullscreen_trans);
        this.context = context;
        this.imageInfos = imageInfos;
        this.mOnDeleteButtonClick = mOnDeleteButtonClick;
        initView();
    }





    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_image_control_aty, null);

        btnBack = (Button) v.findViewById(R.id.btn_back);
        showPage = (TextView) v.findViewById(R.id.photo_progress);
        tvDelete = (TextView) v.findViewById(R.id.iv_delete);

        contentView = (ViewGroup) v.findViewById(R.id.contentView);

        btnBack.setOnClickListener(this);
        // The counter is given the dialog as click listener, but onClick has no case for it, so
        // tapping it does nothing.
        showPage.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        // The viewer starts at the first image. showCurrentPosition moves it to the wanted page.
        controler = new ScaleImageViewControler(context, contentView, imageInfos, ScaleImageViewControler.LOADTYPE_LOCAL);
        controler.setPageChangeListener(new ScaleImageViewControler.PageChangeListener() {
            @Override
            public void onChange(int position) {
                // Indexes are zero-based and the counter one-based: position 0 of 5 images shows
                // "1/5".
                showPage.setText(String.format("%d/%d", position + 1, imageInfos.size()));
            }
        });
        controler.setSingleClickListener(new ScaleImageViewControler.SingleClickListener() {
            @Override
            public void onClick() {
                // A single tap on the image closes the viewer.
                doClose();
            }
        });
        setContentView(v);

    }


    public void showCurrentPosition(int position /* 所要显示的位置索引 */) {
        controler.selectPosition(position);
        // Position 2 of 4 images shows "3/4".
        showPage.setText(String.format("%d/%d", position + 1, imageInfos.size()));
        show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                cancel();
                break;
            case R.id.iv_delete:
                // The index is read before doClose, while the controller still holds the page on
                // screen.
                mOnDeleteButtonClick.onClick(controler.getCurrentPosition());
                doClose();
                break;
        }
    }

    public void doClose() {
        cancel();
    }


}
