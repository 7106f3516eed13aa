/*
 * Shows the images handed over under images as a three-column grid, and on a tap opens
 * GalaryDialog at the tapped position. Before the dialog is created, the on-screen rectangle of
 * every thumbnail is copied into the matching ImageInfo, so the dialog receives current positions.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.symelin.gym.R;
import com.symelin.gym.adapter.GalaryAdapter;
import com.symelin.gym.adapter.OnItemClickListener;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.ui.dialog.GalaryDialog;

import java.util.List;

public class StoreGalary extends BaseActivity {
    private RecyclerView mContentView;
    private GalaryAdapter adapter;
    private List<ImageInfo> imageInfos;
    private static final int COL_COUNT = 3;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_store_galary);
    }

    @Override
    protected void initView() {
        initActionBar("相册",null);
        setStatusBarColor(Color.WHITE);
        // Cast back from the Serializable that StoreDetailAty put in the bundle.
        imageInfos = (List<ImageInfo>) getIntent().getExtras().getSerializable("images");
        mContentView = (RecyclerView) findViewById(R.id.content_view);
        GridLayoutManager manager = new GridLayoutManager(this,COL_COUNT);
        mContentView.setLayoutManager(manager);
        adapter = new GalaryAdapter(imageInfos,GalaryAdapter.GALARY_VIEW_TYPE,this);
        mContentView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            //弹出dialog进行预览相片
                List<ImageView> imageViews = adapter.getImageViews();
                // Index i of the adapter's view list is paired with index i of imageInfos, so both
                // lists must line up item for item.
                for (int i = 0; i < imageViews.size(); i++) {
                    Rect rect = new Rect();
                    // getGlobalVisibleRect fills in the part of the view visible on screen, in
                    // root-view coordinates.
                    imageViews.get(i).getGlobalVisibleRect(rect);
                    imageInfos.get(i).setRect(rect);
                }
                GalaryDialog dialog = new GalaryDialog(StoreGalary.this,imageInfos);
                dialog.showCurrentPositionWithAnimation(position);
            }
        });
    }
}
