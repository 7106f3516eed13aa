/*
 * Sends GET, form POST and raw-body POST requests to the base URL in the server_url resource. Each
 * call goes through execute, which runs the request on an RxJava io thread, reads the whole body
 * there and hands it to the caller's observer on the Android main thread. A single OkHttpClient is
 * shared by all instances. Separately, callers build header values with getMetaParams and sign
 * their parameter maps with getSignedValues.
 */
package com.symelin.gym.engine.net;

import android.content.Context;

import com.symelin.gym.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求:请求在io线程执行,结果回调在主线程。服务器地址为资源server_url
 */
public class HttpRequestServer {
    private static final String APP_ID = "gym_android";
    private static final String APP_SECRET = "gym_secret_2017";
    /**
     * Static and lazily built, so all instances share one connection pool and one set of timeouts.
     */
    private static OkHttpClient client;
    /**
     * Fixed per instance. Request paths are appended to it by plain string concatenation, so the
     * two must meet with exactly one slash between them.
     */
    private final String baseUrl;

    private HttpRequestServer(Context context) {
        baseUrl = context.getString(R.string.server_url);
    }

    public static HttpRequestServer create(Context context) {
        return new HttpRequestServer(context);
    }

    /**
     * Synchronized so that two threads calling it for the first time can't each build a client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 请求头参数:appid,stamp(每次返回新的map)
     */
    public static Map<String, String> getMetaParams() {
        // LinkedHashMap keeps appid ahead of stamp when the map is iterated. A new map each call
        // means callers can add to it freely.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", APP_ID);
        // Epoch milliseconds at call time, so every call gives a fresh stamp and therefore a
        // different signature.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * 签名:除sign和token外的参数按key排序,以k=v&拼接,再拼上&key=密钥,取md5
     */
    public static String getSignedValues(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys in natural String order, which is case-sensitive, so the result
        // doesn't depend on the caller's map order. A null key would make TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || "token".equals(entry.getKey()))
                continue;
            // The separator goes only between pairs. For {stamp=5, appid=a, sign=x} the text is
            // "appid=a&stamp=5" before the key part.
            if (builder.length() > 0)
                builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Always appended with a leading '&', so an empty map, or one holding only sign and token,
        // signs the text "&key=" followed by the secret.
        builder.append("&key=").append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Formats the 16-byte MD5 digest as a 32-character lowercase hex string.
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both exceptions can't occur on a standard JVM or Android, so they become unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void doGet(String path, Map<String, String> params, DisposableObserver<ResponseBody> observer) {
        // HttpUrl.get throws IllegalArgumentException if baseUrl plus path is not a valid http or
        // https URL. addQueryParameter percent-encodes each name and value.
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        execute(new Request.Builder().url(url.build()).get().build(), observer);
    }

    public void doPostWithParam(String path, Map<String, String> params, DisposableObserver<ResponseBody> observer) {
        // The form body URL-encodes each pair and is sent as application/x-www-form-urlencoded.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        execute(new Request.Builder().url(baseUrl + path).post(form.build()).build(), observer);
    }

    public void uploadFile(String path, RequestBody body, DisposableObserver<ResponseBody> observer) {
        // The caller builds the body, so its content type and any progress reporting come with it.
        execute(new Request.Builder().url(baseUrl + path).post(body).build(), observer);
    }

    /**
     * Any exception from the call, such as a timeout, reaches observer.onError on the main thread.
     * The HTTP status isn't checked, so a non-2xx reply is delivered to onNext like any other
     * body.
     */
    private void execute(final Request request, DisposableObserver<ResponseBody> observer) {
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // 在io线程读完,主线程里再读取不会访问网络
                Response response = getClient().newCall(request).execute();
                try {
                    ResponseBody body = response.body();
                    // The body is copied into memory with its original content type, so the value
                    // that reaches the main thread no longer holds the connection.
                    return ResponseBody.create(body.contentType(), body.bytes());
                } finally {
                    // Closes the response even when reading fails, which frees the connection for
                    // the shared client.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
