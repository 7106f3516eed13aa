/*
 * Shows the signed-in user's sport records in a RecyclerView, loaded page by page by a
 * PagingEngine from the sport/list path. initView builds the adapter and layout manager, then
 * creates the engine with userId and token from preferences and a page size of 20. initListener
 * then wires pull-up to load the next page, attaches the result listener and starts the first load
 * behind the wait dialog.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.symelin.gym.R;
import com.symelin.gym.adapter.MotionAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Motion;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载运动记录列表
 */
public class MotionRecordsAty extends BaseActivity {

    private RecyclerView recyclerView;

    private MotionAdapter adapter;

    private PagingEngine<Motion> pagingEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_motion_records);
    }

    @Override
    protected void initView() {
        initActionBar("运动记录", null);
        setStatusBarColor(Color.WHITE);
        recyclerView = (RecyclerView) findViewById(R.id.content_view);

        adapter = new MotionAdapter(this);

        recyclerView.setAdapter(adapter);

        // 吞掉 RecyclerView 布局时偶发的越界异常
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                }
            }
        });

        Map<String, String> params = new HashMap<>();

        // Falls back to -1 for the id and an empty token when nothing is stored; the request is
        // still sent with those values.
        params.put("userId", "" + SharedPreferencesUtils.getUserID(this, -1));

        params.put("token", SharedPreferencesUtils.getToken(this, ""));

        pagingEngine = new PagingEngine<>(this, adapter, "sport/list", params, Motion[].class);

        pagingEngine.setPageSize(20);
    }

    @Override
    protected void initListener() {
        // Reaching the bottom of the list asks for the next page; this relies on initView having
        // already created pagingEngine.
        setRecyclerViewPullUpListener(recyclerView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                pagingEngine.doRequest(PagingEngine.LOAD_TYPE_LOADMORE);
            }
        });

        pagingEngine.setPagingRequestListener(new PagingEngine.PagingRequestListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                mDialog.cancel();
            }

            @Override
            public void noValue() {
                // Shown when the engine reports that the user has no sport records.
                showToast("很抱歉，您还未参与过运动");
            }

            @Override
            public void onError(String error) {
                mDialog.cancel();
                Log.i("tag", "onError:" + error);
            }
        });

        // The first load starts only after the listener is attached, so its result reaches the
        // callbacks that close the dialog.
        loadMotionRecord();
    }

    private void loadMotionRecord() {
        mDialog.show();
        pagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }
}
