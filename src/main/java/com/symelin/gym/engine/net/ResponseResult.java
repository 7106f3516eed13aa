/*
 * Wraps one server reply. The constructor parses the code at once and reacts to an expired login.
 * The other methods read fields out of the raw body or its "data" field. Gson converts data text
 * into beans and lists.
 */
package com.symelin.gym.engine.net;

import android.content.Context;

import com.google.gson.Gson;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UserHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务器返回结果:{"code":"SUCCESS"|错误码,"data":数据或错误信息}
 */
public class ResponseResult {
    public static final String CODE_SUCCESS = "SUCCESS";
    //登录失效
    public static final String CODE_TOKEN_INVALID = "AUTH.TOKEN";
    /**
     * Shared by all instances; a Gson instance can be used by several threads at once.
     */
    private static final Gson gson = new Gson();
    private final String body;
    private final String code;

    /**
     * Throws JSONException when the body is not a JSON object. A missing "code" becomes "" through
     * optString, so isSuccess is then false.
     */
    public ResponseResult(String body, Context context) throws JSONException {
        this.body = body;
        this.code = new JSONObject(body).optString("code");
        // 登录失效时清除登录数据并重新登录
        if (CODE_TOKEN_INVALID.equals(code) && context instanceof BaseActivity) {
            // Only happens when the context is a BaseActivity; other contexts get the result with
            // code AUTH.TOKEN and nothing else.
            UserHolder.create().pop(context);
        }
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    /**
     * 整个返回的json
     */
    public String getData() {
        // Returns the whole reply text, code included, not just its "data" field; use getDataMsg
        // for that.
        return body;
    }

    /**
     * json中key对应的值,对象和数组返回其json文本
     */
    public String getDecodeValue(String key, String json) throws JSONException {
        // get throws JSONException when the key is missing. A JSON null becomes Java null.
        // Numbers, booleans, objects and arrays come back as their JSON text, so a nested object
        // can be parsed again with this method.
        Object value = new JSONObject(json).get(key);
        return value == JSONObject.NULL ? null : value.toString();
    }

    public int getDecodeIntValue(String key, String json) throws JSONException {
        // Android's org.json converts a numeric string such as "99" to 99. A value that is neither
        // a number nor a numeric string throws JSONException.
        return new JSONObject(json).getInt(key);
    }

    public boolean getDecodeBooleanValue(String key, String json) throws JSONException {
        return new JSONObject(json).getBoolean(key);
    }

    public String getDataMsg() throws JSONException {
        return getDecodeValue("data", body);
    }

    public <T> T convert2Bean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public <T> List<T> convert2BeanCollection(Class<T[]> cls) throws JSONException {
        // Expects "data" itself to be a JSON array, such as [{...},{...}].
        return toList(getDataMsg(), cls);
    }

    /**
     * data中key对应的数组
     */
    public <T> List<T> convert2BeanCollection(Class<T[]> cls, String key) throws JSONException {
        // Expects "data" to be an object that holds the array under key, such as {"list":[...]};
        // otherwise it throws JSONException.
        JSONArray array = new JSONObject(getDataMsg()).getJSONArray(key);
        return toList(array.toString(), cls);
    }

    private <T> List<T> toList(String json, Class<T[]> cls) {
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that callers
        // can add to and remove from.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, cls)));
    }
}
