// Stand-in for lib_zxing: the library measured the display for its viewfinder here. The stand-in
// has no viewfinder, so there is nothing to set up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
