/*
 * Shows the user's push messages in a paged list loaded through a PagingEngine. The engine is
 * built once with the adapter, the push/message/list endpoint, the user id and token, and
 * Message[] as the type to parse. getMessage shows the wait dialog and asks for the first page;
 * reaching the bottom of the list asks the same engine for more. The engine's listener closes the
 * dialog on success or error.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.symelin.gym.R;
import com.symelin.gym.adapter.MessageAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Message;
import com.symelin.gym.engine.PagingEngine;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示消息界面
 */
public class MyMessageAty extends BaseActivity {
    private RecyclerView mListView;
    private PagingEngine<Message> pagingEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_my_messsege);
    }

    @Override
    protected void initView() {
        initActionBar("我的消息", null);
        setStatusBarColor(Color.WHITE);
        mListView = (RecyclerView) findViewById(R.id.message_list);
        // An IndexOutOfBoundsException during layout is only logged, so that layout pass is
        // dropped instead of crashing the screen.
        mListView.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                }
            }
        });
        MessageAdapter messageAdapter = new MessageAdapter(this);
        mListView.setAdapter(messageAdapter);

        Map<String, String> params = new HashMap<>();
        // A missing user id is sent as -1 and a missing token as the empty-string default.
        params.put("userId", SharedPreferencesUtils.getUserID(this, -1) + "");
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        pagingEngine = new PagingEngine<>(this, messageAdapter, "push/message/list", params, Message[].class);
        getMessage();
    }

    @Override
    protected void initListener() {
        setRecyclerViewPullUpListener(mListView, new RecyclerViewPullUpListener() {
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

            }

            @Override
            public void onError(String info) {
                mDialog.cancel();
            }
        });
    }

    /**
     * 获取消息列表
     */
    public void getMessage() {
        mDialog.show();
        pagingEngine.doRequest(PagingEngine.LOAD_TYPE_FIRSTLOAD);
    }
}
