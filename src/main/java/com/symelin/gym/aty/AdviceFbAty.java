/*
 * Sends user feedback, which is text plus optional pictures, to the server's feedback endpoint.
 * Pictures enter through onActivityResult, where ImagePickResultControl turns a pick result into
 * an image URL for the upload bar. On send, startReport checks the text and the upload state, then
 * builds signed parameters and posts them. A successful response finishes the screen with
 * RESULT_OK. A progress dialog covers the whole attempt and is closed on every outcome.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.engine.ImagePickResultControl;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.widget.PictureUploadBar;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class AdviceFbAty extends BaseActivity implements View.OnClickListener {
    private EditText contentEt;
    private Button publish;
    private PictureUploadBar uploadBar;
    /**
     * Created in initView and used only in onActivityResult to turn picked images into URLs.
     */
    private ImagePickResultControl imagePickResultControl;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_advice_fb_aty);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("意见反馈", null);
        publish = findViewById(R.id.btn_send);
        contentEt = findViewById(R.id.editText);
        imagePickResultControl = new ImagePickResultControl(this);
        uploadBar = findViewById(R.id.picture_upload);
    }

    @Override
    protected void initListener() {
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReport();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void startReport() {
        // Each branch below closes this dialog: empty text, unfinished uploads, a network error,
        // or after the response is handled.
        mDialog.show();
        String content = contentEt.getText().toString();
        // Text made only of whitespace also counts as empty. For example, three spaces trim to an
        // empty string.
        if (TextUtils.isEmpty(content) || content.trim().equals("")) {
            showToast("上报内容不能为空");
            mDialog.cancel();
        } else {
            // When the upload bar reports false, nothing is sent and the user is asked to wait for
            // the pictures to finish uploading.
            if (uploadBar.getItemLoadStatus()) {
                Map<String, String> params = HttpRequestServer.getMetaParams();
                // targetId becomes -1 when no user ID is stored.
                params.put("targetId", "" + SharedPreferencesUtils.getUserID(this, -1));
                params.put("content", content);

                String requestImage = uploadBar.getImageRequestString();
                if (!TextUtils.isEmpty(requestImage)) {
                    params.put("images", requestImage);
                }

                // The signature covers every field added so far, including images when present.
                // The token is added afterwards, so it is not part of the signed values.
                params.put("sign", HttpRequestServer.getSignedValues(params));
                params.put("token", SharedPreferencesUtils.getToken(this, ""));
                HttpRequestServer.create(this).doPostWithParam("feedback", params, new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast("上报失败，请检查网络");
                        mDialog.cancel();
                    }

                    @Override
                    public void onComplete() {

                    }


                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The body is read and parsed here. JSON and read errors are only
                            // logged, and the finally block still closes the dialog.
                            ResponseResult result = new ResponseResult(responseBody.string(), AdviceFbAty.this);
                            if (result.isSuccess()) {
                                showToast("反馈成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // A failed result shows its decoded data field as the message.
                                showToast( result.getDecodeValue("data", result.getData()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mDialog.cancel();
                        }
                    }
                });
            } else {
                showToast("请等待图片上传完成");
                mDialog.cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed over with its request and result codes. A URL reported
        // back is added to the upload bar as a new picture entry.
        imagePickResultControl.getImage(requestCode, resultCode, data, new ImagePickResultControl.OnImageGetSuccessListener() {
            @Override
            public void success(String imageUrl) {
                uploadBar.addUploadView(imageUrl);
            }

            @Override
            public void failed() {
                showToast("图片获取失败");
            }
        });
    }
}
