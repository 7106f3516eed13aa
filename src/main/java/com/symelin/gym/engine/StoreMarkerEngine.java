/*
 * Shows gym sites as markers on a Baidu map, with a popup for the tapped site. When the map engine
 * reports its first location, requestStoreLocation fetches up to 100 sites near it and keeps them
 * in mSites. It then rebuilds every marker, each carrying its Site in an extras Bundle under
 * "site". A marker tap reads that Site back, centres the map on it, and either shows the popup or
 * refills the one already shown. Showing the popup also fetches issues, which then auto-scroll in
 * its list. Map taps, map moves and taps on the popup close it, and isShow makes show and close
 * alternate.
 */
package com.symelin.gym.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.R;
import com.symelin.gym.adapter.ScrollAdapter;
import com.symelin.gym.domain.Issue;
import com.symelin.gym.domain.Site;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.ui.MyRecyclerView;
import com.symelin.gym.ui.ScrollSpeedLinearLayoutManger;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.DistanceUtil;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * One popup view is built once and reused, and one timer scrolls its issue list. mHandler is bound
 * to the looper of the thread that constructs the engine, so each timer tick is posted back to
 * that thread.
 */
public class StoreMarkerEngine {

    private Handler mHandler = new Handler();

    private TextView title, temp, location, distance;
    private MyRecyclerView myRollView;
    private View popView;
    /**
     * Non-null only while rolling; startRolling and stopRolling keep at most one timer alive.
     */
    private Timer timer = null;
    private OnStoreLocationLoadListener loadListener;
    private Context context;
    /**
     * True while popView is attached to topView. It decides whether a marker tap shows a new popup
     * or only refills the open one, and whether arriving issues start rolling.
     */
    private boolean isShow = false;
    private RelativeLayout topView;
    private BaiduMapEngine baiduMapEngine;
    /**
     * The last site list loaded; it is replaced on each successful load.
     */
    private List<Site> mSites;
    private List<Issue> issues;
    /**
     * Only ever set to 0 in this class, so each rolling tick scrolls by 1 pixel.
     */
    private int currentPosition = 0;

    /**
     * Told the outcome of each site load. onSuccess comes after the markers are rebuilt; onFailed
     * comes on a network error, a server refusal, or a body that can't be read or parsed.
     */
    public interface OnStoreLocationLoadListener {
        void onFailed();

        void onSuccess();
    }

    /**
     * context must be the Activity whose layout holds R.id.topView, since it is cast to Activity
     * here and for toasts. loadListener may be null. The map listeners are hooked up straight
     * away.
     */
    public StoreMarkerEngine(Context context, BaiduMapEngine baiduMapEngine, OnStoreLocationLoadListener loadListener) {
        this.context = context;
        this.baiduMapEngine = baiduMapEngine;
        this.loadListener = loadListener;
        mSites = new ArrayList<>();
        this.issues = new ArrayList<>();
        this.topView = (RelativeLayout) ((Activity) context).findViewById(R.id.topView);
        init();
    }


