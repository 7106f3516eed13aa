/*
 * Shows one site's detail page: the site id from the intent is fetched from site/<id>, and
 * updateView fills the thumbnail, temperature, address, distance, photo count and equipment list
 * from the returned Site. The loaded Site is kept in a field that toGuide needs, so navigation
 * works only after a successful request; before that it just shows a toast. The guide bar opens a
 * confirmation dialog whose positive button calls toGuide, which lets the user pick Baidu Map or
 * AMap. Tapping the thumbnail passes the site's image list to StoreGalary.
 */
package com.symelin.gym.aty;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.R;
import com.symelin.gym.adapter.MachineItemAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.domain.Site;
import com.symelin.gym.engine.BaiduMapEngine;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.dialog.BaseCustomDialog;
import com.symelin.gym.ui.dialog.MyCustomDialog;
import com.symelin.gym.utils.AMapUtil;
import com.symelin.gym.utils.DistanceUtil;
import com.symelin.gym.utils.ItemDialogUtil;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class StoreDetailAty extends BaseActivity {
    private RecyclerView contentView;
    private MachineItemAdapter adapter;
    private String storeName = "";
    private TextView tvTemp;
    private TextView tvLocation;
    private TextView tvDistance;
    private ImageView display_iv;
    /**
     * Filled only by updateView. While it is null, the thumbnail click shows a toast instead of
     * opening the gallery.
     */
    private List<ImageInfo> imageInfos;
    private TextView photoCount;
    private View guideViewBar;
    private MyCustomDialog guideDialog;
    private TextView tvOnline;
    private LatLng currentLL;
    /**
     * Set only by updateView after a successful request, and toGuide checks it for null.
     */
    private Site site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_store_detail_aty);
    }

    @Override
    protected void initView() {
        currentLL = getIntent().getExtras().getParcelable("location");
        setStatusBarColor(Color.WHITE);
        // Fixed title shown until updateView replaces it with the loaded site's name.
        storeName = "示例运动馆";
        initActionBar(storeName, null);
        // Put under siteid by SearchAty.onItemClick, and it becomes the path of the detail
        // request.
        long siteID = getIntent().getExtras().getLong("siteid");
        guideViewBar = findViewById(R.id.guideViewBar);
        contentView = (RecyclerView) findViewById(R.id.content_view);
        tvTemp = (TextView) findViewById(R.id.tv_temp);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        // Built once here and reused. Only confirming it leads on to the map choice in toGuide.
        guideDialog = MyCustomDialog.create(this, "导航", "是否开始导航", new BaseCustomDialog.DialogButtonClickListener() {
            @Override
            public void onNegativeClick(BaseCustomDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick(BaseCustomDialog dialog) {
                dialog.cancel();
                toGuide();
            }
        });

        //设置recyclerView的manager
        contentView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");

                }
            }
        });
        adapter = new MachineItemAdapter(this);
        contentView.setAdapter(adapter);
        display_iv = (ImageView) findViewById(R.id.display_iv);
        photoCount = (TextView) findViewById(R.id.tv_photo_count);

        //请求列表展示所需要的数据
        requestSiteDetail(siteID);
    }

    private void toGuide() {
        if(site==null){
            showToast("数据未获取成功");
        }else {
            // Latitude and longitude come from the Site as text and are parsed with
            // Double.valueOf, so both must be numeric strings.
            final LatLng latLng = new LatLng(Double.valueOf(site.getLatitude()), Double.valueOf(site.getLongitude()));
            // The dialog index follows the order of this array: 0 is Baidu Map, 1 is AMap.
            ItemDialogUtil.showItemDialog(this, new String[]{"百度地图", "高德地图"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            //跳转百度地图
                            BaiduMapEngine.toNavigation(latLng,site.getSiteName());
                            break;
                        case 1:
                            // AMap is launched only if the package com.autonavi.minimap is
                            // installed; otherwise a toast reports it missing.
                            if(AMapUtil.isInstallByRead("com.autonavi.minimap")){
                                AMapUtil.goToNaviActivity(StoreDetailAty.this,"amap",site.getSiteName(),String.valueOf(latLng.latitude),String.valueOf(latLng.longitude),"0","0");
                            }else {
                               showToast("未安装高德地图");
                            }
                            break;
                    }
                }
            });
        }

    }

    private void requestSiteDetail(long siteID) {
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        // Only the shared meta parameters and their sign are sent, and the site id travels in the
        // URL path.
        params.put("sign", HttpRequestServer.getSignedValues(params));
        HttpRequestServer.create(this).doGet("site/" + siteID, params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody value) {
                try {
                    ResponseResult result = new ResponseResult(value.string(), StoreDetailAty.this);
                    if (result.isSuccess()) {
                        // This local Site shadows the field. The field is assigned inside
                        // updateView, which is what makes toGuide and the gallery usable.
                        Site site = result.convert2Bean(result.getDecodeValue("data", result.getData()), Site.class);
                        updateView(site);
                    } else {
                        showToast(result.getDecodeValue("data", result.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This is in finally so the wait dialog also closes when parsing or reading
                    // the body fails.
                    mDialog.cancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast("加载失败，请检查网络");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 更新相关控件的显示
     */
    private void updateView(Site site) {
        this.site = site;
        setActionBarTitle(site.getSiteName());
        imageInfos = site.getImages();
        NetworkImageLoadPresenter.create(this).loadImage(display_iv, site.getThumbnail());
        tvTemp.setText(String.format("%s\u2103", site.getTemperature()));
        tvLocation.setText(site.getLocation());
        // The distance is not in the response; it is the float SearchAty put in the intent.
        tvDistance.setText(DistanceUtil.formatDistance(getIntent().getExtras().getFloat("distance")));
        // A null image list counts as 0, and five images give 5张.
        photoCount.setText(String.format("%d张", site.getImages() == null ? 0 : site.getImages().size()));
        adapter.updateData(site.getEquipments());
    }


    @Override
    protected void initListener() {
        display_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转相片列表
                if (imageInfos == null) {
                    showToast("资源还未加载成功");
                } else {
                    Bundle bundle = new Bundle();
                    // The list goes through the Bundle as Serializable, and StoreGalary casts it
                    // back from the images key.
                    bundle.putSerializable("images", (Serializable) imageInfos);
                    showActivity(StoreDetailAty.this, StoreGalary.class, bundle);
                }
            }
        });
        guideViewBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.show();
            }
        });
    }
}
