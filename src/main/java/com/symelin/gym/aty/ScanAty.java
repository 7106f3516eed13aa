/*
 * Shows two pages in a ViewPager: a zxing CaptureFragment scanning through the custom my_camera
 * layout, and MyQRcodeFrg. A two-button RadioGroup stays in sync with the pager in both
 * directions. Checking a tab changes the page, and selecting a page checks the tab at the same
 * index. An underline view slides with the pager's scroll. A successful decode returns the text to
 * the caller with RESULT_OK and finishes; a failed decode shows a toast and finishes without a
 * result.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.fragment.MyQRcodeFrg;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanAty extends BaseActivity{

    /**
     * Ensures the underline width is set on the first pre-draw only, while lineWidth is refreshed
     * on every pre-draw.
     */
    private boolean hasInit = false;
    private View mLine;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * The measured width of the tab bar, in pixels; it stays 0 until the first pre-draw, and the
     * underline math depends on it.
     */
    private int lineWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_scan_aty);
    }

    @Override
    protected void initView() {
        initActionBar("立刻开启",getResources().getDrawable(R.drawable.action_bar_bac));
        removeElevation();
        setStatusBarColor(getResources().getColor(R.color.theme_color));

        List<Fragment> fragments = new ArrayList<>();

        // 创建二维码扫描Fragment
        CaptureFragment mCaptureFragment = new CaptureFragment();
        // 自定义Layout
        CodeUtils.setFragmentArgs(mCaptureFragment, R.layout.my_camera);
        // analyzeCallback is a field initialised when the activity is constructed, so it is
        // already non-null here.
        mCaptureFragment.setAnalyzeCallback(analyzeCallback);
        fragments.add(mCaptureFragment);
        // Page order is part of the contract: index 0 is the scanner and index 1 is MyQRcodeFrg,
        // matching rd_scan, rd_myscan and the order of the RadioGroup's children.
        fragments.add(new MyQRcodeFrg());

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_bar);
        mLine = findViewById(R.id.line);
    }

    @Override
    protected void initListener() {


        // Width is read in a pre-draw listener because it is 0 until layout has run.
        ViewTreeObserver vto = mRadioGroup.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                lineWidth = mRadioGroup.getWidth();
                if (!hasInit) {
                    ViewGroup.LayoutParams layoutParams = mLine.getLayoutParams();
                    // Two tabs share the bar, so the underline is half its width; a 720px bar
                    // gives a 360px line.
                    layoutParams.width = lineWidth / 2;
                    mLine.setLayoutParams(layoutParams);
                    hasInit = true;
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });


        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_scan:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rd_myscan:
                        mViewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cast requires mLine's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLine
                        .getLayoutParams();
                // Moves the underline by half a bar width per page plus half the scrolled pixels;
                // with lineWidth 720, page 0 scrolled by 300px gives 150, and page 1 at rest gives
                // 360.
                layoutParams.leftMargin = (lineWidth * position) / 2 + positionOffsetPixels / 2;
                mLine.setLayoutParams(layoutParams);
            }

            // Checks the child at the page index, which assumes the RadioGroup's children are
            // exactly the two tabs in page order.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Serves a fixed list of fragments by position, so the page count is the size of the list
     * passed in.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> frgs;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> frgs) {
            super(fm);
            this.frgs = frgs;
        }

        @Override
        public Fragment getItem(int position) {
            return frgs.get(position);
        }

        @Override
        public int getCount() {
            return frgs.size();
        }
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Bundle bundle = new Bundle();
            // "scan" is the key ReportAty and NavigationAty read in onActivityResult.
            bundle.putString("scan", result);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(ScanAty.this, "解析失败", Toast.LENGTH_LONG).show();
            // Finishing without setResult leaves the caller with no result, and ReportAty's
            // RESULT_OK check then skips checkSiteInfo.
            finish();
        }
    };
}
