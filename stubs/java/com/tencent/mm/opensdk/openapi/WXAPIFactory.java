// Stand-in for the WeChat open SDK: makes the IWXAPI handle.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStub(context, appId);
    }
}
