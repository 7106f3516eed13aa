/*
 * Lists exercise tutorials page by page and opens a tutorial's detail screen when an item is
 * tapped. initView binds FitnessAdapter to the RecyclerView and creates a PagingEngine for the
 * "tutorial/list" endpoint with no extra parameters. initListener attaches item clicks,
 * bottom-of-list paging and the request callbacks, then shows the loading dialog and requests the
 * first page. The success and error callbacks dismiss that dialog.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symelin.gym.R;
import com.symelin.gym.adapter.FitnessAdapter;
import com.symelin.gym.adapter.OnItemClickListener;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Fitness;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.ResponseResult;

/**
 * 运动教程
 */
public class FitnessAty extends BaseActivity {

    private PagingEngine<Fitness> mPagingEngine;
    private FitnessAdapter fitnessAdapter;

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_fitness_aty);
    }

    @Override
    protected void initView() {
        initActionBar("运动教程", null);
        setStatusBarColor(Color.WHITE);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fitnessAdapter = new FitnessAdapter(this);
        mRecyclerView.setAdapter(fitnessAdapter);

        mPagingEngine = new PagingEngine<>(this, fitnessAdapter, "tutorial/list", null, Fitness[].class);
    }

    @Override
    protected void initListener() {
        //设置item的点击事件
        fitnessAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //跳转到详情页
                Intent intent = new Intent(FitnessAty.this, FitnessDetailAty.class);
                // The tapped item goes into the "fitness" extra; FitnessDetailAty reads it back
                // with getSerializableExtra and builds its whole page from it.
                intent.putExtra("fitness", fitnessAdapter.getItem(position));
                startActivity(intent);
            }
        });

        // Reaching the end of the list requests the next page from the same engine.
        setRecyclerViewPullUpListener(mRecyclerView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                // 加载下一页
                mPagingEngine.doRequest(PagingEngine.LOAD_TYPE_LOADMORE);
            }
        }, true);

        // These callbacks are registered before the first request below so that page's outcome
        // reaches them.
        mPagingEngine.setPagingRequestListener(new PagingEngine.PagingRequestListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                mDialog.cancel();
            }

            @Override
            public void noValue() {
                showToast("目前还没有资源哦");
            }

            @Override
            public void onError(String s) {
                mDialog.cancel();
            }
        });

        mDialog.show();
        mPagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }
}
