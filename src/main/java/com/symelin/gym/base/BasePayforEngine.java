/*
 * Sends a payment request for an amount and order type to the server and passes the outcome to a
 * subclass through two abstract callbacks. The constructor casts the given context to
 * BaseActivity, so the context must be one, and that activity's dialog is shown while the request
 * runs. payFor fills a parameter map with the stored user id and token, the amount and the order
 * type, adds a sign value, and posts it to the Alipay or WeChat path. The response's decoded data
 * field goes to onServerResponseSuccess or onServerResponseFailed.
 */
package com.symelin.gym.base;

import android.content.Context;

import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 支付工具
 */
public abstract class BasePayforEngine {

    //支付接口
    private static final String URL_WECHAT = "pay/wxpay";
    private static final String URL_ALIPAY = "pay/alipay";
    //支付方式
    public static final int PAY_TYPE_ALIPAY = 0;
    public static final int PAY_TYPE_WECHAT = 1;
    //订单类型
    public static final String ORDERTYPE_CHARGE = "CHARGE";
    public static final String ORDERTYPE_DEPOSIT = "DEPOSIT";
    protected Context mContext;
    protected BaseActivity mBaseActivity;

    public BasePayforEngine(Context context) {
        this.mContext = context;
        // The cast throws ClassCastException when the context is not a BaseActivity, for example
        // an application context.
        this.mBaseActivity = (BaseActivity) mContext;
    }

    /**
     * 调取支付接口
     *
     * @param amount    float 交易金额
     * @param orderType String CHARGE:充值,DEPOSIT:保证金
     */
    protected void payFor(float amount, String orderType, final int payType) {
        mBaseActivity.mDialog.show();
        //消息头
        Map<String, String> map = HttpRequestServer.getMetaParams();
        // With no stored user id the default -1 is sent, as the string "-1".
        map.put("userId", SharedPreferencesUtils.getUserID(mContext, -1) + "");
        map.put("token", SharedPreferencesUtils.getToken(mContext, ""));
        map.put("amount", amount + "");
        // The sign value is computed from the map on the next line, so every field must be added
        // before it.
        map.put("orderType", orderType);
        //sign
        map.put("sign", HttpRequestServer.getSignedValues(map));
        // Any payType other than PAY_TYPE_ALIPAY, such as 1 or 5, posts to the WeChat path.
        String url = payType == PAY_TYPE_ALIPAY ? URL_ALIPAY : URL_WECHAT;
        HttpRequestServer.create(mContext).doPostWithParam(url, map, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                // A transport error reports a fixed message and then closes the dialog.
                onServerResponseFailed("网络连接失败");
                mBaseActivity.mDialog.cancel();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // If reading the body or parsing it throws, neither callback runs and the
                    // finally block only closes the dialog.
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), mContext);
                    //获取data:数据:data
                    String dataValue = responseResult.getDecodeValue("data", responseResult.getData());
                    if (responseResult.isSuccess()) {
                        onServerResponseSuccess(dataValue);
                    } else {
                        // When the server reports failure, the decoded data value is passed on as
                        // the message.
                        onServerResponseFailed(dataValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mBaseActivity.mDialog.cancel();
                }
            }
        });
    }


    protected abstract void onServerResponseSuccess(String orderId);

    protected abstract void onServerResponseFailed(String message);

}
