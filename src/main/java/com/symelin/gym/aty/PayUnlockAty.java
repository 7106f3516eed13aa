/*
 * Shows the payment confirmation for unlocking after a scan: the site and scan code come from the
 * launching intent, and the screen loads the charge (the CONSUME config value) and the user's
 * account balance. Either load may run synchronously from cache or asynchronously. The two flags
 * make the wait dialog close only after both finish, or when either one fails. Pressing pay posts
 * the signed scan content to "access". On success it refreshes user info and finishes. Certain
 * failure codes open the deposit or recharge screen for a result, and a RESULT_OK from either
 * re-fetches the balance.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Account;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.domain.Site;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class PayUnlockAty extends BaseActivity {
    /**
     * Server result codes matched in onNext to pick the follow-up screen: this one opens the
     * deposit screen and RECHARGE_CODE opens the recharge screen.
     */
    private static final String DEPOSIT_CODE = "BIZ.4005";
    private static final String RECHARGE_CODE = "BIZ.4001";
    private Button btnPay;
    private TextView tv_account;
    private TextView tv_balance;
    private TextView tv_site;
    /**
     * Each loader sets its own flag and closes the dialog only if the other flag is already set,
     * so whichever load finishes last closes it.
     */
    private boolean isBalanceOver = false;
    private boolean isConfigLoadOver = false;
    private Site siteInfo;
    private String scanCode = "";
    /**
     * account holds the absolute CONSUME value, the charge shown to the user; 0 means the config
     * has not been read, which checkUserIsReady treats as not ready.
     */
    private float balance = 0,deposit = 0, account = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_pay_unlock);
    }

    @Override
    protected void initView() {
        initActionBar("确认支付", null);
        setStatusBarColor(Color.WHITE);
        // The activity must be started with extras "site" (a Serializable Site) and "scanCode";
        // getExtras() returns null when there are none.
        siteInfo = (Site) getIntent().getExtras().getSerializable("site");
        scanCode = getIntent().getExtras().getString("scanCode");
        btnPay = (Button) findViewById(R.id.btn_pay);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_site = (TextView) findViewById(R.id.tv_site);
        showToast(siteInfo.getSiteName());
        tv_site.setText(siteInfo.getSiteName());

        initDataSet();
    }

    private void initDataSet() {
        // Opened here and cancelled by whichever of the config and balance loads completes last,
        // or by a failure callback.
        mDialog.show();
        ConfigHolder configHolder = ConfigHolder.create();
        if(!configHolder.isInit()) {
            configHolder.requestConfig(new ConfigHolder.RequestConfigListener() {
                @Override
                public void onSuccess(List<Config> configs) {
                    isConfigLoadOver = true;
                    for(Config config : configs) {
                        if("CONSUME".equals(config.getKey())) {
                            // The config value may be signed; Math.abs turns e.g. "-2.5" into a
                            // charge of 2.5, shown as ￥2.50.
                            setAccount(Math.abs(Float.parseFloat(config.getValue())));
                        }
                    }

                    // The balance may still be on its way.
                    if (isBalanceOver) {
                        mDialog.cancel();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    showToast(msg);
                    mDialog.cancel();
                }
            }, this);
        } else {
            // The cached config path is synchronous, so the flag is already true when the balance
            // check below runs.
            setAccount(Math.abs(Float.parseFloat(configHolder.getConfigValue("CONSUME"))));
            isConfigLoadOver = true;
        }

        // A null account means no cached balance, so it is fetched from the server; otherwise it
        // is used right away.
        Account account = UserHolder.create().getUser().getAccount();
        if (account == null) {
            updateUserInfo();
        } else {
            isBalanceOver = true;
            setBalanceAndDeposit(account);
        }
        // Reached with both flags true only when config and account were both cached; otherwise a
        // callback closes the dialog later.
        if(isBalanceOver && isConfigLoadOver) {
            mDialog.cancel();
        }
    }

    /**
     * Also called after returning from the deposit or recharge screen. A failure closes the dialog
     * whatever the config state is.
     */
    private void updateUserInfo() {
        UserHolder.create().requestUserInfo(this, new UserHolder.RequestUserInfoListener() {
            @Override
            public void onSuccess(User user) {
                isBalanceOver = true;
                setBalanceAndDeposit(user.getAccount());
                if (isConfigLoadOver) {
                    mDialog.cancel();
                }
            }

            @Override
            public void onFailed(String info) {
                showToast(info);
                mDialog.cancel();
            }
        });
    }

    @Override
    protected void initListener() {
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payAndUnlock();
            }
        });
    }

    /**
     * 支付和开锁
     */
    private void payAndUnlock() {
        // When the charge is unknown this shows a toast and finishes the activity instead of
        // paying.
        if (checkUserIsReady()) {
            mDialog.setWaitMessage("正在支付开锁...");
            mDialog.show();
            Map<String, String> params = HttpRequestServer.getMetaParams();
            // Falls back to -1 when no user id is stored. sign is computed from the map after
            // userId, content and token are added.
            params.put("userId", "" + SharedPreferencesUtils.getUserID(this, -1));
            params.put("content", scanCode);
            params.put("token", SharedPreferencesUtils.getToken(this, ""));
            params.put("sign", HttpRequestServer.getSignedValues(params));

            HttpRequestServer.create(this).doPostWithParam("access", params, new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    try {
                        ResponseResult responseResult = new ResponseResult(responseBody.string(), PayUnlockAty.this);
                        if (responseResult.isSuccess()) {
                            // A successful response still carries a boolean "data" that says
                            // whether the lock actually opened.
                            boolean isSuccess = responseResult.getDecodeBooleanValue("data", responseResult.getData());
                            if (isSuccess) {
                                //余额已变，重新获取用户信息
                                UserHolder.create().requestUserInfo(PayUnlockAty.this, null);
                                showToast("开锁成功");
                                finish();
                            } else {
                                showToast("开锁失败，请联系客服人员");
                                finish();
                            }

                        } else {
                            // The server's message is shown first, then the code decides the next
                            // screen; any other code leaves the user on this screen.
                            showToast(responseResult.getDecodeValue("data", responseResult.getData()));
                            switch (responseResult.getCode()) {
                                case PayUnlockAty.DEPOSIT_CODE:
                                    goToDeposit();
                                    break;
                                case PayUnlockAty.RECHARGE_CODE:
                                    goToRecharge();
                                    break;
                                default: break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs for parse and read errors too, so the dialog never stays open after
                        // a response arrives.
                        mDialog.cancel();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    showToast("服务器连接失败，请检查网络");
                    mDialog.cancel();
                }

                @Override
                public void onComplete() {

                }
            });

        }
    }


    /**
     * deposit is stored, but only the balance is displayed, e.g. 12.5 becomes "(12.50元)".
     */
    private void setBalanceAndDeposit(Account accountInfo) {
        balance = accountInfo.getBalance();
        deposit = accountInfo.getDeposit();
        tv_balance.setText(String.format("(%.2f元)", balance));
    }

    private void setAccount(float account) {
        this.account = account;
        tv_account.setText(String.format("￥%.2f", account));
    }

    private boolean checkUserIsReady() {
        if (account == 0) {
            showToast("配置信息未读取成功，请重新尝试");
            finish();
            return false;
        }
        return true;
    }

    private void goToDeposit() {
        // Both request codes lead to the same handling, because onActivityResult does not check
        // requestCode.
        showActivityForResult(this, CashPledgeAty.class, 1002);
    }

    private void goToRecharge() {
        showActivityForResult(this, RechargeAty.class, 1001);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads the account. The dialog shown here is closed by the updateUserInfo
        // callbacks.
        if(resultCode == RESULT_OK) {
            mDialog.show();
            updateUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
