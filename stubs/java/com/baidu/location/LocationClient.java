// Stand-in for the Baidu location SDK: the location device. The position comes from a setting: the
// Java system property "gym.location", else the app's manifest meta-data
// "com.baidu.location.POSITION" (both "lat,lng"). With neither it reports a failed fix. start()
// reports a fix to every registered listener on the main thread, then again every scan span while
// started; stop() ends that. An unregistered listener gets no more fixes.
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String POSITION_META_DATA = "com.baidu.location.POSITION";
    private static final String POSITION_PROPERTY = "gym.location";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            // A copy, since a listener may register another one.
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** The setting is read at each fix, so a changed position shows at the next one. */
    private BDLocation locate() {
        String position = System.getProperty(POSITION_PROPERTY);
        if (position == null) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                position = metaData != null ? metaData.getString(POSITION_META_DATA) : null;
            } catch (PackageManager.NameNotFoundException e) {
                position = null;
            }
        }
        if (position == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
        }
        String[] latLng = position.split(",");
        return new BDLocation(BDLocation.TypeGpsLocation,
                Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
    }
}
