/*
 * Lets the user edit a nickname and hands it back to the caller as the "editValue" result extra
 * with RESULT_OK. The field starts with the "name" extra of the launching intent. A text watcher
 * keeps the submit button, the character counter and the alert line in step with the current text.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.utils.StringUtil;

/**
 * 用户昵称的修改界面
 */
public class EditAty extends BaseActivity {

    private Button btnEdit;
    private EditText etUserName;
    private TextView tvCount;
    private TextView tv_alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_edit);
    }

    @Override
    protected void initView() {
        initActionBar("昵称修改",null);
        setStatusBarColor(Color.WHITE);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        etUserName = (EditText) findViewById(R.id.etUserName);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tv_alert= (TextView) findViewById(R.id.tv_alert);
        btnEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String value = etUserName.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("editValue", value);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text flagged by StringUtil.checkString disables the button and shows the alert.
                // Otherwise only 1 to 12 characters enable it, so an empty field or a 13-character
                // one stays disabled, with the counter in the accent color.
                if (StringUtil.checkString(s.toString())){
                    btnEdit.setEnabled(false);
                    tv_alert.setText("请不要输入非法字符！");
                }else if (s.length() < 1 || s.length() > 12){
                    btnEdit.setEnabled(false);
                    tvCount.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_alert.setText("");
                }else {
                    btnEdit.setEnabled(true);
                    tvCount.setTextColor(Color.rgb(170,170,170));
                    tv_alert.setText("");
                }
                // The counter is refreshed on every change whichever branch ran, so five
                // characters show 5 in front of the label.
                tvCount.setText(String.format("%d个字符", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This runs after the watcher is registered, so the prefilled name is checked and counted
        // at once and the button starts in the matching state.
        etUserName.setText(getIntent().getExtras().getString("name",""));
    }

    @Override
    protected void initListener() {

    }
}
