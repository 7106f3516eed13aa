/*
 * Lets the user report the issue whose issueId comes from the starting Intent by picking one of a
 * fixed set of reasons. createRadioButton builds one styled RadioButton for each REPORT_TYPE entry
 * and tags it with its array index. The check listener maps the checked button back through that
 * tag to reportValue. The report button sends reportValue to doReport, which posts it to "report"
 * behind a loading dialog.
 */
package com.symelin.gym.aty;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.dialog.WaitDialog;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class ReportMessageAty extends BaseActivity {

    /**
     * The array order matters, because each button's tag is its index here and onCheckedChanged
     * looks the reason up by that index.
     */
    private static final String[] REPORT_TYPE = {"辱骂威胁", "色情骚扰", "垃圾广告", "提供色情服务", "欺诈(酒托、话费诈骗)", "违法行为(诈骗、违禁、反动)"};
    private RadioGroup mRadioGroup;
    private String reportValue;
    /**
     * A size in dp, converted to pixels with DensityUtil.dip2px wherever it is used.
     */
    private final int iconSize = 15;
    private Dialog mDialog;
    /**
     * Bundle.getLong returns 0 when the "issueId" key is absent, though getExtras() itself must
     * not be null.
     */
    private long issueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_report_aty);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        issueId = getIntent().getExtras().getLong("issueId");
        mDialog = WaitDialog.createLoadingDialog(this);
        initActionBar("举报",null);
        mRadioGroup = (RadioGroup) findViewById(R.id.lv_report);
        createRadioButton();
    }

    private void createRadioButton() {
        // Tags run from 0 in array order; with six reasons they are 0 to 5, so the third entry
        // gets tag 2.
        int tag = 0;
        for (String s : REPORT_TYPE) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(s);
            radioButton.setTag(tag++);
            radioButton.setTextColor(getResources().getColor(R.color.text_color_dgray));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // An empty BitmapDrawable replaces the platform radio circle, so only the left
            // compound drawable below marks the button.
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            Drawable mDrawable = getResources().getDrawable(R.drawable.report_rb_sel);
            //这一步必须要做,否则不会显示.
            mDrawable.setBounds(0, 0, DensityUtil.dip2px(this, iconSize), DensityUtil.dip2px(this, iconSize));
            radioButton.setCompoundDrawables(mDrawable, null, null, null);
            radioButton.setCompoundDrawablePadding(DensityUtil.dip2px(this,10));
            // Each row spans the full width, is 40dp tall and is indented 20dp from the left.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
            layoutParams.setMargins(DensityUtil.dip2px(this, 20), 0, 0, 0);
            radioButton.setLayoutParams(layoutParams);
            mRadioGroup.addView(radioButton);

        }
        addDivider();
    }

    private void addDivider() {
        mRadioGroup.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        mRadioGroup.setDividerPadding(DensityUtil.dip2px(this, 1));
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, so six buttons get five
        // dividers and none at the top or bottom.
        mRadioGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    @Override
    protected void initListener() {
        // Registered before the first button is checked programmatically just below, so that check
        // already fills reportValue; otherwise pressing report without touching the list would
        // send null.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button through checkedId and converts its tag back to the
                // index set in createRadioButton.
                int tag = (int) group.findViewById(checkedId).getTag();
                reportValue = REPORT_TYPE[tag];
            }
        });
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReport(reportValue);
            }
        });

    }


    /**
     * reason becomes the "content" field; userId comes from UserHolder rather than
     * SharedPreferences.
     */
    private void doReport(String reason) {

        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("userId", UserHolder.create().getUser().getId() + "");
        params.put("issueId", issueId + "");
        params.put("content", reason);
        // token is added before sign here, so it is included in the signed values.
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).doPostWithParam("report", params, new DisposableObserver<ResponseBody>() {

            @Override
            public void onError(Throwable e) {
                UIUtils.showToast(ReportMessageAty.this, "举报失败，请检查网络");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), ReportMessageAty.this);
                    if (responseResult.isSuccess()) {
                        UIUtils.showToast(ReportMessageAty.this, "举报成功");
                        // Closes the screen without setting a result, so the caller gets no
                        // success code.
                        finish();
                    } else {
                        UIUtils.showToast(ReportMessageAty.this, responseResult.getDecodeValue("data", responseResult.getData()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cancels the dialog after success, rejection and read or parse errors alike.
                    mDialog.cancel();
                }
            }
        });
    }
}
