/*
 * Main map screen: it shows a Baidu map with store markers, a toolbar avatar that opens a
 * side-drawer menu, and buttons for scanning, relocating, reporting faults and refreshing.
 * initView builds the views, the map engine and the store-marker engine, then checks the saved
 * login flag and, if logged in, loads the user. initListener must run after initView, because it
 * wires the listeners onto the views and adapter that initView assigns. The isLogin and
 * isLoadSuccess flags, the drawer lock mode and the user held by UserHolder decide together what
 * the avatar, the scan button and the report button do, and results from child screens refresh the
 * header, balance and deposit banner.
 */
package com.symelin.gym.aty;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.R;
import com.symelin.gym.adapter.MenuAdapter;
import com.symelin.gym.adapter.OnItemClickListener;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.MyApplication;
import com.symelin.gym.broadcast.GuideBroadCastReceiver;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.domain.Site;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.BaiduMapEngine;
import com.symelin.gym.engine.StoreMarkerEngine;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.RecycleViewDivider;
import com.symelin.gym.ui.dialog.RepairDialog;
import com.symelin.gym.ui.dialog.WaitDialog;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.ImageUtils;
import com.symelin.gym.utils.ReflectionUtil;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class NavigationAty extends BaseActivity implements View.OnClickListener{

    /**
     * Starts locked closed; openAndUnlockDrawer unlocks it once user info is loaded, and logout
     * locks it again.
     */
    private DrawerLayout drawer;
    private RecyclerView mMenuView;
    private ImageView iv_head;
    private TextView tv_userName, tv_nickName,credit;
    private View headView,iconRefresh;

    /**
     * The toolbar's own navigation button, read by reflection so the avatar can be loaded into it.
     * It stays null if the reflection throws.
     */
    private ImageButton mNavButtonView;
    /**
     * Size in dp, used both to scale the placeholder navigation icon and when loading the avatar
     * into mNavButtonView.
     */
    private int drawerHeadSize=80;

    private MenuAdapter menuAdapter;
    private RepairDialog repairDialog;
    private Toolbar toolbar;
    private TextView closeBtn;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button startBtn,reportBtn,relocateBtn;
    private StoreMarkerEngine storeMarkerEngine;
    private BaiduMapEngine mapEngine;
    private View btnRefresh;
    /**
     * True once user info has been fetched, either by getUserInfo or after a successful login
     * result. Until then, tapping the avatar fetches first instead of opening the drawer.
     */
    private boolean isLoadSuccess = false;
    /**
     * Seeded from SharedPreferences in checkLoginStatus, set true by a login result and false by
     * logout. The avatar, start and report buttons all branch on it.
     */
    private boolean isLogin = false;
    private View suspensionView;
    /**
     * Used only by getUserInfo; the deposit refresh and the scan check use the inherited mDialog
     * instead.
     */
    private Dialog waitDialog;
    private LogoutBroadCastReceiver logoutReceiver;
    private GuideBroadCastReceiver guideReceiver;

    /**
     * These are compared directly against the drawer adapter's item position, so they must follow
     * the order of the items that MenuAdapter.createMenuBean supplies.
     */
    private static final int ACTIVITY_MYWALLET        = 0;
    private static final int ACTIVITY_MYMESSAGE       = 1;
    private static final int ACTIVITY_MYBOARD         = 2;
    private static final int ACTIVITY_MOTIONRECORDS   = 3;
    private static final int ACTIVITY_SYSTEMSETTING   = 4;
    private static final int ACTIVITY_USERGUIDE       = 5;
    private static final int ACTIVITY_ABOUTUS         = 6;

    /**
     * onActivityResult dispatches on these codes, so every value must be distinct from the others.
     */
    public static final int REQUESTCODE_LOGIN = 1;
    private static final int REQUESTCODE_USERINFO = 2;
    private static final int REQUESTCODE_WALLET = 3;
    private static final int REQUESTCODE_DEPOSIT = 4;
    public static final int REQUESTCODE_SCAN = 5;
    /**
     * Passed to requestPermissions for the camera. onRequestPermissionsResult acts only on the
     * location code, so after granting, the user has to tap start again.
     */
    public static final int REQUEST_PERMISSION_SCAN = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootView() {
        // Starts the config request as soon as the layout is set. Both callbacks are empty, so
        // nothing on this screen waits on or reacts to the outcome.
        setContentView(R.layout.activity_navigation_aty);
        //请求配置信息
        ConfigHolder.create().requestConfig(new ConfigHolder.RequestConfigListener() {
            @Override
            public void onSuccess(List<Config> configs) {

            }

            @Override
            public void onFailed(String msg) {

            }
        },NavigationAty.this);
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //去掉标题显示
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_color));
        toolbar.setTitleTextAppearance(NavigationAty.this, R.style.MyTitleText);
        setSupportActionBar(toolbar);
        // The profile drawable is scaled to drawerHeadSize dp square so the navigation icon
        // matches the avatar size that updateUserHead loads later.
        toolbar.setNavigationIcon(ImageUtils.zoomDrawable(getResources().getDrawable(R.mipmap.profle),
                DensityUtil.dip2px(NavigationAty.this,drawerHeadSize),DensityUtil.dip2px(NavigationAty.this,drawerHeadSize)));

        try {
            // Reads the Toolbar's private field by name. If either exception is thrown it is only
            // printed, and the avatar calls later receive a null view.
            mNavButtonView = (ImageButton) ReflectionUtil.getValue(toolbar, "mNavButtonView");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Three cases: not logged in opens LoginAty for a result, logged in but not loaded calls
        // getUserInfo(false), which opens the drawer on success, and fully loaded opens the drawer
        // directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin){
                    showActivityForResult(NavigationAty.this,LoginAty.class, REQUESTCODE_LOGIN);
                }else {
                    if (!isLoadSuccess) {
                        getUserInfo(false);
                    } else {
                        drawer.openDrawer(Gravity.START);
                    }
                }
            }
        });

        waitDialog = WaitDialog.createLoadingDialog(NavigationAty.this);
        btnRefresh = findViewById(R.id.btn_refresh);
        iconRefresh = findViewById(R.id.icon_refresh);
        suspensionView = findViewById(R.id.suspensionView);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer cannot be swiped open before a user is loaded; only
        // openDrawer calls from code can show it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        headView = findViewById(R.id.head);
        iv_head = (ImageView) headView.findViewById(R.id.iv_head);
        tv_nickName = (TextView) headView.findViewById(R.id.tv_nickname);
        credit = (TextView) headView.findViewById(R.id.tv_credit);

        View blank = findViewById(R.id.blank);
        //点击空白处关闭抽屉
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        mMenuView = (RecyclerView) findViewById(R.id.rv_drawer);
        // Catches IndexOutOfBoundsException thrown during child layout and only logs it, so a bad
        // adapter state does not crash the screen.
        mMenuView.setLayoutManager(new LinearLayoutManager(NavigationAty.this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");
                }
            }
        });

        menuAdapter = new MenuAdapter(NavigationAty.this, MenuAdapter.createMenuBean());

        mMenuView.addItemDecoration(new RecycleViewDivider(2,NavigationAty.this));

        mMenuView.setAdapter(menuAdapter);

        // The bug icon in this inflated layout routes to this activity's onClick, whose
        // iv_report_bug case opens ReportAty.
        View reportRootView = LayoutInflater.from(this).inflate(R.layout.pop_report, null);
        reportRootView.findViewById(R.id.iv_report_bug).setOnClickListener(this);

        repairDialog = new RepairDialog(this);

        closeBtn = (TextView) findViewById(R.id.btn_close);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mapEngine = new BaiduMapEngine(mMapView,this);
        // The load listener ties store-location results to the refresh button: success hides it,
        // failure shows it so the user can retry through startRefresh.
        storeMarkerEngine = new StoreMarkerEngine(this,mapEngine, new StoreMarkerEngine.OnStoreLocationLoadListener() {
            @Override
            public void onSuccess() {
                hideBtnRefresh();
            }

            @Override
            public void onFailed() {
                showBtnRefresh();
            }
        });
        // If location needs permission, onRequestPermissionsResult calls startLocation again once
        // a request with BaiduMapEngine.REQUEST_LOCATION_PERMISSION comes back fully granted.
        mapEngine.startLocation();

        startBtn = (Button) findViewById(R.id.start_btn);
        relocateBtn = (Button) findViewById(R.id.btn_relocate);
        reportBtn = (Button) findViewById(R.id.btn_report);
        //注册广播，用于处理登出时来自子页面的消息
        logoutReceiver = new NavigationAty.LogoutBroadCastReceiver();
        // Child screens broadcast this action to make this screen run logout; onDestroy
        // unregisters it.
        registerReceiver(logoutReceiver,new IntentFilter("LogoutBroadCastReceiver"));

        // Runs last, after waitDialog and the drawer exist, because getUserInfo shows the dialog
        // and may touch the drawer.
        checkLoginStatus();
    }

    /**
     * 检查用户登录状态
     */
    private void checkLoginStatus() {
        // The default of false means a missing preference counts as logged out, so no user request
        // is made at launch.
        isLogin = SharedPreferencesUtils.getLoginStatus(this,false);
        //向服务器拉取数据
        if(isLogin){
            getUserInfo(true);
        }
    }

    /**
     * isLaunch separates the silent load at startup from a load triggered by tapping the avatar;
     * only the latter opens the drawer when it succeeds. On failure the drawer stays locked and
     * isLoadSuccess stays false, so the next tap tries again.
     */
    private void getUserInfo(final boolean isLaunch) {
        waitDialog.show();
        UserHolder.create().requestUserInfo(NavigationAty.this, new UserHolder.RequestUserInfoListener() {
            @Override
            public void onSuccess(User u) {
                // updateUserInfo reads the user from UserHolder, so it depends on requestUserInfo
                // having stored u there before this callback.
                updateUserInfo();
                waitDialog.cancel();
                isLoadSuccess = true;
                //注册别名
                ((MyApplication)getApplicationContext()).addAliasType(u.getId());
                if (!isLaunch){
                    openAndUnlockDrawer();
                }
            }

            @Override
            public void onFailed(String info) {
                waitDialog.cancel();
                UIUtils.showToast(NavigationAty.this, info);
            }
        });
    }

    /**
     * 打开侧滑栏，同时解锁，使得用户可以拉出侧滑栏
     */
    private void openAndUnlockDrawer(){
        // Opens first and then unlocks, so after the first successful load the user can also swipe
        // the drawer open.
        drawer.openDrawer(Gravity.START);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    protected void initListener() {
        // The suspension banner opens the deposit screen through onClick.
        suspensionView.setOnClickListener(this);


        //注册广播，用于处理导航相关事情
        IntentFilter filter = new IntentFilter("com.symelin.gym.navigation");
        // The guide receiver is kept in a field so onDestroy can unregister it. Each broadcast
        // must carry a LatLng extra named targetLL, which is passed on to navigation for route
        // planning.
        registerReceiver(guideReceiver = new GuideBroadCastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                  NavigationAty.this.navigation((LatLng) intent.getParcelableExtra("targetLL"));
            }
        },filter);

        // Each recognised position opens its screen, and only the wallet is started for a result
        // so the balance can be refreshed on return.
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                switch (position){
                    case ACTIVITY_MYWALLET:
                        showActivityForResult(NavigationAty.this,MyWalletAty.class,REQUESTCODE_WALLET);
                        break;
                    case ACTIVITY_MYMESSAGE:
                        showActivity(NavigationAty.this,MyMessageAty.class);
                        break;
                    case ACTIVITY_MYBOARD:
                        showActivity(NavigationAty.this,MyBoardAty.class);
                        break;
                    case ACTIVITY_MOTIONRECORDS:
                        showActivity(NavigationAty.this,MotionRecordsAty.class);
                        break;
                    case ACTIVITY_SYSTEMSETTING:
                        showActivity(NavigationAty.this,SystemSettingAty.class);
                        break;
                    case ACTIVITY_USERGUIDE:
                        //用户指南转换为健身指导
                        showActivity(NavigationAty.this,FitnessAty.class);
                        break;
                    case ACTIVITY_ABOUTUS:
                        showActivity(NavigationAty.this,AboutUsAty.class);
                        break;
                    default:
                        break;
                }
                // Runs for every position, including unknown ones, so any tap in the menu closes
                // the drawer.
                drawer.closeDrawer(Gravity.START);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        btnRefresh.setOnClickListener(this);
        headView.setOnClickListener(this);
        credit.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        relocateBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // A fresh lookup of the same drawer view. An open drawer takes the back press, so a second
        // press is needed to leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_aty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search receives the map engine's current location under the key location; any other item
        // id falls through to the superclass.
        switch (id){
            case R.id.action_search:
                Bundle bundle = new Bundle();
                bundle.putParcelable("location",mapEngine.getCurrentLocation());
                showActivity(NavigationAty.this,SearchAty.class,bundle);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // After using the map you have to call next 3 methods in corresponding Activity methods
    @Override
    protected void onResume() {
        // The MapView has to receive onResume, onPause and onDestroy from the matching activity
        // callbacks; the null checks cover a map view that was never assigned.
        super.onResume();
        if (mMapView!=null)
            mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers and the map engine's location listener would keep this screen alive.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(guideReceiver);
        mapEngine.destroy();
        if (mMapView!=null)
            mMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView!=null)
          mMapView.onPause();
    }

    /**
     * Non-static inner class, so onReceive can call logout on this activity directly.
     */
    private class LogoutBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新界面
            logout();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that initListener passes this listener to is dispatched here by its id.
        switch (v.getId()){
            case R.id.head:
                showUserInfo();
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.btn_report:
                if (isLogin){
                    showPopWindow(v);
                }else {
                    showActivityForResult(this,LoginAty.class,REQUESTCODE_LOGIN);
                    showToast("未登录！");
                }
                break;

            // The banner shown while the deposit is zero or less; the deposit result triggers a
            // user reload that can hide it.
            case R.id.suspensionView:
                showActivityForResult(this,CashPledgeAty.class,
                        REQUESTCODE_DEPOSIT);
                break;
                case R.id.btn_relocate:
                    if (mapEngine!=null){
                        mapEngine.focus2location();
                    }
                break;

            case R.id.start_btn:
                //扫码开始使用
                if (isLogin){
                    // Runtime camera permission only exists from API 23, so older devices go
                    // straight to the scanner.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isAllGranted = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

                        if (!isAllGranted) {
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{
                                            Manifest.permission.CAMERA
                                    },
                                    REQUEST_PERMISSION_SCAN
                            );
                            // Returns without opening the scanner; the permission answer does not
                            // resume this flow.
                            return;
                        }
                    }

                    showActivityForResult(NavigationAty.this, ScanAty.class,
                            REQUESTCODE_SCAN);
                }else {
                    showActivityForResult(this,LoginAty.class,REQUESTCODE_LOGIN);
                    showToast("未登录！");
                }
                break;
            case R.id.btn_refresh:
                //刷新按钮
                startRefresh();
                break;
            case R.id.tv_credit:
                //信用值详情
                showActivity(this,CreditAty.class);
                break;
            case R.id.iv_report_bug:
                //弹出故障报修窗口
                showActivity(this,ReportAty.class);
                break;
            // Any other clicked view just closes the drawer.
            default:
                drawer.closeDrawer(Gravity.START);
                break;
        }
    }

    /**
     * 刷新按钮被点击是启动刷新操作
     */
    private void startRefresh() {
        //启动按钮动画
        startRotateAnimation();
        //请求站点信息
       storeMarkerEngine.requestStoreLocation(mapEngine.getCurrentLocation());
    }

    /**
     * Spins the refresh icon twice (720 degrees) in one second around its centre, e.g. a 48 px
     * square icon pivots at (24, 24).
     */
    private void startRotateAnimation() {
        //创建旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0,720,iconRefresh.getWidth()/2,iconRefresh.getHeight()/2);
        rotateAnimation.setDuration(1000);
         iconRefresh.startAnimation(rotateAnimation);
    }

    /**
     * Started for a result so that RESULT_OK coming back from the profile screen refreshes the
     * header.
     */
    private void showUserInfo() {
        showActivityForResult(this,UserInfoAty.class, REQUESTCODE_USERINFO);
    }


    /**
     * 故障报修
     * @param view
     */
    private void showPopWindow(View view) {
       // Reached only when logged in; the dialog is animated from the tapped report button.
       repairDialog.showWithAnimate(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The REQUESTCODE constants decide which refresh runs, and most cases act only on
        // RESULT_OK, so a cancelled child screen leaves the state unchanged.
        switch (requestCode){
            case REQUESTCODE_LOGIN:
                // Login success is LoginAty.RESULT_SUCCESS_LOGIN (1), not RESULT_OK (which is -1).
                if (resultCode==LoginAty.RESULT_SUCCESS_LOGIN){
                    updateUserInfo();
                    // Both flags are set here without calling getUserInfo, so the user in
                    // UserHolder is expected to be loaded by the login screen already.
                    isLogin = true;
                    isLoadSuccess = true;
                    openAndUnlockDrawer();
                }
                break;
            case REQUESTCODE_USERINFO:
                if (resultCode == RESULT_OK){
                    updateUserInfo();
                }
                break;
            case REQUESTCODE_WALLET:
                // Only the balance and credit text are redrawn from the cached user; the deposit
                // banner and avatar are left as they were.
                if (resultCode == RESULT_OK){
                    User user = UserHolder.create().getUser();
                    updateBalance(user);
                }
                break;
            case REQUESTCODE_DEPOSIT:
                // After a deposit the user is fetched again so updateUserInfo can run
                // checkCashPledge and hide the banner once the deposit is above zero.
                if (resultCode == RESULT_OK){
                    //更新用户信息
                    mDialog.setWaitMessage("数据更新中...");
                    mDialog.show();
                    UserHolder.create().requestUserInfo(NavigationAty.this, new UserHolder.RequestUserInfoListener() {
                        @Override
                        public void onSuccess(User u) {
                            updateUserInfo();
                            mDialog.cancel();
                        }

                        @Override
                        public void onFailed(String info) {
                            showToast(info);
                            mDialog.cancel();
                        }
                    });
                }
                break;
            case REQUESTCODE_SCAN:
                if (resultCode == RESULT_OK){
                    // The scanner returns its text in the extras under scan, which checkSiteInfo
                    // sends to the server for checking.
                    checkSiteInfo(data.getExtras().getString("scan"));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Only the on-screen state is reset here; the drawer is locked closed again and the deposit
     * banner is hidden, so it stays hidden until a later user load calls checkCashPledge again.
     */
    private void logout(){
        isLogin = false;
        //锁定drawer
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Reloads both avatar views with no address, which clears the header image and the toolbar
        // button.
        NetworkImageLoadPresenter.create(this).loadCircleImage(iv_head, "");
        NetworkImageLoadPresenter.create(this).loadCircleImage(mNavButtonView, "",drawerHeadSize);
        closeSuspension();
        showToast("注销成功");
    }


    /**
     * Checks a scanned code with the server and, if the device is known, opens the pay-and-unlock
     * screen with the code and the returned Site.
     */
    private void checkSiteInfo(final String code) {
        mDialog.setWaitMessage("正在验证扫码...");
        mDialog.show();
        Map<String,String> params = HttpRequestServer.getMetaParams();
        // The content is added before signing, so the sign value covers the scanned code as well
        // as the meta params; adding sign last keeps it out of its own input.
        params.put("content",code);
        //签名
        params.put("sign",HttpRequestServer.getSignedValues(params));
        // A GET to site/device; the observer's callbacks handle the reply and close the dialog.
        HttpRequestServer.create(NavigationAty.this).doGet("site/device",params ,
                new DisposableObserver<ResponseBody>(){

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                 //校验成功
                try {
                    // A non-success reply shows the server's message. The finally block closes the
                    // dialog after success, after a rejected code and after a JSON or IO exception
                    // alike.
                    ResponseResult responseResult = new ResponseResult(responseBody.string(),NavigationAty.this);
                    if (responseResult.isSuccess()){
                        Site site = responseResult.convert2Bean(responseResult.getDataMsg(),Site.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("scanCode",code);
                        bundle.putSerializable("site",site);
                        showActivity(NavigationAty.this,PayUnlockAty.class,bundle);
                    }else {
                        showToast(responseResult.getDataMsg());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    //取消加载对话框
                    mDialog.cancel();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Network or transport errors end here, and this path closes the dialog itself.
                showToast("扫码验证失败，请检查网络");
                mDialog.cancel();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Assumes UserHolder already holds a user, because the nickname is read without a null
        // check even though the helpers called here check for null.
        User user = UserHolder.create().getUser();
        // Runs first so the deposit banner is shown or hidden before the rest of the header is
        // filled.
        checkCashPledge(user);
        tv_nickName.setText(user.getNickname());
        //更新余额
        updateBalance(user);
        //更新头像
        updateUserHead(user);
    }

    private void updateUserHead(User user) {
        // The same avatar goes both to the drawer header and, scaled to drawerHeadSize, to the
        // toolbar button.
        NetworkImageLoadPresenter.create(this).loadCircleImage(iv_head, user.getAvatar());
        NetworkImageLoadPresenter.create(this).loadCircleImage(mNavButtonView,user.getAvatar(),drawerHeadSize);
    }


    /**
     * 更新余额
     * @param user
     */
    private void updateBalance(User user){
        // A null user or a null account leaves both the balance and the credit text unchanged.
        if (user !=null) {
            if (user.getAccount()!=null){
                menuAdapter.updateExtraInfo(user.getAccount().getBalance(),0);
                // The %d conversion needs an integral credit value, e.g. 95 is shown after the
                // fixed prefix.
                credit.setText(String.format("信用值%d",user.getAccount().getCreditPoint()));
            }
        }
    }
    /**
     * Called only from the guide receiver; route planning itself is handled by the map engine.
     */
    private void navigation(LatLng targetll) {
                mapEngine.routePlan(targetll);
    }


    /**
     * Animates only when the banner was not already visible, so repeated calls from
     * checkCashPledge do not restart it.
     */
    private void openSuspension() {
        if (suspensionView.getVisibility()!=View.VISIBLE){
            suspensionView.setVisibility(View.VISIBLE);
            //开启从下往上的动画
            Rect globalRect = new Rect();
            suspensionView.getGlobalVisibleRect(globalRect);
            // Starts offset upward by the banner's top coordinate and slides back to 0 over one
            // second; e.g. a top of 1500 px gives an animation from -1500 to 0.
            animateSuspension(-globalRect.top,0,null);
        }
    }

    /**
     * A vertical-only translation in pixels on the suspension view, with an optional listener for
     * its end.
     */
    private void animateSuspension(int start, int end, Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,start,end);
        translateAnimation.setDuration(1000);
        if (listener!=null){
            translateAnimation.setAnimationListener(listener);
        }
        suspensionView.startAnimation(translateAnimation);
    }

    private void closeSuspension() {
        // GONE rather than INVISIBLE, so the banner takes no layout space, and the next
        // openSuspension sees it as not visible and animates it in.
        suspensionView.setVisibility(View.GONE);
    }

    /**
     * 检查用户押金是否大于0，若大于0，代表已交押金
     */
    private void checkCashPledge(User user) {
        // A deposit above zero counts as paid. Zero or less shows the banner, and a null user
        // leaves the banner unchanged.
        if (user!=null){
            if (user.getAccount().getDeposit()>0){
                //关闭悬浮窗
                closeSuspension();
            }else {
                //开启悬浮窗
                openSuspension();
            }
        }
    }

    /**
     * The station-loading callback calls this when the request fails.
     */
    public void showBtnRefresh(){
        // Also reachable from the store-marker listener set up in initView.
        btnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Called when store locations load successfully.
     */
    public void hideBtnRefresh(){
        btnRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
            @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location starts once all the location permissions are granted; a denial leaves it off.
        if (requestCode == BaiduMapEngine.REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            // Any single denied result returns early, so location starts only when every entry is
            // granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            mapEngine.startLocation();
        }
    }

}
