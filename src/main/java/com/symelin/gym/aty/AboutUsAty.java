/*
 * Shows an about screen with the app logo, the version and contact details taken from shared
 * config values (TELEPHONE, APP_DESC, ADDRESS, WEBSITE). If ConfigHolder has already loaded its
 * config, the values are bound at once. Otherwise they are requested, bound on success, and a
 * toast is shown on failure. Tapping the phone bar starts a call to the configured number, and
 * tapping the website text opens it in a browser.
 */
package com.symelin.gym.aty;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.FileUtils;
import com.symelin.gym.utils.ImageUtils;

import java.util.List;

/**
 * 关于我们
 */
public class AboutUsAty extends BaseActivity {
    private TextView tvTelephone;
    private TextView tvAddress;
    private TextView tvDesc;
    private TextView tvWebsite;

    private String website;
    private String address;
    private String desc;
    /**
     * These hold the config values that bindUI copies into the text views. telephone stays null
     * until config is bound.
     */
    private String telephone;


    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        initActionBar("共享健身房", null);

        ImageView imageView = findViewById(R.id.iv_logo);
        // Rounds the app icon's corners with a radius of 3dp, converted to pixels for the current
        // screen density.
        imageView.setImageBitmap(ImageUtils.toRoundCornerImage(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon), DensityUtil.dip2px(this, 3)));
        tvDesc = findViewById(R.id.tv_info);
        tvAddress = findViewById(R.id.tvAddress);
        tvTelephone = findViewById(R.id.tvTel);
        tvWebsite = findViewById(R.id.tvWebsite);
        // When the request fails, only a toast appears, so the text views stay empty and telephone
        // stays null.
        ConfigHolder configHolder = ConfigHolder.create();
        if (configHolder.isInit()) {
            bindUI(configHolder);
        } else {
            configHolder.requestConfig(new ConfigHolder.RequestConfigListener() {
                @Override
                public void onSuccess(List<Config> configs) {
                    bindUI(configHolder);
                }

                @Override
                public void onFailed(String msg) {
                    showToast(msg);
                }
            }, this);
        }

        TextView textView = findViewById(R.id.tv_version);
        findViewById(R.id.phone_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before config is bound do nothing, because telephone is still null.
                if (telephone != null) {
                    // ACTION_CALL dials immediately and requires the CALL_PHONE permission.
                    // Without it the permission is asked for, and the next tap calls.
                    if (ActivityCompat.checkSelfPermission(AboutUsAty.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AboutUsAty.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 0);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telephone));
                    startActivity(intent);
                }
            }
        });
        // Prefixes the version name with v, so 1.2 shows as v1.2.
        textView.setText(String.format("v%s", FileUtils.getVersion(this)));

    }

    /**
     * Called either directly from initView or from the request callback once config has arrived.
     */
    private void bindUI(ConfigHolder configHolder) {
        telephone = configHolder.getConfigValue("TELEPHONE");
        desc = configHolder.getConfigValue("APP_DESC");
        address = configHolder.getConfigValue("ADDRESS");
        website = configHolder.getConfigValue("WEBSITE");

        tvTelephone.setText(telephone);
        tvDesc.setText(desc);
        tvWebsite.setText(website);
        tvAddress.setText(address);
    }

    @Override
    protected void initListener() {
        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://" + tvWebsite.getText().toString()));
                startActivity(intent);
            }
        });

    }
}
