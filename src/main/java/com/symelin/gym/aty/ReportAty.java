/*
 * Lets the user file a repair report of the type named in the starting Intent, with required text,
 * an optional equipment code and optional images. Clicks are routed through onClick: the report
 * button posts to "repair", and the scan icon opens ScanAty for a result. onActivityResult sends a
 * scanned code to checkSiteInfo, which checks it with "site/device" and writes it into et_scanCode
 * only when the server accepts it. Every result is also handed to imagePickResultControl, which
 * adds picked images to mPictureUploadBar. A successful report sets RESULT_OK and closes the
 * screen.
 */
package com.symelin.gym.aty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.engine.ImagePickResultControl;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.dialog.WaitDialog;
import com.symelin.gym.ui.widget.PictureUploadBar;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class ReportAty extends BaseActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the ScanAty result apart from the other results it receives.
     */
    private static final int REQUEST_SCANNER = 0x3bb;
    private ImageView iv_scan;
    /**
     * The loading dialog for startReport; checkSiteInfo uses the inherited mDialog instead.
     */
    private Dialog dialog;
    private PictureUploadBar mPictureUploadBar;
    private ImagePickResultControl imagePickResultControl;
    private String repairType;
    private Button btn_report;
    private EditText et_content;
    private EditText et_scanCode;
    private TextView tv_reportType;
    private String repairTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_report_aty2);
    }

    @Override
    protected void initView() {
        initActionBar("举报", null);
        setStatusBarColor(Color.WHITE);

        dialog = WaitDialog.createLoadingDialog(this);
        imagePickResultControl = new ImagePickResultControl(this);
        // The starting Intent must carry extras with repairType and repairTypeName, because
        // getExtras() gives null when there are none and this line would then throw.
        repairType = getIntent().getExtras().getString("repairType");
        repairTypeName = getIntent().getExtras().getString("repairTypeName");
        tv_reportType = (TextView) findViewById(R.id.report_type);
        tv_reportType.setText(repairTypeName);
        et_scanCode = (EditText) findViewById(R.id.et_scanCode);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        mPictureUploadBar = (PictureUploadBar) findViewById(R.id.upload_bar);
        mPictureUploadBar.requestFocus();
        et_content = (EditText) findViewById(R.id.et_content);
        btn_report = (Button) findViewById(R.id.btn_report);
    }

    /**
     * Uses btn_report and iv_scan, so it must run after initView has looked them up, or
     * setOnClickListener is called on null.
     */
    @Override
    protected void initListener() {
        btn_report.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report:
                startReport();
                break;
            case R.id.iv_scan:
                openScanner();
                break;
        }
    }

    private void openScanner() {
        showActivityForResult(this, ScanAty.class, REQUEST_SCANNER);
    }

    /**
     * The dialog is shown before validation, so the early return for empty content has to cancel
     * it again.
     */
    private void startReport() {
        dialog.show();
        String scanCode = et_scanCode.getText().toString();
        String content = et_content.getText().toString();
        // isEmpty covers null and ""; the trim check also rejects text that is only whitespace,
        // such as "   ".
        if (TextUtils.isEmpty(content) || content.trim().equals("")) {
            showToast("上报内容不能为空");
            dialog.cancel();
            return;
        }

        // Starts from the shared meta parameters, and each report field is added before signing so
        // that it is covered by the signature.
        Map<String, String> params = HttpRequestServer.getMetaParams();
        // Falls back to -1 when no user id is stored, and string concatenation sends it as "-1".
        params.put("userId", SharedPreferencesUtils.getUserID(this, -1) + "");
        params.put("repairType", repairType);
        if (scanCode != null) {
            params.put("equipmentNo", scanCode);
        }
        params.put("content", content);
        // Images are sent only when the upload bar gives a non-null request string.
        String images = mPictureUploadBar.getImageRequestString();
        if (images != null)
            params.put("images", images);
        // The signature covers everything added so far; token is added afterwards, so it is not
        // part of the signed values, and moving it above this line would change the signature.
        params.put("sign", HttpRequestServer.getSignedValues(params));
        params.put("token", SharedPreferencesUtils.getToken(ReportAty.this, ""));
        HttpRequestServer.create(this).doPostWithParam("repair", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                // The toast includes the exception message, so network errors show the underlying
                // cause.
                showToast("上报失败，请检查网络," + e.getMessage());
                dialog.cancel();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The body is read once as a string and parsed by ResponseResult; a read or
                    // JSON failure falls into the catches below.
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), ReportAty.this);
                    if (responseResult.isSuccess()) {
                        showToast("上报成功");
                        // RESULT_OK tells the activity that started this screen that a report was
                        // filed.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a server-side rejection, shows the decoded "data" message from the
                        // response instead of closing the screen.
                        showToast(responseResult.getDecodeValue("data", responseResult.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, rejection and read or parse errors alike, so the dialog
                    // never stays open once a response arrives.
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //判断是否是扫描二维码界面返回的
        if (requestCode == REQUEST_SCANNER && resultCode == RESULT_OK) {
            // Depends on ScanAty putting the decoded text under "scan" in the result extras.
            checkSiteInfo(data.getExtras().getString("scan"));
        }
        // This runs for every result, including the scanner's, whatever the request code.
        imagePickResultControl.getImage(requestCode, resultCode, data, new ImagePickResultControl.OnImageGetSuccessListener() {
            @Override
            public void success(String imagePath) {
                mPictureUploadBar.addUploadView(imagePath);
            }

            @Override
            public void failed() {
                showToast("图片获取失败");
            }
        });
    }

    /**
     * code is final so the anonymous observer can write it into et_scanCode; a rejected code
     * leaves the field's previous text in place.
     */
    private void checkSiteInfo(final String code) {

        mDialog.setWaitMessage("正在验证扫码...");
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("content", code);
        params.put("sign", HttpRequestServer.getSignedValues(params));
        // Verifies the code with a signed GET that carries no token, unlike the report post.
        HttpRequestServer.create(this).doGet("site/device", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(@NonNull ResponseBody responseBody) {

                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), ReportAty.this);
                    if(result.isSuccess()){
                        // Only a code the server accepts is written into the equipment field, and
                        // startReport then sends it as equipmentNo.
                        et_scanCode.setText(code);
                    }else {
                        showToast(result.getDataMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // Closes the inherited dialog after every response, whatever its outcome.
                    mDialog.cancel();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                showToast("扫码验证失败，请检查网络");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
