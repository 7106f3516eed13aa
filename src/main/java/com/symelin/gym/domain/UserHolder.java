/*
 * Keeps the signed-in user in one lazily created instance and handles changes to login state.
 * requestUserInfo sends a signed GET to user/<id> with the stored id and token. On success it
 * stores the user, notifies the listener and then saves the returned token and id. logout clears
 * the in-memory user and the stored user data, then broadcasts an intent with the action
 * "LogoutBroadCastReceiver". pop runs logout and then starts LoginAty, which requires the context
 * to be a BaseActivity.
 */
package com.symelin.gym.domain;

import android.content.Context;
import android.content.Intent;

import com.symelin.gym.aty.LoginAty;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class UserHolder {
    private User user;
    private static UserHolder userHolder;

    public User getUser() {
        return user;
    }
    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static UserHolder create(){
        if(userHolder==null){
            userHolder = new UserHolder();
        }
        return userHolder;
    }
    private UserHolder(){

    }
    public void setUser(User user) {
        this.user = user;
    }

    //更新用户信息(账户为空时不更新)
    public void updateUser(User user){
        // With no current user, the given object is taken as it is. Otherwise the listed fields
        // are copied onto the existing object, so anyone holding that object sees the new values.
        if(this.user==null){
            this.user = user;
        }else{
            this.user.setAvatar(user.getAvatar());
            this.user.setBirthday(user.getBirthday());
            this.user.setHeight(user.getHeight());
            this.user.setNickname(user.getNickname());
            this.user.setQrCode(user.getQrCode());
            this.user.setRegisterTime(user.getRegisterTime());
            this.user.setUsername(user.getUsername());
            this.user.setWeight(user.getWeight());
            // A null account in the update keeps the previous account.
            if(user.getAccount()!=null){
                this.user.setAccount(user.getAccount());
            }
        }
    }

    /**
     * when user logout do this
     *
     * @param context
     */
    public void logout(Context context) {
        // The in-memory user is cleared first, then the stored data, then the broadcast is sent,
        // so receivers already find getUser() returning null.
        user = null;
        //clear user's data
        SharedPreferencesUtils.clearUserInfo(context);
        context.sendBroadcast(new Intent("LogoutBroadCastReceiver"));
    }

    /***
     * request user's info
     * @param context
     * @param listener
     */
    public void requestUserInfo(final Context context, final RequestUserInfoListener listener) {
        // With no stored id the default -1 is used, so the path becomes "user/-1".
        int userId = SharedPreferencesUtils.getUserID(context, -1);
        Map<String, String> map = HttpRequestServer.getMetaParams();
        //userID
        map.put("userId", userId + "");
        //token
        map.put("token", SharedPreferencesUtils.getToken(context, ""));
        //sign
        map.put("sign", HttpRequestServer.getSignedValues(map));
        // The id also appears in the path, so a user id of 42 requests "user/42".
        HttpRequestServer.create(context).doGet(String.format("user/%d", userId), map, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onFailed(" 获取信息失败,请检查您的网络");
                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), context);
                    //获取data:数据:data
                    String dataValue = responseResult.getDecodeValue("data", responseResult.getData());
                    if (responseResult.isSuccess()) {
                        // The holder's user is replaced before the listener runs. The token from
                        // the same decoded data is saved together with user.getId() only after the
                        // listener returns.
                        final User user = responseResult.convert2Bean(dataValue, User.class);
                        UserHolder.create().setUser(user);
                        if (listener != null) {
                            listener.onSuccess(user);
                        }
                        SharedPreferencesUtils.saveUserStatus(context, responseResult.getDecodeValue("token", dataValue), user.getId());
                    } else {
                        if (listener != null) {
                            // The server's failure message is passed on unchanged.
                            listener.onFailed(responseResult.getDataMsg());
                        }
                    }
                } catch (JSONException e) {
                    // Parse and read errors fail as a lost connection does.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed("获取信息失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed("获取信息失败");
                    }
                }
            }
        });
    }

    //清除User的登陆数据并重新登录
    public void pop(Context context) {
        //清除数据
        logout(context);
        //跳转至登录页面
        goToLogin(context);
    }

    /**
     * The context must be a BaseActivity. LoginAty is started with request code 1, which that
     * activity receives in onActivityResult.
     */
    private void goToLogin(final Context context){
        ((BaseActivity)context).startActivityForResult(new Intent(context,LoginAty.class),1);
    }


    /**
     * Exactly one of the two methods runs for each request, and onFailed receives either a fixed
     * text or the server's message.
     */
    public interface RequestUserInfoListener {
        void onSuccess(User user);

        void onFailed(String message);
    }
}
