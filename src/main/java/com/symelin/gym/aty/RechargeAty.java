/*
 * Recharge screen. Four amount buttons are kept in moneys, and each one's tag holds its amount as
 * a Float. The fourth button's amount and label come from the CONSUME config. Checking an amount
 * stores it in rechargeMoney and unchecks the other buttons. The payment RadioGroup sets howToPay,
 * and the recharge button starts the matching pay engine with the amount and "CHARGE". RESULT_OK
 * is set by the engine's onSuccess callback or by a local broadcast whose "pay" extra is true. The
 * screen does not finish itself.
 */
package com.symelin.gym.aty;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.broadcast.PayBroadCast;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.engine.AliPayEngine;
import com.symelin.gym.engine.PayForListener;
import com.symelin.gym.engine.WechatPayEngine;

import java.util.ArrayList;
import java.util.List;

public class RechargeAty extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PayForListener {
    /**
     * Values of howToPay; the WeChat engine is the default until the group reports another choice.
     */
    private static final int PAY_WECHAT = 0;
    private static final int PAY_ZHIFUBAO = 1;
    private List<RadioButton> moneys = new ArrayList<>();
    private Button rechargeBtn;
    private RadioButton rb_300;
    private RadioGroup payForChose;
    private int howToPay = PAY_WECHAT;
    /**
     * Stays 0 until an amount is checked; reset() checks the first button, so it starts at 300.
     */
    private float rechargeMoney = 0;
    private PayBroadCast payBroadCast;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_recharge_aty);
    }

    @Override
    protected void initView() {
        initActionBar("充值", null);
        setStatusBarColor(Color.WHITE);
        rb_300 = (RadioButton) findViewById(R.id.rb_300);
        RadioButton rb_100 = (RadioButton) findViewById(R.id.rb_100);
        RadioButton rb_50 = (RadioButton) findViewById(R.id.rb_50);
        RadioButton rb_10 = (RadioButton) findViewById(R.id.rb_10);
        payForChose = (RadioGroup) findViewById(R.id.pay_chose);

        // rb_10 gets no fixed tag. setSingleCusRadioButton enables it and tags it with the CONSUME
        // amount, so it carries an amount only after the config is read.
        requestConfig(rb_10);

        // The tags must be Float values (300f, not 300), because onCheckedChanged casts them to
        // float; an Integer tag would throw ClassCastException there.
        rb_300.setTag(300f);
        rb_100.setTag(100f);
        rb_50.setTag(50f);

        moneys.add(rb_300);
        moneys.add(rb_100);
        moneys.add(rb_50);
        moneys.add(rb_10);
        rechargeBtn = (Button) findViewById(R.id.btn_recharge);
    }

    private void requestConfig(final RadioButton rb) {
        mDialog.show();
        ConfigHolder configHolder = ConfigHolder.create();
        if(!configHolder.isInit()) {
            configHolder.requestConfig(new ConfigHolder.RequestConfigListener() {
                @Override
                public void onSuccess(List<Config> configs) {
                    for(Config config : configs) {
                        if("CONSUME".equals(config.getKey())) {
                            // The config value is made positive, e.g. "-2" gives a tag of 2.0f and
                            // the label "2.0元".
                            setSingleCusRadioButton(Math.abs(Float.parseFloat(config.getValue())), rb);
                        }
                    }

                    mDialog.cancel();
                }

                @Override
                public void onFailed(String msg) {
                    showToast(msg);
                    mDialog.cancel();
                }
            }, this);
        } else {
            setSingleCusRadioButton(Math.abs(Float.parseFloat(configHolder.getConfigValue("CONSUME"))), rb);
            mDialog.cancel();
        }

    }

    private void setSingleCusRadioButton(float account, RadioButton rb) {
        rb.setEnabled(true);
        // The label uses float-to-string conversion, so 2.5 shows as "2.5元" with no fixed
        // decimals.
        rb.setText(account + "元");
        rb.setTag(account);
    }

    @Override
    protected void initListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symelin.gym.pay");
        // Registered in-app only, so other apps cannot send the pay broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(payBroadCast = new PayBroadCast() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a true "pay" extra marks success; the screen stays open and the caller sees
                // RESULT_OK once the user leaves.
                if(intent.getBooleanExtra("pay", false)) {
                    RechargeAty.this.setResult(RESULT_OK);
                }
            }
        }, intentFilter);
        payForChose.setOnCheckedChangeListener(this);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engines are created only for their side effects; results come back through
                // this activity's PayForListener methods.
                switch (howToPay) {
                    case PAY_WECHAT:
                        new WechatPayEngine(RechargeAty.this, RechargeAty.this, rechargeMoney, "CHARGE");
                        break;
                    case PAY_ZHIFUBAO:
                        new AliPayEngine(RechargeAty.this, RechargeAty.this, rechargeMoney, "CHARGE");
                        break;
                    default: break;
                }
            }
        });

        for (RadioButton radio : moneys) {
            radio.setOnCheckedChangeListener(this);
        }

        // Must run after the listeners are attached, so that checking the first amount fires
        // onCheckedChanged and sets rechargeMoney.
        reset();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Unboxes the Float tag set in initView or by setSingleCusRadioButton.
            rechargeMoney = (float) buttonView.getTag();
            reSetButton(buttonView);
        }

    }

    /**
     * 重设选中
     * @param buttonView
     */
    private void reSetButton(CompoundButton buttonView) {
        // The amount buttons are kept mutually exclusive by hand. Unchecking them fires this
        // listener with isChecked false, which does nothing.
        for (RadioButton radioButton : moneys) {
            if (radioButton != buttonView) {
                radioButton.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the wechat button selects the other engine.
        howToPay = checkedId == R.id.wechat ? PAY_WECHAT : PAY_ZHIFUBAO;
    }


    private void reset() {
        ((RadioButton) payForChose.getChildAt(0)).setChecked(true);
        moneys.get(0).setChecked(true);
    }

    @Override
    public void onSuccess(String value) {
        showToast(value);
        // Only marks the result; the user leaves the screen on their own, and the caller then
        // reloads the balance.
        setResult(RESULT_OK);
    }

    @Override
    public void onFailed(String value) {
        showToast(value);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same receiver instance stored when it was registered in initListener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payBroadCast);
        super.onDestroy();
    }
}