    private void init() {
        // Sites are loaded only when the map engine calls locateOver with its first location, not
        // in the constructor.
        baiduMapEngine.setMapInitListener(new BaiduMapEngine.OnMapInitListener() {
            @Override
            public void locateOver(LatLng initLL) {
                // 加载门店位置信息
                requestStoreLocation(initLL);
            }
        });
        baiduMapEngine.getmBaiduMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                closePopView();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        baiduMapEngine.setMapStatusListener(new BaiduMapEngine.OnMapStatusChangeListener() {
            @Override
            public void onMapChange(LatLng ll) {
                // Any drag or zoom dismisses the popup, because its placement assumes a centred
                // marker.
                closePopView();
            }

            @Override
            public void onMapChangeFinish(LatLng ll) {

            }
        });
        // 地图Marker点点击事件
        baiduMapEngine.setMarkerListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                Site site;
                // A marker without extras gives a null Bundle, which is caught as a
                // NullPointerException. A Bundle without "site" gives null. Both cases return
                // false and do nothing else.
                try {
                    site = (Site) marker.getExtraInfo().getSerializable("site");
                    if (site == null) {
                        return false;
                    }
                } catch (NullPointerException e) {
                    return false;
                }
                // The map is recentred on the site before the popup shows, and the popup's
                // vertical placement relies on that.
                LatLng latLng = new LatLng(Float.parseFloat(site.getLatitude()), Float.parseFloat(site.getLongitude()));
                baiduMapEngine.moveTo(latLng);
                // A tap on another marker while the popup is shown only swaps the popup's text; it
                // does not refetch the issues.
                if (!isShow) {
                    showPopView(site);
                } else {
                    setView(site);
                }
                return false;
            }
        });
    }


    /**
     * Builds or refills the popup, attaches it to topView, then fetches issues; their arrival
     * starts the rolling.
     */
    private void showPopView(Site site) {
        // The map height is read now and captured for the pre-draw callback.
        final int height = baiduMapEngine.getMapView().getHeight();
        final View infoView = getView(site);
        // The popup's height is known only once it is measured, so the margin is set just before
        // drawing. The margin puts the popup's bottom edge at the map's vertical centre, above the
        // marker that moveTo just centred. For example, a 1600 px map and a 660 px popup give a
        // top margin of 800 - 660 = 140. It is set once per showing.
        infoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                infoView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Width and height are fixed at 300 and 220 dp, converted to pixels by
                // DensityUtil, whatever the inflated layout says.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dip2px(context, 300), DensityUtil.dip2px(context, 220));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, height / 2 - popView.getHeight(), 0, 0);
                popView.setLayoutParams(layoutParams);
                return true;
            }
        });
        topView.setVisibility(View.VISIBLE);
        // popView is one reused view, so closePopView must remove it before it is added again.
        // Otherwise addView throws, because the view still has a parent.
        topView.addView(popView);
        requestIssues();
        isShow = true;
    }

    /**
     * Does nothing when no popup is shown. Otherwise it stops the timer first, so no tick scrolls
     * a detached list, then hides topView and removes all of its children.
     */
    private void closePopView() {
        if (isShow) {
            stopRolling();
            topView.setVisibility(View.GONE);
            topView.removeAllViews();
            isShow = false;
        }
    }


    /**
     * Requests the first page of up to 100 sites around latLng. The sign must stay the last entry
     * put, since it is computed over the params present at that point.
     */
    public void requestStoreLocation(LatLng latLng) {
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("longitude", latLng.longitude + "");
        params.put("latitude", latLng.latitude + "");
        params.put("pageIndex", "1");
        params.put("pageSize", "100");
        params.put("sign", HttpRequestServer.getSignedValues(params));

        HttpRequestServer.create(context).doGet("site/list", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                // loadListener may be null, so every outcome path checks it.
                if (loadListener!=null){
                    loadListener.onFailed();
                }
                UIUtils.showToast((Activity) context, "位置信息加载失败，请检查网络");
            }

            @Override
            public void onComplete() {


            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult result = new ResponseResult(responseBody.string(), context);
                    // msg is decoded from the data field before the success check, and it is shown
                    // only as the server's error text.
                    String msg = result.getDecodeValue("data", result.getData());
                    if (result.isSuccess()) {
                        // mSites is refilled from the same list that drives the markers, so the
                        // two stay in step.
                        List<Site> sites = result.convert2BeanCollection(Site[].class, "domains");
                        mSites.clear();
                        mSites.addAll(sites);
                        updateMarker(sites);
                        if (loadListener!=null){
                            loadListener.onSuccess();
                        }

                    } else {
                        if (loadListener!=null){
                            loadListener.onFailed();
                        }
                        UIUtils.showToast((Activity) context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadListener!=null){
                        loadListener.onFailed();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (loadListener!=null){
                        loadListener.onFailed();
                    }
                }
            }
        });
    }


    /**
     * Inflates popView and wires its views and list only on first use; later calls only refill the
     * text through setView.
     */
    private View getView(final Site site) {

        if (popView == null) {
            // Inflated with a null parent, so any root layout params in the XML are dropped;
            // showPopView supplies its own params.
            popView = LayoutInflater.from(context).inflate(R.layout.store_pop,null);
            popView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopView();
                }
            });
            title = (TextView) popView.findViewById(R.id.tv_title);
            temp = (TextView) popView.findViewById(R.id.tv_temp);
            location = (TextView) popView.findViewById(R.id.tv_location);
            distance = (TextView) popView.findViewById(R.id.tv_distance);
            myRollView = (MyRecyclerView) popView.findViewById(R.id.rollVew);
            myRollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // When the last item is fully visible, the list jumps back to position 0, so
                    // the continuous scroll loops over the issues. With 5 issues, item 4 showing
                    // completely resets the list to item 0.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    //滚动到最后一项时回到开头
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        currentPosition = 0;
                        recyclerView.scrollToPosition(currentPosition);

                    }
                }
            });
            ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(context);
            layoutManager.setSpeedSlow();
            myRollView.setLayoutManager(layoutManager);
        }
        setView(site);
        return popView;
    }

    /**
     * getView must have run once before this, since title and the other text views are assigned
     * only there.
     */
    private void setView(Site site) {
        title.setText(site.getSiteName());
        temp.setText(site.getTemperature() + "℃");
        location.setText(site.getLocation());
        distance.setText(DistanceUtil.formatDistance(site.getDistance()));
    }

    /**
     * Fetches the first 30 issues, keeps those with a real subject and sets a new adapter.
     * myRollView must already exist, so this runs only after getView.
     */
    public void requestIssues() {
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("pageIndex", "1");
        params.put("pageSize", "30");
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(context).doGet("issue/list", params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                UIUtils.showToast((Activity) context, "获取信息失败,请检查您的网络");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), context);
                    String msg = responseResult.getDecodeValue("data", responseResult.getData());
                    if (responseResult.isSuccess()) {
                        List<Issue> issues = responseResult.convert2BeanCollection(Issue[].class, "domains");
                        // Refers to the field, not to the local list of the same name.
                        StoreMarkerEngine.this.issues.clear();
                        addAndFiltrate(issues);
                        myRollView.setAdapter(new ScrollAdapter(context, StoreMarkerEngine.this.issues));
                        // A popup closed before the answer came does not roll.
                        if (isShow) {
                            startRolling();
                        }
                    } else {
                        UIUtils.showToast((Activity) context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //只保留标题不为空且不全为空格的条目
    private void addAndFiltrate(List<Issue> issues) {
        for (Issue issue : issues) {
            // TextUtils.isEmpty covers null and "", and trim covers blank text. For the subjects
            // "Pool", "" and "   ", only "Pool" is kept.
            if (!TextUtils.isEmpty(issue.getSubject()) && !issue.getSubject().trim().equals("")) {
                this.issues.add(issue);
            }
        }
        Log.i("addAndFiltrate", "issues.size:" + this.issues.size());
    }

    /**
     * Ticks every 20 ms starting at once, each tick posted to mHandler so the scroll runs on that
     * thread rather than on the timer's. At 1 pixel per tick, the list moves about 50 pixels a
     * second.
     */
    private void startRolling() {
        // A popup shown again stops the timer of its last showing first.
        stopRolling();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int requestPosition = currentPosition + 1;
                        myRollView.scrollBy(0, requestPosition);
                    }
                });
            }
        }, 0, 20);
    }

    /**
     * Clearing the field lets startRolling and repeated calls here see that no timer is running.
     */
    private void stopRolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Clears every marker before adding the new set, so only the latest load is shown. Each Site
     * goes in a Bundle under "site", the key the marker tap reads back.
     */
    private void updateMarker(List<Site> sites) {
        baiduMapEngine.removeAllMarker();
        OverlayOptions optionMarker = null;
        List<OverlayOptions> list = new ArrayList<>();
        for (Site site : sites) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("site", site);
            // Coordinates are parsed from strings; parseFloat throws NumberFormatException on text
            // that is not a number.
            LatLng latLng = new LatLng(Float.parseFloat(site.getLatitude()), Float.parseFloat(site.getLongitude()));
            optionMarker = new MarkerOptions()
                    .position(latLng)
                    .icon(createBitmapDescriptor(R.mipmap.subbranch_location))
                    .extraInfo(bundle);

            list.add(optionMarker);
        }

        baiduMapEngine.addMapMarkers(list);

    }

    private BitmapDescriptor createBitmapDescriptor(int resID) {
        return BitmapDescriptorFactory
                .fromResource(resID);
    }
}
