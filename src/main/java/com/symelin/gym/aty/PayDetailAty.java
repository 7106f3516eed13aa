/*
 * Shows the user's spending records as a paged list: a PagingEngine fetches bill/list with the
 * stored user id and token, 20 records per page, and fills PayDetailAdapter. initView creates the
 * engine and starts the first load behind the wait dialog. Scrolling to the bottom asks the engine
 * for the next page, and the listener set in initListener closes the dialog or reports an empty
 * result.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.symelin.gym.R;
import com.symelin.gym.adapter.PayDetailAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.PayDetail;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class PayDetailAty extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PayDetailAdapter mPayDetailAdapter;
    private PagingEngine<PayDetail> pagingEngine;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_pay_detail);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("消费明细",null);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        // Swallows IndexOutOfBoundsException during child layout, so a page arriving while the
        // list lays out does not crash the screen.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                }catch (IndexOutOfBoundsException e){
                }
            }
        });
        mPayDetailAdapter = new PayDetailAdapter(this);
        mRecyclerView.setAdapter(mPayDetailAdapter);
        // The engine receives the adapter, endpoint, params and an array class used to parse each
        // page into PayDetail items.
        pagingEngine = new PagingEngine<PayDetail>(this,mPayDetailAdapter,"bill/list",getRequestParams(),PayDetail[].class);
        pagingEngine.setPageSize(20);
        getPayDetail();
    }

    private Map<String, String> getRequestParams() {
        Map<String,String> requestParam = new HashMap<String, String>();
        // The stored user id, or -1 when none is saved, turned into a string for the query map.
        requestParam.put("userId", SharedPreferencesUtils.getUserID(this, -1)+"");
        requestParam.put("token", SharedPreferencesUtils.getToken(this, ""));
        return requestParam;
    }

    @Override
    protected void initListener() {
        setRecyclerViewPullUpListener(mRecyclerView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                // Each time the list reaches the bottom, the next page is requested with the
                // load-more type.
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
                showToast("很抱歉，目前没有任何消费信息");
            }

            @Override
            public void onError(String errInfo) {
                mDialog.cancel();
            }
        });

    }

    private void getPayDetail() {
        mDialog.show();
        pagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }

}
