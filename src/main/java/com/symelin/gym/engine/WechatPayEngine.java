/*
 * Starts a WeChat payment for a given amount and order type. The constructor registers the app
 * with the WeChat SDK and at once asks the base class to create the order on the server. On
 * success the base class calls onServerResponseSuccess with the server's JSON, which pay turns
 * into a PayReq sent to the WeChat app. On failure onServerResponseFailed receives a message that
 * is shown as a toast.
 */
package com.symelin.gym.engine;

import android.content.Context;
import android.util.Log;

import com.symelin.gym.base.BasePayforEngine;
import com.symelin.gym.base.GymConstant;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayEngine extends BasePayforEngine {

	private PayForListener mListener;
	private Context context;
    private IWXAPI msgApi ;
    private float amount;
    private String orderType;

	public WechatPayEngine(PayForListener mListener, Context context,
                           float amount, String orderType) {
		super(context);
		this.mListener = mListener;
		this.context = context;
        this.amount = amount;
        this.orderType = orderType;
        init();

	}

	private void init(){
        // The API object is registered under the same app id before any request is sent through
        // it.
        msgApi = WXAPIFactory.createWXAPI(context, GymConstant.WECHAT_APPID,false);
        msgApi.registerApp(GymConstant.WECHAT_APPID);
        payFor(amount ,orderType, PAY_TYPE_WECHAT);
    }

	private void pay(String result) {
		if(!msgApi.isWXAppInstalled()){
        	mBaseActivity.showToast("未安装微信");
        }
		
        PayReq req = new PayReq();
        try {
			// The JSON must carry all seven keys. A missing key throws JSONException, which is
			// logged, and no request is sent.
			JSONObject json = new JSONObject(result);
			 req.appId			= json.getString("appid");
		     req.partnerId		= json.getString("partnerid");
		     req.prepayId		= json.getString("prepayid");
		     req.packageValue		= json.getString("package");
		     req.nonceStr		= json.getString("noncestr");
		     req.timeStamp		= json.getString("timestamp");
		     req.sign			= json.getString("sign");
		     msgApi.sendReq(req);
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
       
	}

	@Override
	protected void onServerResponseSuccess(String jsonStr) {
		pay(jsonStr);
	}

	@Override
	protected void onServerResponseFailed(String message) {
		mBaseActivity.showToast(message);
	}
}
