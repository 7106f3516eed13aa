/*
 * Wraps a list of images in a ViewPager added to the given container, with one zoomable ScaleView
 * per image built up front. Construction creates the views, then the pager with its adapter, then
 * the page listener, in that order because the adapter counts the views and the listener needs the
 * pager. Selected pages update currentPosition and go to the optional page listener, while single
 * taps on any view go to the optional click listener.
 */
package com.symelin.gym.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片切换包装类
 */

public class ScaleImageViewControler {

    private List<ScaleView> scaleImageViews;

    private Context context;

    private ViewPager mViewPager;

    private ViewGroup container;

    private List<ImageInfo> urls;

    public static final int LOADTYPE_LOCAL = 0 ;

    public static final int LOADTYPE_NETWORK = 1 ;

    /**
     * Only LOADTYPE_LOCAL decodes files directly; any other value loads through the network
     * presenter.
     */
    private int loadType = LOADTYPE_LOCAL ;

    /**
     * Zero until the pager reports a page selection.
     */
    private int currentPosition ;

    private PageChangeListener listener ;

    private SingleClickListener mSingleClickListener ;

    public ScaleImageViewControler(Context context, ViewGroup container, List<ImageInfo> urls , int loadType) {
        this.context = context;
        this.container = container;
        this.urls = urls;
        this.loadType = loadType ;
        initData();
    }

    private void initData() {
        createItems();
        initContainer();
        initListener();
    }

    public void setPageChangeListener( PageChangeListener listener ) {
        this.listener = listener ;
    }

    public void setSingleClickListener(SingleClickListener mSingleClickListener) {
        this.mSingleClickListener = mSingleClickListener;
    }

    private void initListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position ;
                if (listener != null) {
                    listener.onChange( position );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initContainer() {
        mViewPager = new ViewPager(context);
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mViewPager);
        // The adapter is set after createItems, so getCount already sees every view.
        mViewPager.setAdapter(new MyViewPagerAdapter());
    }

    private void createItems() {
        scaleImageViews = new ArrayList<>();
        // A null list gives an empty pager.
        if(urls != null ){
            for(int i = 0;i < urls.size();i++) {
                ScaleView scaleImageView = new ScaleView(context);
                scaleImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                if( loadType == LOADTYPE_LOCAL ) {
                    // Every local image is decoded here at once, on the calling thread, when the
                    // controller is built.
                    scaleImageView.setImageBitmap(BitmapFactory.decodeFile(urls.get(i).getUrl()));
                }else{
                    NetworkImageLoadPresenter.create( context ).loadImage( scaleImageView , urls.get(i).getUrl() );
                }
                scaleImageView.setOnSingleClickedListener(new ScaleView.SingleClickListener() {
                    @Override
                    public void onSingleClicked() {
                        // The listener is read at tap time, so it may be set after construction.
                        if( mSingleClickListener != null ){
                            mSingleClickListener.onClick();
                        }
                    }
                });
                scaleImageViews.add(scaleImageView);
            }
        }
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Pages are the prebuilt views, so the count is fixed after construction.
            return scaleImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added again when the pager brings a page back; nothing is
            // recreated.
            container.addView(scaleImageViews.get(position));
            return scaleImageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(scaleImageViews.get(position));
        }
    }

    public int getCurrentPosition(){ return currentPosition ; }

    public void selectPosition( int currentPosition ){
        this.mViewPager.setCurrentItem( currentPosition );
    }

    public interface PageChangeListener {
        void onChange(int currentPosition);
    }

    public interface SingleClickListener {
        void onClick();
    }

}
