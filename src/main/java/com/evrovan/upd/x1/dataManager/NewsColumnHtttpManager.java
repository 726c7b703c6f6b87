/*
 * Fetches news column (album) lists and the items of one column from the server through
 * HttpPresenter, and sends a subscription change for a column. Each fetch serializes part of the
 * reply to JSON, caches that string in the LocalVariable singleton, and parses the same string
 * back into beans before handing the list to the HttpListener. The list a caller receives
 * therefore always matches what was just written to the cache. Network errors reach the listener
 * as onFailure. API exceptions in the two fetches only show a toast.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.bean.NewsCloumnListBean;
import com.evrovan.upd.x1.bean.NewsColumnBean;
import com.evrovan.upd.x1.bean.NewsColumnItemBean;
import com.evrovan.upd.x1.bean.StoryNewsListBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class NewsColumnHtttpManager extends BaseHttpManager {



    /**
     * The token is read from LocalVariable when the request is built, so it must already be
     * stored. On a reply, only the albums field is cached, keyed by user_id. The context parameter
     * is not used here.
     */
    public static void getNewsColumnList(final Context context, final String user_id, final HttpListener listener) {
        final LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", localVariable.getToken());
        HttpPresenter.getInstance().newsColumn(params, new SubscriberListener<NewsCloumnListBean>() {
            @Override
            public void onNext(NewsCloumnListBean respone) {
                super.onNext(respone);
                // Parsing the freshly serialized string, rather than using respone.albums
                // directly, makes the delivered list go through the same parsing that later cache
                // reads will use.
                String respStr = JsonUtils.toJson(respone.albums);
                localVariable.cacheNewsColumnsList(user_id, respStr);
                List<NewsColumnBean> list = localVariable.parseColumnsList(respStr);
                if (listener != null) {
                    listener.onSuccess(list);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException apiException) {
                super.onApiException(apiException);
                // The listener is not called on an API exception, so a caller waiting for
                // onSuccess or onFailure gets neither in this case.
                ToastUtil.showShort(apiException.getMsg());
            }
        });
    }

    /**
     * 获取故事专辑详情
     *
     * @param cat_id   专辑编号
     * @param page     当前页
     * @param per_page 获取多少条
     */
    public static void getColumnsItemList(Context context, final long cat_id, int page, int per_page, final HttpListener listener) {
        // page and per_page are sent as decimal strings. For example, cat_id 12, page 2, per_page
        // 20 gives "12", "2" and "20". No token is added to this request.
        HashMap<String, String> params = new HashMap<>();
        final LocalVariable localVariable = LocalVariable.getInstance();
        params.put("cat_id", cat_id + "");
        params.put("page", page + "");
        params.put("per_page", per_page + "");
        HttpPresenter.getInstance().storyNewsList(params, new SubscriberListener<StoryNewsListBean>() {
            @Override
            public void onNext(StoryNewsListBean listBean) {
                super.onNext(listBean);
                // The total count is cached on its own, keyed by cat_id, before the tracks list.
                // This keeps it available even though the cached item list holds only the current
                // page's tracks.
                localVariable.cacheNewColomnItemTotalCount(cat_id, listBean.total);
                String respData = JsonUtils.toJson(listBean.tracks);
                localVariable.cacheNewColumnItemList(cat_id, respData);
                List<NewsColumnItemBean> list = localVariable.parseNewCoumnItemList(respData);
                if (listener != null) {
                    listener.onSuccess(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException apiException) {
                super.onApiException(apiException);
                ToastUtil.showShort(apiException.getMsg());
            }
        });
    }

    /**
     * cat_id is sent under the "type" key and the type argument under "state". A reply counts as
     * success only when its code is 200.
     */
    public static void subscribeColumn(String user_id, long cat_id, int type, final HttpListener listener) {
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", localVariable.getToken());
        params.put("user_id", user_id);
        params.put("type", cat_id + "");
        params.put("state", type + "");
        HttpPresenter.getInstance().setScheduleTask(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // Only code 200 counts as success. A non-200 reply toasts its message, if it has
                // one, and notifies the listener.
                if (httpData.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    // On a non-200 reply, a blank message skips the toast, but onFailure is still
                    // called.
                    if (StringUtils.isNotBlank(httpData.getMessage())) {
                        ToastUtil.showShort(httpData.getMessage());
                    }
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }
}
