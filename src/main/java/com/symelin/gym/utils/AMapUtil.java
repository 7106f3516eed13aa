package com.symelin.gym.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 高德地图导航工具
 */
public class AMapUtil {

    /**
     * 通过读取应用数据目录判断某个包是否已安装(调用处没有Context)。
     * An installed package owns /data/data/<pkg>. Note: from Android 11 other apps' data dirs
     * are hidden, so there this answers false.
     */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 启动高德地图导航到指定位置
     *
     * @param sourceApplication 来源应用名
     * @param poiName           目的地名称
     * @param lat               纬度
     * @param lon               经度
     * @param dev               是否偏移(0:lat和lon是已经加密后的,不需要国测加密;1:需要国测加密)
     * @param style             导航方式
     */
    public static void goToNaviActivity(Context context, String sourceApplication, String poiName,
                                        String lat, String lon, String dev, String style) {
        String uri = "androidamap://navi?sourceApplication=" + Uri.encode(sourceApplication)
                + "&poiname=" + Uri.encode(poiName)
                + "&lat=" + lat
                + "&lon=" + lon
                + "&dev=" + dev
                + "&style=" + style;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }
}
