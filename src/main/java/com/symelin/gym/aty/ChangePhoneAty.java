/*
 * Lets the signed-in user swap their phone number for a new one in two steps: request an SMS code
 * for the typed number, then submit the number together with that code. Two text watchers gate the
 * buttons through the shared flags isPhonePass and isCountDown. After a successful code request,
 * startCountDown runs a background thread that posts one message per second to the countDown
 * handler, which relabels and later re-enables the request button. A successful change returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class ChangePhoneAty extends BaseActivity implements View.OnClickListener {

    /**
     * Relative request path for the SMS code call made in getVerify.
     */
    private final static String VALIDATE_PATH = "validate";

    private Button                  requestVerifyBtn;           //请求验证码
    private Button                  checkBtn;                   //校验
    private EditText                etPhone;                    //电话号码
    private EditText                etVerify;                   //验证码
    /**
     * Written only by the phone watcher and read by checkRule, so the submit button follows the
     * latest phone text.
     */
    private boolean                 isPhonePass = false;        //校验手机号码是否合法
    /**
     * Set true by the countdown thread and set false by the handler once the count reaches zero;
     * while it is true the phone watcher never enables the request button.
     */
    private boolean                 isCountDown = false;        //是否正在倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.change_phone_aty);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("更换手机号", null);
        requestVerifyBtn = (Button) findViewById(R.id.btn_verify);
        checkBtn = (Button) findViewById(R.id.btn_check_phone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
    }

    /**
     * 获取验证码
     */
    private void getVerify() {
        // The sign entry is computed from the map as it stands, so every other parameter must be
        // put before it.
        Map<String, String> params = HttpRequestServer.getMetaParams();
        //添加参数
        params.put("telephone", etPhone.getText().toString());
        params.put("smsType", "SMS_UPDATE_USERNAME");
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).
            doPostWithParam(VALIDATE_PATH, params, new DisposableObserver<ResponseBody>() {

                @Override
                public void onError(Throwable e) {
                    UIUtils.showToast(ChangePhoneAty.this, "网络开小差了哦~");
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // The body stream is read once into a string and wrapped; a second read of
                        // responseBody would not give the text again.
                        ResponseResult result = new ResponseResult(responseBody.string(), ChangePhoneAty.this);
                        if (result.isSuccess()) {
                            // The outer check is the server's status, the inner boolean is the
                            // decoded data field; only when both are true does the countdown
                            // start.
                            boolean isSuccess = result.getDecodeBooleanValue("data", result.getData());
                            if (isSuccess) {
                                UIUtils.showToast(ChangePhoneAty.this, "验证获取成功");
                                startCountDown();
                            } else {
                                UIUtils.showToast(ChangePhoneAty.this, result.getDataMsg());
                            }
                        } else {
                            // On a failed status the decoded data field carries the message that
                            // is shown.
                            UIUtils.showToast(ChangePhoneAty.this, result.getDecodeValue("data", result.getData()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * arg1 holds the seconds left: 60 shows "60秒", and 0 switches to "重新获取", re-enables the button
     * and clears isCountDown.
     */
    final Handler countDown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.arg1;
            if (time > 0) {
                requestVerifyBtn.setText(String.format("%d秒", time));
            } else {
                requestVerifyBtn.setText("重新获取");
                requestVerifyBtn.setEnabled(true);
                isCountDown = false;
            }
        }
    };

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Disabled on the UI thread before the thread starts, so a second tap cannot start another
        // request.
        requestVerifyBtn.setEnabled(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isCountDown = true;
                int time = 60; //60秒倒计时
                // Counts 60 down to 0 inclusive, which is 61 messages one second apart; the final
                // message carries 0 and triggers the reset branch.
                while (time >= 0) {
                    try {
                        Message message = countDown.obtainMessage();
                        message.arg1 = time;
                        countDown.sendMessage(message);
                        Thread.sleep(1000);
                        time--;
                    } catch (InterruptedException e) {
                        // An interrupt skips the decrement, so the same second is sent again on
                        // the next pass.
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected void initListener() {
        requestVerifyBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkPhoneRule(s.toString())) {
                    // A valid number enables the request button only when no countdown is running.
                    requestVerifyBtn.setEnabled(!isCountDown);
                    isPhonePass = true;
                } else {
                    //只有不在正在倒计时的时候才可能置为false
                    if (!isCountDown)
                        requestVerifyBtn.setEnabled(false);
                    isPhonePass = false;
                }
                // Runs after isPhonePass is updated so the submit button sees the new value.
                checkRule();
            }
        });
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field only affects the submit button, so only checkRule is needed here.
                checkRule();
            }
        });
    }

    /**
     * 验证手机号码的正则
     * @param user_tel 手机号码
     * @return true:合法 false：非法
     */
    private boolean checkPhoneRule(String user_tel) {
        if (TextUtils.isEmpty(user_tel)) {
            return false;
        }
        // Eleven digits starting with 1 whose second digit is 3, 5, 7 or 8; matches() requires the
        // whole string, so "13812345678" passes while "12812345678" or a number with a trailing
        // space fails.
        Pattern phonePattern = Pattern.compile("[1][3578]\\d{9}");
        Matcher phoneMatcher = phonePattern.matcher(user_tel);
        return phoneMatcher.matches();
    }

    /**
     * 条件是否被满足
     */
    private void checkRule() {
        // Submit needs a valid number and a non-empty code; the code's length or format is not
        // checked here.
        if (isPhonePass && !TextUtils.isEmpty(etVerify.getText().toString())) {
            checkBtn.setEnabled(true);
        } else {
            checkBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify: //请求验证码
                getVerify();
                break;
            case R.id.btn_check_phone: //校验
                changePhone();
                break;
        }
    }

    /**
     * 校验并更换手机
     */
    private void changePhone() {
        // The dialog is closed in onError or in the finally block of onNext.
        mDialog.show();
        mDialog.setWaitMessage("正在验证手机...");
        Map<String, String> params = HttpRequestServer.getMetaParams();
        //添加参数
        String uid = UserHolder.create().getUser().getId() + "";
        params.put("userId", uid);
        params.put("newUsername", etPhone.getText().toString());
        params.put("validateCode", etVerify.getText().toString());
        // The stored token is read with an empty-string default.
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).
                doPostWithParam(String.format("user/%s/username", uid), params,
                new DisposableObserver<ResponseBody>() {

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.showToast(ChangePhoneAty.this, "修改失败，请检查您的网络");
                        mDialog.cancel();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            ResponseResult result = new ResponseResult(responseBody.string(), ChangePhoneAty.this);
                            if (result.isSuccess()) {
                                UIUtils.showToast(ChangePhoneAty.this, "更改成功");
                                // RESULT_OK is set before finish() so the caller can tell that the
                                // number changed; the new number goes back under "newPhone".
                                setResult(RESULT_OK, new Intent().putExtra("newPhone", etPhone.getText().toString()));
                                finish();
                            } else {
                                UIUtils.showToast(ChangePhoneAty.this, result.getDataMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success, on a failed status and on parse errors alike, so
                            // the dialog never stays open after a response.
                            mDialog.cancel();
                        }
                    }
                });
    }
}
