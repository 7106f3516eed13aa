/*
 * Keeps the system configuration list in one instance for the process and loads it from the
 * server. requestConfig sends a signed GET to "config". On success it replaces the stored list
 * with the parsed Config entries and then hands that list to the listener. A transport error, a
 * server failure or a parse failure each end in onFailed with a message. getConfigValue and isInit
 * read the stored list, so they depend on an earlier successful request.
 */
package com.symelin.gym.domain;

import android.content.Context;

import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 系统的配置信息单例
 */
public class ConfigHolder {
    private static ConfigHolder configHolder;
    private List<Config> configs;


    public List<Config> getConfigs() {
        return configs;
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static ConfigHolder create() {
        if (configHolder == null) {
            configHolder = new ConfigHolder();
        }
        return configHolder;
    }

    private ConfigHolder() {

    }

    /**
     * Scans the list in order and returns the value of the first entry whose key equals the given
     * key, or null if none matches. Call it only once isInit() is true, because iterating a null
     * list throws.
     */
    public String getConfigValue(String key) {
        for (Config config : configs) {
            if (key.equals(config.getKey())) {
                return config.getValue();
            }
        }
        return null;
    }

    /**
     * An empty list counts as not loaded, so this is true only when a load returned at least one
     * entry.
     */
    public boolean isInit() {
        return configs != null && configs.size() > 0;
    }

    //用于请求系统的配置信息
    public void requestConfig(final RequestConfigListener listener, final Context context) {
        //封装参数
        Map<String, String> map = HttpRequestServer.getMetaParams();
        // The map holds only the meta parameters, and the sign is computed from them.
        map.put("sign", HttpRequestServer.getSignedValues(map));
        HttpRequestServer.create(context).doGet("config", map, new DisposableObserver<ResponseBody>() {

            @Override
            public void onError(@NonNull Throwable e) {
                if (listener != null) {
                    listener.onFailed("配置信息加载失败，请检查网络");
                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                try {
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), context);
                    if (responseResult.isSuccess()) {
                        // The stored list is replaced before the listener runs, so the listener
                        // and getConfigValue see the same entries.
                        configs = responseResult.convert2BeanCollection(Config[].class);
                        if (listener != null) {
                            listener.onSuccess(configs);
                        }
                    } else {
                        if (listener != null) {
                            // The server's own failure message is passed on unchanged.
                            listener.onFailed(responseResult.getDataMsg());
                        }
                    }
                } catch (JSONException e) {
                    // Parse and read errors fail as a lost connection does.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed("配置信息加载失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed("配置信息加载失败");
                    }
                }
            }
        });

    }

    public interface RequestConfigListener {
        void onSuccess(List<Config> configs);

        void onFailed(String message);
    }
}
