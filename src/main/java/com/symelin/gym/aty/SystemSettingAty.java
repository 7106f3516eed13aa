/*
 * Settings screen with three tappable bars, all handled by one onClick: clearing the image cache
 * after a confirmation that shows its current size, opening the feedback page, and checking for a
 * newer build. The update check sends this app's version code and device type to the version
 * endpoint. A NONE_UPDATE answer only shows a toast, and any other answer opens a dialog whose
 * confirm button opens the download address in another app.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UpdateInfo;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.dialog.BaseCustomDialog;
import com.symelin.gym.ui.dialog.MyCustomDialog;
import com.symelin.gym.utils.FileUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class SystemSettingAty extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_system_setting);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("设置",null);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.cleanCache_bar).setOnClickListener(this);
        findViewById(R.id.upload_advice_bar).setOnClickListener(this);
        // All three bars share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.system_update_bar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.system_update_bar:
                //请求是否需要检查更新，需要更新则弹出dialog，否则提示用户为最新版本
                requestUpdate();
                break;
            case R.id.cleanCache_bar:
                //清理手机内部存储的缓存
                MyCustomDialog dialog = MyCustomDialog.create(this, "缓存清理", "当前缓存大小:" + NetworkImageLoadPresenter.create(this).calculateCacheSize(), new BaseCustomDialog.DialogButtonClickListener() {
                    @Override
                    public void onNegativeClick(BaseCustomDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositiveClick(BaseCustomDialog dialog) {
                        // Clearing happens only on confirm; cancel closes the dialog and leaves
                        // the cache as it is.
                        NetworkImageLoadPresenter.create(SystemSettingAty.this).cleanCacheAll();
                        showToast("清理成功");
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            case R.id.upload_advice_bar:
                //跳转用户反馈页面
                showActivity(this,AdviceFbAty.class);
                break;
            default:
                break;
        }
    }

    private void requestUpdate() {
        // The message is set before show, so the wait dialog appears with update wording.
        mDialog.setWaitMessage("获取更新中...");
        mDialog.show();
        Map<String,String> params = HttpRequestServer.getMetaParams();
        // buildNumber is the installed version code, turned into a string by concatenation with an
        // empty string.
        params.put("buildNumber", FileUtils.getVersionCode(this) + "");
        params.put("deviceType", "ANDROID");
        // Added last so the signing call sees the full parameter map.
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).doGet("version", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(@NonNull ResponseBody value) {
                try {
                    ResponseResult responseResult = new ResponseResult(value.string(), SystemSettingAty.this);
                    if (responseResult.isSuccess()) {
                        // Unlike the other screens, the payload is taken from getDataMsg rather
                        // than the decoded data field.
                        final UpdateInfo info = responseResult.convert2Bean(responseResult.getDataMsg(), UpdateInfo.class);
                        // Any updateType other than NONE_UPDATE is treated as an available update.
                        if (info.getUpdateType().equals("NONE_UPDATE")) {
                            //当前是最新版本
                            showToast("当前是最新版本");
                        } else {
                            MyCustomDialog dialog = MyCustomDialog.create(SystemSettingAty.this, "版本更新", String.format("新版本%s已发布，现在需要更新吗？", info.getLatestVersion()), new BaseCustomDialog.DialogButtonClickListener() {
                                @Override
                                public void onNegativeClick(BaseCustomDialog dialog) {
                                    //取消
                                    dialog.cancel();
                                }

                                @Override
                                public void onPositiveClick(BaseCustomDialog dialog) {
                                    //打开下载链接进行下载
                                    Uri uri = Uri.parse(info.getDownloadUrl());
                                    // ACTION_VIEW hands the download address to another app that
                                    // can open it; nothing is downloaded by this activity itself.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // On failure the decoded data field carries the message shown to the user.
                        showToast(responseResult.getDecodeValue("data", responseResult.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This is in finally so the wait dialog closes whichever path parsing took.
                    mDialog.cancel();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                showToast("网络连接失败");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
