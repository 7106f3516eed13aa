/*
 * Lists nearby sites for the device location passed in the launching intent, optionally filtered
 * by a keyword typed into an EditText that is built in code and placed in the action bar. Every
 * query goes through doSearch, which sends location, page index and page size to site/list. It
 * then either replaces the adapter's list (page 1) or appends to it (later pages). Scrolling to
 * the bottom calls checkRequest, which compares currentPage with the pageCount from the last
 * response to decide between loading the next page and showing the no-more footer. Tapping a
 * result opens StoreDetailAty with the site's id and distance.
 */
package com.symelin.gym.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.R;
import com.symelin.gym.adapter.OnItemClickListener;
import com.symelin.gym.adapter.SearchItemAdapter;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.GymConstant;
import com.symelin.gym.domain.Site;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class SearchAty extends BaseActivity implements OnItemClickListener {
    private static final String TAG = SearchAty.class.getSimpleName();
    private RecyclerView mContentView;
    private SearchItemAdapter adapter;
    private LinearLayoutManager manager;
    private String requestPath = "site/list";
    private int page = 1;
    /**
     * Sent as pageSize on every request.
     */
    private int pageLimit = 10;
    /**
     * Total pages and the page last returned are both overwritten from each successful response.
     * Starting both at 1 means a bottom scroll before any answer goes straight to the no-more
     * footer, since 1 + 1 > 1.
     */
    private int pageCount = 1;
    private int currentPage = 1;
    private EditText et_search;
    /**
     * Keyword of the last explicit search. It stays null until the search action is used, and a
     * null keyword is left out of the request because TextUtils.isEmpty treats null as empty.
     */
    private String currentSearchValues;
    /**
     * Location from the intent, set once in requestData and reused by every doSearch.
     */
    private LatLng ll;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_search_aty);
    }

    @Override
    protected void initView() {
        initSearchWidget();
        setStatusBarColor(Color.WHITE);
        initActionBar("", getResources().getDrawable(R.drawable.actionbar_default_bac));
        mContentView = (RecyclerView) findViewById(R.id.content_view);
        // Catches an IndexOutOfBoundsException during layout and only logs it, so that layout pass
        // is abandoned instead of crashing the activity.
        manager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LinearLayoutManager", "meet a IOOBE in RecyclerView");

                }
            }
        };
        mContentView.setLayoutManager(manager);
        adapter = new SearchItemAdapter(this);
        mContentView.setAdapter(adapter);
        // Runs after the adapter is attached, so the response callback has a list to fill.
        requestData();
    }

    /**
     * 获取定位服务中的location信息，交给搜索服务夫请求查询
     */
    private void requestData() {
        // Reads the LatLng stored under location. With none, only a toast is shown and no request
        // is sent, and later doSearch calls stop at the same check.
        ll = getIntent().getExtras().getParcelable("location");
        if (ll==null){
            showToast("未能成功获取定位");
        }else {
            // First load: no keyword and page 1, so the result replaces the list.
            doSearch("",1);
        }

    }

    private void doSearch(String searchValue,final int requestPage){
        if (ll==null){
            showToast("未能成功获取定位");
        }else {
            mDialog.show();
            Map<String,String> params = HttpRequestServer.getMetaParams();
            // The keyword parameter is added only for non-empty text, so an empty search sends no
            // keyword at all.
            if (!TextUtils.isEmpty(searchValue)) {
                params.put("keyword", searchValue);
            }
            params.put("longitude", ll.longitude + "");
            params.put("latitude", ll.latitude + "");
            params.put("pageIndex", requestPage + "");
            params.put("pageSize", pageLimit + "");
            // The sign entry is added last so the signing call receives the complete parameter
            // map.
            params.put("sign",HttpRequestServer.getSignedValues(params));
            HttpRequestServer.create(this).doGet(requestPath,params, new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody value) {
                    try {
                        ResponseResult result = new ResponseResult(value.string(),SearchAty.this);
                        // The data field is decoded once and serves two roles: on success it holds
                        // pageCount and pageIndex, and on failure it is the message shown in the
                        // toast.
                        String data = result.getDecodeValue("data",result.getData());
                        if (result.isSuccess()){
                            pageCount = result.getDecodeIntValue("pageCount",data);
                            currentPage = result.getDecodeIntValue("pageIndex",data);
                            // The site array itself is read from the domains key of the response.
                            List<Site> sites = result.convert2BeanCollection(Site[].class, "domains");
                            // A missing or empty list puts the cover message over the content, and
                            // any non-empty page removes it.
                            if (sites==null||sites.size()==0) {
                                addCoverMsgView((ViewGroup) findViewById(R.id.cover), "暂无相关搜索结果");
                                showToast("暂无相关搜索结果");
                            }else {
                                deleteCoverMsgView((ViewGroup) findViewById(R.id.cover));
                            }
                            // Page 1 replaces the list, as for a new search or the first load. Any
                            // later page is appended after what is already shown.
                            if (requestPage==1){
                                adapter.updateData(sites);
                            }else {
                                adapter.addItem(sites);
                            }

                        }else {
                            showToast(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // This is in finally so the wait dialog also closes when parsing fails or
                        // the body cannot be read.
                        mDialog.cancel();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    UIUtils.showToast(SearchAty.this,"网络出现问题了哦！");
                    mDialog.cancel();
                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this);
        // Each time the list reaches its bottom, checkRequest decides whether to fetch more.
        setRecyclerViewPullUpListener(mContentView, new RecyclerViewPullUpListener() {
            @Override
            public void isBottom() {
                checkRequest();
            }
        });

    }

    /**
     * 判断正在请求哪一个页面，并且通过adapter更新页面底部提示信息
     */
    private void checkRequest(){
        // Example: after page 2 of 3, requestPage is 3, which is not above pageCount, so page 3 is
        // loaded. Once page 3 arrives, currentPage is 3, the next check asks for 4 > 3 and shows
        // the no-more footer.
        int requestPage =currentPage+1;
        if (requestPage>pageCount){
            adapter.updateFooter(GymConstant.FOOTER_NOMORE);
        }else {
            adapter.updateFooter(GymConstant.FOOTER_LOAD);
            // The next page is of the last search, whatever the field holds by now.
            doSearch(currentSearchValues,requestPage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Puts the code-built et_search into the menu, so initSearchWidget must already have
        // created it.
        createSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void createSearchView(Menu menu) {
        MenuItem item = menu.findItem(R.id.et_search);
        item.setActionView(et_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_search) {
            // The text is saved so later pages from checkRequest repeat this same keyword. The
            // search restarts at page 1, which replaces the current list.
            currentSearchValues = et_search.getText().toString();
            doSearch(currentSearchValues,1);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSearchWidget() {
        et_search = new EditText(this);
        et_search.setHint("输入店名");
        et_search.setSingleLine(true);
        et_search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        et_search.setBackgroundResource(R.drawable.search_bac);
        et_search.setPadding(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 7),
                DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 7));
        et_search.setGravity(Gravity.CENTER_VERTICAL);
        et_search.setHintTextColor(getResources().getColor(R.color.text_color_gray));
        //需要动态按窗口大小计算widget宽度
        int width = (getWindowManager().getDefaultDisplay().getWidth() / 3) * 2 + DensityUtil.dip2px(this, 20);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        et_search.setLayoutParams(params);
    }

    @Override
    public void onItemClick(int position, View v) {
        //跳转相应的入驻点展示页
        Bundle bundle = new Bundle();
        Site site  = adapter.getItem(position);
        // siteid and distance are the extras StoreDetailAty reads to load the site and show how
        // far away it is.
        bundle.putLong("siteid",adapter.getItem(position).getId());
        bundle.putFloat("distance",site.getDistance());
        showActivity(this,StoreDetailAty.class,bundle);
    }
}
