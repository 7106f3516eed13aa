/*
 * Runs phone-and-SMS-code login. The phone watcher, the code watcher and the agreement checkbox
 * all feed checkRule, which enables login only when the phone passes checkPhoneRule, the code is
 * non-empty and the box is ticked. The verify button posts the phone to the validate path and,
 * when the data value is true, starts a 60-second countdown. A background thread drives that
 * countdown through the countDown handler, and isCountDown keeps the phone watcher from
 * re-enabling the button meanwhile. Login first uploads the device if preferences say it has not
 * been uploaded, then posts the credentials. On success it stores the user, token and login flag,
 * returns RESULT_SUCCESS_LOGIN and finishes.
 */
package com.symelin.gym.aty;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.MyApplication;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.dialog.WaitDialog;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.ImageUtils;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class LoginAty extends BaseActivity implements View.OnClickListener {
    private Button requestVerifyBtn, loginBtn;
    private EditText etPhone, etVerify;
    private CheckBox cb_rule;//同意协议

    //请求路径
    private static final String VALIDATE_PATH = "validate";
    private static final String LOGIN_PATH = "auth/login";

    /**
     * Passed to setResult in requestLogin only after the user, token and login flag have been
     * saved.
     */
    public static final int RESULT_SUCCESS_LOGIN = 1;//登录成功
    public static final int RESULT_FAILED_LOGIN = 0;//登录失败
    private MyApplication myApplication;


    private Dialog waitDialog;


    /**
     * Written by the phone watcher and read by checkRule, so login stays disabled for any phone
     * that fails checkPhoneRule.
     */
    private boolean isPhonePass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so doLogin can call uploadDevice; the cast relies on the application object being a
        // MyApplication.
        myApplication = (MyApplication) getApplicationContext();
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        requestVerifyBtn = (Button) findViewById(R.id.btn_verify);
        loginBtn = (Button) findViewById(R.id.btn_chick_login);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        cb_rule = (CheckBox) findViewById(R.id.cb_rule);

        ImageView imageView = (ImageView) findViewById(R.id.iv_logo);

        // Decodes the app icon and rounds its corners with a 3dp radius, converted to pixels for
        // this screen's density.
        Bitmap bitmap = ImageUtils.toRoundCornerImage(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon),
                DensityUtil.dip2px(this, 3.0F));

        imageView.setImageBitmap(bitmap);

        waitDialog = WaitDialog.createLoadingDialog(this);
    }

    @Override
    protected void initListener() {
        requestVerifyBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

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
                    // A valid phone enables the verify button unless a countdown is running, e.g.
                    // editing the number with 40 seconds left keeps it disabled.
                    requestVerifyBtn.setEnabled(!isCountDown);
                    isPhonePass = true;
                } else {
                    // During a countdown the button is already disabled and must stay so until the
                    // handler re-enables it at zero, so it is only touched when no countdown runs.
                    if(!isCountDown)
                        requestVerifyBtn.setEnabled(false);
                    isPhonePass = false;
                }

                // Runs after isPhonePass is updated, so the login button reflects the new phone
                // state.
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
                // A code edit can only change the non-empty part of the checkRule condition.
                checkRule();
            }
        });

        cb_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking the agreement disables login at once, even with a valid phone and
                // code.
                checkRule();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify:
                getVerify();
                break;
            case R.id.btn_chick_login:
                doLogin();
                break;
            default:
                break;
        }
    }

    private void getVerify() {
        // Starts from the shared meta parameters, and the request-specific entries are added
        // before the sign is computed.
        Map<String, String> params = HttpRequestServer.getMetaParams();

        params.put("telephone", etPhone.getText().toString());
        params.put("smsType", "SMS_LOGIN");

        // Keep this as the last put: getSignedValues receives the map as filled so far, so an
        // entry added afterwards would not be part of what it computed.
        params.put("sign", HttpRequestServer.getSignedValues(params));

        HttpRequestServer.create(this).doPostWithParam(VALIDATE_PATH, params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                UIUtils.showToast(LoginAty.this, "网络开小差了哦~");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the body; an IOException from it or a JSONException from
                    // decoding is only printed, so the user gets no toast in those cases.
                    ResponseResult result = new ResponseResult(responseBody.string(), LoginAty.this);
                    if (result.isSuccess()) {
                        // A successful response still carries a boolean data field; only true
                        // starts the countdown, while false shows the failure toast and leaves the
                        // button enabled.
                        boolean isSuccess = result.getDecodeBooleanValue("data", result.getData());
                        if (isSuccess) {
                            UIUtils.showToast(LoginAty.this, "验证获取成功");
                            startCountDown();
                        } else {
                            UIUtils.showToast(LoginAty.this, "验证获取失败");
                        }

                    } else {
                        // On a failed response the decoded data field holds the message shown to
                        // the user.
                        UIUtils.showToast(LoginAty.this, result.getDecodeValue("data", result.getData()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isCountDown = false;

    /**
     * Built with the default constructor on the thread that creates the activity, so messages sent
     * from the countdown thread are handled there, where the button can be updated.
     */
    final Handler countDown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.arg1;
            // arg1 runs 60 down to 1 as the seconds label; at 0 the button gets the retry text, is
            // enabled again and isCountDown is cleared.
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
     * 倒计时
     */
    private void startCountDown() {
        requestVerifyBtn.setEnabled(false);
        // The thread sends 61 messages, arg1 = 60 down to 0, sleeping one second after each, so
        // the button comes back about 60 seconds after the start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCountDown = true;
                int time = 60;
                while (time >= 0) {
                    try {
                        Message message = countDown.obtainMessage();
                        message.arg1 = time;
                        countDown.sendMessage(message);
                        Thread.sleep(1000);
                        time--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 验证手机号是否合法
     */
    private boolean checkPhoneRule(String user_tel) {
        boolean flag = false;
        if (TextUtils.isEmpty(user_tel)) {
            return false;
        } else {
            // Requires exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits. matches()
            // tests the whole string, so 13000000000 passes, while 14000000000 or a 12-digit
            // number fails.
            flag = user_tel.matches("[1][3578]\\d{9}");
        }
        return flag;
    }

    /**
     * 检查输入是否满足登录条件
     */
    private void checkRule() {
        if (isPhonePass && !TextUtils.isEmpty(etVerify.getText().toString()) && cb_rule.isChecked()) {
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setEnabled(false);
        }
    }


    private void doLogin() {
        // The dialog stays up across the optional device upload and the login request. The upload
        // error path, the request's onError and the finally block in onNext each cancel it.
        mDialog.show();
        // requestLogin sends the stored device id, so the device is uploaded first when
        // preferences say it has not been; the login request runs only if that upload succeeds.
        if (!SharedPreferencesUtils.getHasUploadDevice(this)) {

            myApplication.uploadDevice(new MyApplication.UploadDeviceListener() {
                @Override
                public void onSuccess() {
                    requestLogin();
                }

                @Override
                public void onError() {
                    UIUtils.showToast(LoginAty.this, "登陆失败请检查您的网络");
                    mDialog.cancel();
                }
            });

        } else {
            requestLogin();
        }
    }

    private void requestLogin() {
        Map<String, String> params = HttpRequestServer.getMetaParams();

        params.put("username", etPhone.getText().toString());
        params.put("validateCode", etVerify.getText().toString());

        // Concatenating with an empty string turns whatever getDeviceID returns into its text
        // form.
        params.put("deviceId", "" + SharedPreferencesUtils.getDeviceID(this));

        // Computed after username, validateCode and deviceId are in the map, for the same reason
        // as in getVerify.
        params.put("sign", HttpRequestServer.getSignedValues(params));

        HttpRequestServer.create(this).doPostWithParam(LOGIN_PATH, params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                UIUtils.showToast(LoginAty.this, "网络开小差了哦~");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {
                mDialog.cancel();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), LoginAty.this);
                    // data is decoded before the success check because both branches use it: as
                    // the object holding user and token, or as the error message.
                    String dataValue = result.getDecodeValue("data", result.getData());
                    if (result.isSuccess()) {
                        String userValue = result.getDecodeValue("user", dataValue);

                        User user = result.convert2Bean(userValue, User.class);

                        // The user is published through UserHolder and persisted with its token
                        // and id before the result is set and the activity finishes.
                        UserHolder.create().setUser(user);

                        SharedPreferencesUtils.saveUserStatus(LoginAty.this,
                                result.getDecodeValue("token", dataValue), user.getId());//存储用户登陆状态
                        SharedPreferencesUtils.saveLoginStatus(LoginAty.this, true);
                        UIUtils.showToast(LoginAty.this, "登录成功！");

                        setResult(RESULT_SUCCESS_LOGIN);
                        finish();
                    } else {
                        UIUtils.showToast(LoginAty.this, dataValue);
                        mDialog.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cancels the dialog after every outcome of onNext, including the caught
                    // exceptions, which otherwise show nothing.
                    mDialog.cancel();
                }
            }
        });
    }
}
