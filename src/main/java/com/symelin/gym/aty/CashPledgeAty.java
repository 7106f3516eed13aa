/*
 * Lets the user pay the deposit by WeChat (the default) or by Alipay. The amount comes from the
 * DEPOSIT config value, read at once if config is loaded or after it is requested. Tapping the
 * button starts the chosen pay engine, which reports back through the PayForListener methods.
 * Three signals close the screen with RESULT_OK: engine success, a local pay broadcast, or any
 * RESULT_OK activity result. The broadcast receiver is registered in initListener and unregistered
 * in onDestroy.
 */
package com.symelin.gym.aty;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.broadcast.PayBroadCast;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.engine.AliPayEngine;
import com.symelin.gym.engine.PayForListener;
import com.symelin.gym.engine.WechatPayEngine;

import java.util.List;

/**
 * 缴纳押金
 */
public class CashPledgeAty extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PayForListener {
    /**
     * Stays 0 until the DEPOSIT value has been read.
     */
    private float cashPledge = 0f;
    private Button btnRecharge;
    private RadioGroup rg_pay;
    /**
     * Starts as WeChat, which matches the radio button checked in initListener.
     */
    private int howToPay = PAY_WECHAT;
    private final static int PAY_WECHAT = 0;
    private final static int PAY_ZHIFUBAO = 1;
    private TextView tvDeposit;
    private PayBroadCast payBroadCast;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_cash_pledge_aty);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("缴纳押金", null);
        rg_pay = findViewById(R.id.pay_chose);
        btnRecharge = findViewById(R.id.btn_recharge);
        tvDeposit = findViewById(R.id.tv_deposit);
        //获取押金
        if (ConfigHolder.create().isInit()) {
            // DEPOSIT must hold a number, because Float.parseFloat throws on anything else. A
            // value of 99 shows as 99.00元.
            cashPledge = Float.parseFloat(ConfigHolder.create().getConfigValue("DEPOSIT"));
            tvDeposit.setText(String.format("%.2f元", cashPledge));
        } else {
            ConfigHolder.create().requestConfig(new ConfigHolder.RequestConfigListener() {
                @Override
                public void onSuccess(List<Config> configs) {
                    // The list is only used to see whether DEPOSIT arrived. The value itself is
                    // read back through ConfigHolder.
                    for (Config config : configs) {
                        if (config.getKey().equals("DEPOSIT")) {
                            cashPledge = Float.parseFloat(ConfigHolder.create().getConfigValue("DEPOSIT"));
                            tvDeposit.setText(String.format("%.2f元", cashPledge));
                        }
                    }
                }

                @Override
                public void onFailed(String msg) {
                    showToast(msg);
                }
            }, CashPledgeAty.this);
        }
    }


    @Override
    protected void initListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symelin.gym.pay");
        // A "com.symelin.gym.pay" broadcast carrying pay=true closes this screen as paid. It is
        // registered in-app only, so other apps cannot send it. A missing extra counts as false.
        LocalBroadcastManager.getInstance(this).registerReceiver(payBroadCast = new PayBroadCast() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("pay", false)) {
                    CashPledgeAty.this.setResult(RESULT_OK);
                    finish();
                }
            }
        }, intentFilter);
        // The listener is attached before the first child is checked, so that check also goes
        // through onCheckedChanged. The child at index 0 is treated as the WeChat button.
        rg_pay.setOnCheckedChangeListener(this);
        ((RadioButton) rg_pay.getChildAt(PAY_WECHAT)).setChecked(true);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both engines receive whatever cashPledge holds at the moment of the tap,
                // together with the "DEPOSIT" payment type. Their results arrive through onSuccess
                // and onFailed below.
                switch (howToPay) {
                    case PAY_WECHAT:
                        new WechatPayEngine(CashPledgeAty.this, CashPledgeAty.this, cashPledge, "DEPOSIT");
                        break;
                    case PAY_ZHIFUBAO:
                        new AliPayEngine(CashPledgeAty.this, CashPledgeAty.this, cashPledge, "DEPOSIT");
                        break;
                    default:
                        break;
                }
            }
        });


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the wechat button selects Alipay.
        howToPay = checkedId == R.id.wechat ? PAY_WECHAT : PAY_ZHIFUBAO;
    }

    /**
     * Success from either engine shows the message and ends the screen with RESULT_OK.
     */
    @Override
    public void onSuccess(String value) {
        showToast(value);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(String value) {
        showToast(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK counts as a completed payment, whatever the request code.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initListener, so the receiver does not outlive this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payBroadCast);
        super.onDestroy();
    }
}
