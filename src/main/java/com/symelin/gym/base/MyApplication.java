/*
 * Sets up process-wide services at application start and registers this device with the server.
 * initData starts the map SDK, the QR scanner and the push agent, along with its message handler
 * and device registration. It then registers a connectivity receiver and configures the location
 * client. uploadDevice posts signed device details unless the stored flags show this was already
 * done, and on success it stores the returned device id and the uploaded flag. pushAgent is set
 * only in initData, and addAliasType needs it to tag this device with a user id.
 */
package com.symelin.gym.base;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.symelin.gym.broadcast.InternetBroadCastReceiver;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;


public class MyApplication extends MultiDexApplication {
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * initLocation creates this client and sets its options, but nothing in this class starts it.
     */
    public LocationClient mLocationClient = null;
    //注册广播
    private InternetBroadCastReceiver internetBroadCastReceiver;

    @Override
    public void onCreate() {
        // After the framework setup, initData runs before uploadDevice, and the null argument
        // there means startup gets no callback from the device upload.
        super.onCreate();

        //initialize the data
        initData();

        //update the current device
        uploadDevice(null);
    }

    /**
     * This stays null if PushAgent.getInstance threw during initData; addAliasType then throws
     * NullPointerException.
     */
    public PushAgent pushAgent;

    public PushAgent getPushAgent() {

        return pushAgent;
    }

    private void initData() {
        //用于初始化sdk
        SDKInitializer.initialize(getApplicationContext());
        //初始化二维码扫描器
        ZXingLibrary.initDisplayOpinion(this);
        //消息的处理
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
            //处理自定义的消息
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // Custom messages are only logged, one line for each key and value in the
                // message's extra map, with no other action.
                Log.i("onMessage", "dealWithCustomAction");
                for (Map.Entry<String, String> entry : uMessage.extra.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    Log.i("onMessage", "key:" + key + " value" + value);
                }
            }
        };
        // Any exception from getting the agent, setting the handler or registering is caught and
        // shown as a short toast, so startup continues. pushAgent may already be set if a later
        // call is the one that threw.
        try {
            pushAgent = PushAgent.getInstance(this);
            //set the message handler
            pushAgent.setMessageHandler(umengMessageHandler);
            //register device to umeng server
            pushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    // The device token is only logged here and is not stored.
                    Log.i("device_token", "device_token" + deviceToken);
                }

                @Override
                public void onFailure(String s, String s1) {
                    Log.i("device_token", "device_token_error" + s + " s1" + s1);
                }
            });
        } catch (Exception e) {
            // The toast is shown with the application context, because no activity exists yet
            // during onCreate.
            Toast.makeText(this, "umun加载失败", Toast.LENGTH_SHORT).show();
        }
        //注册广播
        internetBroadCastReceiver = new InternetBroadCastReceiver();

        // The CONNECTIVITY_ACTION filter delivers network change broadcasts to the receiver for as
        // long as the process lives.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(internetBroadCastReceiver, filter);
        //注册百度地图
        initLocation();
    }

    /**
     * 给设备增加别名
     *
     * @param userId
     */
    public void addAliasType(int userId) {
        // The alias is the user id as a decimal string, so 42 becomes "42", under the alias type
        // "fitness". The callback only logs the message and ignores the success flag.
        pushAgent.addAlias(userId + "", "fitness", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isAddSuccess,String message) {
                Log.i("onMessage"," message "+message);
            }
        });

    }

    private void initLocation() {
        // The application context keeps the client from being tied to any activity.
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    public void uploadDevice(final UploadDeviceListener listener) {
        // The request is skipped only when both stored flags are true. If the first-launch status
        // is false, or the device has not been uploaded yet, the request is sent. When the request
        // is skipped, the listener gets neither callback.
        if (SharedPreferencesUtils.getFirstLaunchStatus(MyApplication.this)
                && SharedPreferencesUtils.getHasUploadDevice(MyApplication.this)) {

        } else {
            // The sign is added last, after every device field is in the map.
            Map<String, String> params = HttpRequestServer.getMetaParams();
            //deviceSerial
            params.put("deviceSerial", android.os.Build.ID);
            params.put("deviceType", "ANDROID");
            //deviceModel
            params.put("deviceModel", android.os.Build.MODEL);
            //systemVersion
            params.put("systemVersion", android.os.Build.VERSION.SDK);
            //resolution
            params.put("resolution", getResolution());
            params.put("sign", HttpRequestServer.getSignedValues(params));

            HttpRequestServer.create(MyApplication.this).doPostWithParam("device", params, new DisposableObserver<ResponseBody>() {
                @Override
                public void onError(Throwable e) {
                    Log.i(TAG, "response:" + e.getMessage());
                    // Transport errors reach the listener's onError only when a listener was
                    // given.
                    if (listener != null) {
                        listener.onError();
                    }

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        ResponseResult responseResult = new ResponseResult(responseBody.string(), MyApplication.this);
                        // When the server reports failure, nothing is saved and the listener is
                        // not called.
                        if (responseResult.isSuccess()) {
                            // The uploaded flag is saved after the id, so if parsing throws the
                            // device is posted again at the next start.
                            String dataValue = responseResult.getDecodeValue("data", responseResult.getData());
                            int id = responseResult.getDecodeIntValue("id", dataValue);
                            SharedPreferencesUtils.saveDeviceID(MyApplication.this, id);
                            SharedPreferencesUtils.saveHasUploadDevice(MyApplication.this, true);
                            Log.i(TAG, "id:" + id);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    } catch (IOException e) {
                        // Read and parse failures are only printed, so the listener gets neither
                        // callback and the device is posted again at the next start.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the default display size in pixels as width*height, for example "1080*1920".
     */
    private String getResolution() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width + "*" + height;
    }

    /**
     * onSuccess runs only after the device id and the uploaded flag are saved, and onError runs
     * only when the request itself fails.
     */
    public interface UploadDeviceListener {
        void onSuccess();

        void onError();
    }
}
