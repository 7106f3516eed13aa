/*
 * Activity screen that inflates the pay-detail layout, paints the status bar white and sets an
 * action bar titled 明细, with no listeners registered.
 */
package com.symelin.gym.aty;

import android.graphics.Color;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;

public class PayDetail extends BaseActivity {

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_pay_detail);
    }

    @Override
    protected void initView() {
        // 设置状态栏颜色
        setStatusBarColor(Color.WHITE);

        initActionBar("明细", null);
    }

    @Override
    protected void initListener() {

    }
}
