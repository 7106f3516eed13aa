// Stand-in for the Baidu map SDK: navigation is done by the Baidu map app, which is not here. The
// stand-in starts the app's direction URI (ACTION_VIEW baidumap://map/direction?origin=lat,lng&
// destination=lat,lng) and throws BaiduMapAppNotSupportNaviException when no app takes it.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    public static boolean openBaiduMapNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        // Without a start point the map app starts from where it finds itself.
        String uri = "baidumap://map/direction?"
                + (para.startPoint != null ? "origin=" + para.startPoint + "&" : "")
                + "destination=" + para.endPoint;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("未安装百度地图");
        }
        return true;
    }
}
