// Stand-in for the Baidu map SDK: initialization only remembers the application context, which
// BitmapDescriptorFactory uses to decode marker icons. There is no key check or native engine here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
