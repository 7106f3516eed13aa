/*
 * Posts a text message with optional pictures. The action-bar button checks that picture uploads
 * are finished and that the text is not blank, then sends user id, subject, the image string,
 * token and sign to "issue". On success it sets RESULT_OK and finishes. Picked pictures arrive
 * through onActivityResult, are resolved by ImagePickResultControl and are added to the upload
 * bar.
 */
package com.symelin.gym.aty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.ImagePickResultControl;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.dialog.WaitDialog;
import com.symelin.gym.ui.widget.PictureUploadBar;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class PublishAcy extends BaseActivity{

    private ImagePickResultControl imagePickResultControl;

    /**
     * Loading dialog shown while publishing; it is created in initView before the publish button
     * can be pressed.
     */
    private Dialog mDialog;

    private PictureUploadBar mPcUploadBar;

    private EditText et_content;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_publish_acy);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("我的留言", null);
        mDialog = WaitDialog.createLoadingDialog(this);
        createPublishButton();
        imagePickResultControl = new ImagePickResultControl(this);
        mPcUploadBar = findViewById(R.id.upload_bar);
        et_content = findViewById(R.id.et_content);
    }

    @Override
    protected void initListener() {

    }

    private void createPublishButton() {
        Button button = createPublishItem();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload state is checked before the text, so pending uploads block publishing
                // even when the text is valid.
                if (mPcUploadBar.getItemLoadStatus()) {
                    // Text made only of whitespace, e.g. "   ", counts as empty through the trim
                    // check.
                    if (TextUtils.isEmpty(et_content.getText().toString())
                            || et_content.getText().toString().trim().equals("")) {
                        showToast("内容不能为空哦");
                    } else {
                        publishIssue();
                    }
                } else {
                    UIUtils.showToast(PublishAcy.this, "请等待图片上传完成");
                }
            }
        });

        // The button is 80dp wide, converted to pixels for this screen's density, and fills the
        // bar's height.
        addRightView(button, DensityUtil.dip2px(this, 80), LinearLayout.LayoutParams.MATCH_PARENT);
    }



    private void publishIssue() {
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        // The user id is taken from the cached user object, not from preferences.
        params.put("userId", UserHolder.create().getUser().getId() + "");
        params.put("subject", et_content.getText().toString());
        String requestImage = mPcUploadBar.getImageRequestString();
        // The images parameter is left out when the upload bar returns null, so a text-only post
        // carries no images key.
        if(requestImage != null) {
            params.put("images", requestImage);
        }
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).doPostWithParam("issue", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), PublishAcy.this);
                    if (result.isSuccess()) {
                        UIUtils.showToast(PublishAcy.this, "发表成功");
                        // RESULT_OK lets the calling screen know a new message was posted.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        // On a server-side failure the message is shown and the screen stays open
                        // so the user can retry.
                        UIUtils.showToast(PublishAcy.this, result.getDecodeValue("data",result.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog even when reading or parsing the body throws.
                    mDialog.cancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                UIUtils.showToast(PublishAcy.this, "发表失败，请检查您的网络");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to ImagePickResultControl with its request and result
        // codes. It reports either a picture path to add to the bar or a failure.
        imagePickResultControl.getImage(requestCode, resultCode, data, new ImagePickResultControl.OnImageGetSuccessListener() {
            @Override
            public void success(String path) {
                mPcUploadBar.addUploadView(path);
            }
            @Override
            public void failed() {
                UIUtils.showToast(PublishAcy.this, "图片获取失败");
            }
        });
    }
}
