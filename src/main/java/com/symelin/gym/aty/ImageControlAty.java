/*
 * Displays the activity_image_control_aty layout and nothing more; its view and listener setup
 * hooks are empty, so the screen has no behavior of its own.
 */
package com.symelin.gym.aty;

import android.os.Bundle;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;

public class ImageControlAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_image_control_aty);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }
}
