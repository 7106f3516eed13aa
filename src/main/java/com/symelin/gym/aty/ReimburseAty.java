/*
 * Shows the deposit refund amount from the cached user's account, and on confirm returns RESULT_OK
 * to the caller without making any request itself.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UserHolder;

public class ReimburseAty extends BaseActivity {
    private TextView tvReimburse;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_reimburse);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("押金退款", getResources().getDrawable(R.drawable.actionbar_default_bac));
        btnSure = findViewById(R.id.btn_sure);
        tvReimburse = findViewById(R.id.tv_reimburse);
        // Needs a cached user with a non-null account; a deposit of 99 shows as "退款押金￥99.00".
        tvReimburse.setText(String.format("退款押金￥%.2f", (UserHolder.create().getUser().getAccount().getDeposit())));
    }

    @Override
    protected void initListener() {
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund itself is left to the calling screen, which acts on RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
