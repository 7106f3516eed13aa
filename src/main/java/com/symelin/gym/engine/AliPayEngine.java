/*
 * Starts an Alipay payment and reports the outcome to a PayForListener. Construction runs the base
 * payFor with PAY_TYPE_ALIPAY. The order info given to onServerResponseSuccess goes to the Alipay
 * SDK on a worker thread, and the SDK's result map is posted to mHandler. Status 9000 calls
 * onSuccess and any other status calls onFailed. A server failure only shows a toast and never
 * reaches the listener.
 */
package com.symelin.gym.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.symelin.gym.base.BasePayforEngine;

import java.util.Map;

public class AliPayEngine extends BasePayforEngine {

    private PayForListener mListener;
    private Context context;
    private String orderType;
    private float amount;
    private static final int SUCCESS_CODE = 9000;//支付宝返回的成功状态码

    public AliPayEngine(Context context, PayForListener listener, float amount, String orderType) {
        super(context);
        this.context = context;
        this.mListener = listener;
        this.amount = amount;
        this.orderType = orderType;
        // Must stay after the field assignments, because init reads amount and orderType.
        init();
    }

    /**
     * Created by the field initialiser, so it binds to the Looper of the thread that builds the
     * engine, and handleMessage runs there rather than on the pay thread. With no listener the
     * result is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mListener != null) {
                Map<String, Object> result = (Map<String, Object>) msg.obj;
                int status = Integer.valueOf((String) result.get("resultStatus"));
                if (status == SUCCESS_CODE) {//客户端回调到支付成功或失败
                    mListener.onSuccess("付款成功");
                }else{
                    mListener.onFailed("交易失败");
                }
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so each call runs it on a new thread and hands the
     * result back through mHandler instead of calling the listener from that thread.
     */
    private void pay(final String info) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mBaseActivity);
                Map<String, String> result = alipay.payV2(info, true);
                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void init() {
        //先调用 BasePayforEngine -> payFor 方法
        payFor(amount, orderType, PAY_TYPE_ALIPAY);
    }

    @Override
    protected void onServerResponseSuccess(String value) {//服务器返回orderInfo
        pay(value);//吊起第三方支付
    }

    @Override
    protected void onServerResponseFailed(String value) {
        mBaseActivity.showToast(value);
    }
}
