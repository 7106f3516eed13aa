/*
 * Loads a server list page by page into a BasePagingAdapter. A first load asks for page pageIndex
 * and replaces the adapter data; a load more asks for currentPage + 1 and appends, unless a
 * request is running or the last page is reached. Each successful response resets pageCount and
 * currentPage from the server's data, so the next load more follows the server's numbering.
 * isLoading is set before each request and cleared when it answers.
 */
package com.symelin.gym.engine;

import android.content.Context;
import android.util.Log;

import com.symelin.gym.adapter.BasePagingAdapter;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class PagingEngine<T> {

    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Page the server last reported; load more asks for the one after it.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first response, so a load more before then asks for page 2, finds 2 > 0
     * and only shows the end footer.
     */
    private int pageCount = 0;
    private BasePagingAdapter<T> adapter;
    private String url;
    private Context context;
    public static final int LOAD_TYPE_FIRSTLOAD = 0;//第一次加载
    public static final int LOAD_TYPE_LOADMORE = 1;//第一次之后的加载到更多
    private boolean isLoading = false;
    private Map<String, String> otherParams;
    private Class<T[]> resultCollection;
    private PagingRequestListener listener;

    public PagingEngine(Context context, BasePagingAdapter<T> adapter,
                        String url, Map<String, String> otherParams,
                        Class<T[]> resultCollection) {
        this.context = context;
        this.adapter = adapter;
        this.url = url;
        this.otherParams = otherParams;
        this.resultCollection = resultCollection;
    }

    /**
     * A first load goes out even if another request is running; only load more checks isLoading.
     */
    public void doRequest(int loadType) {
        if (loadType == LOAD_TYPE_FIRSTLOAD) {
            requestPage(pageIndex, otherParams, resultCollection);
        } else {
            checkRequest();
        }

    }

    public void setPagingRequestListener(PagingRequestListener listener) {
        this.listener = listener;
    }

    public void setPageStartIndex(int pageIndex) {

    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private void checkRequest() {
        if (isLoading) return;//上一页还在加载，不重复请求
        // For example, with pageCount 3: at currentPage 2 page 3 is requested, and at currentPage
        // 3 page 4 is over the count and nothing is sent.
        int requestPage = currentPage + 1;
        Log.i("checkRequest", "requestPage:" + requestPage);
        if (requestPage > pageCount) {//如果已经是最后一页，不再去请求
            adapter.updateFooter(2);
        }else{//切换成加载动画模式
            adapter.updateFooter(1);
            requestPage(requestPage, otherParams, resultCollection);
        }

    }

    private void requestPage(final int requestPage, Map<String, String> otherParams, final Class<T[]> resultCollection) {
        Map<String, String> paramsMap = HttpRequestServer.getMetaParams();
        if (otherParams != null)
            paramsMap.putAll(otherParams);
        paramsMap.put("pageIndex", "" + requestPage);
        paramsMap.put("pageSize", "" + pageSize);
        // The sign is computed from the finished map, so it must stay the last value put.
        paramsMap.put("sign", HttpRequestServer.getSignedValues(paramsMap));
        isLoading = true;
        HttpRequestServer.create(context)
                .doGet(url, paramsMap, new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        if (listener != null)
                            listener.onError("信息加载失败，请检查您的网络");
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        isLoading = false;
                        try {
                            ResponseResult result = new ResponseResult(responseBody.string(), context);
                            String data = result.getDecodeValue("data", result.getData());
                            if (result.isSuccess()) {
                                // Both counters are replaced by the server's values, not
                                // incremented here.
                                pageCount = result.getDecodeIntValue("pageCount", data);
                                currentPage = result.getDecodeIntValue("pageIndex", data);
                                List<T> list = result.convert2BeanCollection(resultCollection, "domains");
                                // noValue is called for an empty page, yet the list is still
                                // applied below, so an empty first page clears the adapter.
                                if (list.size() == 0) {
                                    if (listener != null)
                                        listener.noValue();
                                }
                                // onSuccess is called only for page 1; appended pages report
                                // nothing to the listener.
                                if (requestPage == 1) {
                                    //刷新数据
                                    adapter.updateData(list);
                                    if (listener != null)
                                        listener.onSuccess(result);
                                } else {
                                    adapter.addItem(list);
                                }
                            }else {
                                if (listener != null)
                                    listener.onError(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError("信息加载失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError("信息加载失败");
                        }
                    }
                });


    }

    /**
     * True before any response, since pageCount is 0, or when the current page equals the count;
     * at page 2 of 3 it is false.
     */
    public boolean isLastPage() {
        return pageCount == 0 || currentPage == pageCount;
    }

    public interface PagingRequestListener {
        void noValue();

        void onSuccess(ResponseResult result);

        void onError(String errorMessage);
    }
}
