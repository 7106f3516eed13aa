/*
 * Shows the signed-in user's credit score and a paged list of credit records. initView fills the
 * score widget from UserHolder's account and the current date, binds CreditAdapter to the
 * RecyclerView and builds a PagingEngine for the "credit/list" endpoint, keyed by the stored user
 * id. initListener then attaches the paging callbacks and bottom-of-list loading before it starts
 * the first request. That request shows the shared loading dialog, and the success or error
 * callback cancels it.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.symelin.gym.R;
import com.symelin.gym.adapter.CreditAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Credit;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.RecycleViewDivider;
import com.symelin.gym.ui.widget.CreditWidget;
import com.symelin.gym.utils.SharedPreferencesUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 信用积分界面
 */

public class CreditAty extends BaseActivity {

    private RecyclerView mContentView;
    private CreditWidget mCreditWidget;
    private CreditAdapter mCreditAdapter;
    private PagingEngine<Credit> creditPagingEngine;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_credit_aty);
    }

    @Override
    protected void initView() {
        initActionBar("我的信用", getResources().getDrawable(R.drawable.transparent_shape));
        setStatusBarColor(Color.rgb(218,195,42));
        setActionBarTextColor(Color.WHITE);
        setActionBarBackButton(R.mipmap.white_back);
        removeElevation();
        mContentView = (RecyclerView) findViewById(R.id.content_view);
        mCreditWidget = (CreditWidget) findViewById(R.id.creditWidget);
        mCreditWidget.setScore(UserHolder.create().getUser().getAccount().getCreditPoint());
        mCreditWidget.setTime(new Date());
        mCreditAdapter = new CreditAdapter(this);
        mContentView.setAdapter(mCreditAdapter);
        RecycleViewDivider divider = new RecycleViewDivider(1, this);
        divider.setDividerStartMode(1);
        mContentView.addItemDecoration(divider);
        // The layout manager catches an IndexOutOfBoundsException thrown while laying out children
        // and only logs it, so that layout pass is dropped instead of crashing the screen.
        mContentView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager","meet a IOOBE in RecyclerView");
                }
            }
        });
        // 分页查询
        Map<String,String> params = new HashMap<>();
        // The user id is concatenated into a string because the request parameter map holds
        // strings; -1 is the fallback value handed to the preferences lookup.
        params.put("userId",""+ SharedPreferencesUtils.getUserID(this,-1));
        creditPagingEngine = new PagingEngine<>(this,mCreditAdapter,"credit/list",params,Credit[].class);
    }

    @Override
    protected void initListener() {
        // Relies on initView having already created creditPagingEngine; the listener is set before
        // loadData so the first page's outcome reaches these callbacks.
        creditPagingEngine.setPagingRequestListener(new PagingEngine.PagingRequestListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                mDialog.cancel();
            }

            @Override
            public void noValue() {
                showToast("抱歉您还没有信用记录");
            }

            @Override
            public void onError(String s) {
                showToast(s);
                mDialog.cancel();
            }
        });
        // Each time the list is scrolled to the bottom, another page is requested through the same
        // engine.
        setRecyclerViewPullUpListener(mContentView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                // 加载下一页
                creditPagingEngine.doRequest(PagingEngine.LOAD_TYPE_LOADMORE);
            }
        });
        loadData();
    }

    private void loadData() {
        mDialog.show();
        creditPagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }

}
