/*
 * Shows a launch screen for three seconds, then opens NavigationAty with a custom transition and
 * closes itself. If the user left during the wait, the delayed task does nothing.
 */
package com.symelin.gym.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.symelin.gym.R;

public class LaunchAty extends Activity {

    // 延时时间
    private static final int DELAYED_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_aty);
        // 延时跳转到导航页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back during the delay: the map screen does not open.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(LaunchAty.this, NavigationAty.class));
                overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
                // Finishing removes the launch screen from the back stack, so backing out of
                // NavigationAty does not return here.
                finish();
            }
        }, DELAYED_TIME);
    }
}
