/*
 * Displays the fixed user guide layout with a white status bar and the 用户指南 title; it wires no
 * listeners and sends no requests, so the screen shows static content only.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.os.Bundle;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;

public class UserGuideAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_user_guide);

    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("用户指南", null);

    }

    @Override
    protected void initListener() {

    }
}
