/*
 * Shows the user's balance and deposit and links to payment details, recharge and the deposit
 * flow. initView first fills both fields from the cached user through initValue, then updateAmount
 * asks the server for fresh figures and falls back to the cached ones on failure. The deposit bar
 * either opens the deposit payment screen or, after confirmation, posts a refund request whose
 * success opens the refund screen. Recharge, deposit payment and the refund screen are all opened
 * for a result, and an OK result from any of them refreshes the amounts.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.dialog.BaseCustomDialog;
import com.symelin.gym.ui.dialog.MyCustomDialog;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 我的钱包
 */
public class MyWalletAty extends BaseActivity implements View.OnClickListener {
    /**
     * The three request codes differ, and onActivityResult handles all of them the same way.
     */
    private final static int RECHARGE = 1001;
    private final static int CASHPLEDGE = 1002;
    private final static int REIMBURSE = 1003;
    private TextView tvBalance;
    private TextView tv_deposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_mywallet_aty);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("我的钱包", getResources().getDrawable(R.drawable.actionbar_default_bac));
        tvBalance = (TextView) findViewById(R.id.balance);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        // Cached values are shown first so the fields are filled while the server request is still
        // running.
        initValue();
        updateAmount();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_show_detail).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.cash_pledge_bar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_detail:
                showActivity(this, PayDetailAty.class);
                break;
            case R.id.btn_recharge:
                showActivityForResult(this, RechargeAty.class, RECHARGE);
                break;
            case R.id.cash_pledge_bar:
                checkCashPledge();
                break;
        }
    }

    private void checkCashPledge() {
        // A deposit of exactly 0 opens the payment screen. Any other value offers a refund
        // instead. Without a user the deposit is unknown, and a tap does nothing.
        if (UserHolder.create().getUser() == null) {
            return;
        }
        if (UserHolder.create().getUser().getAccount().getDeposit() == 0) {
            showActivityForResult(this, CashPledgeAty.class, CASHPLEDGE);
        } else {
            // The refund is sent only from the positive button; either button closes the dialog.
            MyCustomDialog dialog = MyCustomDialog.create(this, "押金退还", "是否退还押金！",
                    new BaseCustomDialog.DialogButtonClickListener() {
                        @Override
                        public void onNegativeClick(BaseCustomDialog dialog) {
                            dialog.cancel();
                        }

                        @Override
                        public void onPositiveClick(BaseCustomDialog dialog) {
                            refund();
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RECHARGE:
            case CASHPLEDGE:
            case REIMBURSE:
                // Any other result code, such as a cancelled screen, leaves the shown amounts as
                // they are.
                if (resultCode == RESULT_OK) {
                    updateAmount();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新金额
     */
    private void updateAmount() {
        // 请求获取用户当前余额
        mDialog.show();
        // The wait dialog is shown before the request and closed in both callbacks. On failure the
        // toast shows the listener's message and initValue puts back the cached figures.
        UserHolder.create().requestUserInfo(this, new UserHolder.RequestUserInfoListener() {
            @Override
            public void onSuccess(User u) {
                // Balance is shown as the bare number and deposit with a ￥ prefix, here and in
                // initValue.
                tvBalance.setText(u.getAccount().getBalance() + "");
                tv_deposit.setText("￥"+u.getAccount().getDeposit());
                mDialog.cancel();
            }

            @Override
            public void onFailed(String info) {
                showToast(info);
                initValue();
                mDialog.cancel();
            }
        });
        // setResult runs right after the request is started, not when it ends, so this screen
        // reports RESULT_OK to its opener whenever updateAmount has run, whatever the outcome.
        setResult(RESULT_OK);
    }

    /**
     * 初始化余额
     */
    private void initValue() {
        User user = UserHolder.create().getUser();
        // Without a cached user the fields keep whatever text they already have.
        if (user != null) {
            tvBalance.setText(user.getAccount().getBalance() + "");
            tv_deposit.setText("￥"+ UserHolder.create().getUser().getAccount().getDeposit());
        }
    }

    /**
     * 押金退还
     */
    private void refund() {
        mDialog.setWaitMessage("押金退还中...");
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("userId", "" + SharedPreferencesUtils.getUserID(this, -1));
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        // sign is put last so it covers the user id and token; the user id falls back to -1 and
        // the token to an empty string when nothing is stored.
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this)
                .doPostWithParam("refund/deposit", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                UIUtils.showToast(MyWalletAty.this, "网络开小差了哦~");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), MyWalletAty.this);
                    // Two checks must pass: the reply must be a success and its decoded data must
                    // be true. Only then does the refund screen open; a false value or a parse or
                    // read error shows the failure toast, and a server failure shows the server's
                    // message.
                    if(result.isSuccess()){
                        boolean isSuccess = result.getDecodeBooleanValue("data",result.getData());
                        if(isSuccess){
                            showActivityForResult(MyWalletAty.this, ReimburseAty.class, REIMBURSE);
                        }else{
                            showToast("退还失败");
                        }
                    }else{
                        showToast(result.getDataMsg());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    showToast("退还失败");
                }catch (IOException e){
                    e.printStackTrace();
                    showToast("退还失败");
                }finally {
                    // Closed for every reply outcome; network errors close it in onError.
                    mDialog.cancel();
                }
            }
        });
    }
}
