/*
 * Fetches news data. Tab config and the ad list are requested with empty parameter maps. Article
 * lists and article content are requested with fixed query parameters built from the arguments,
 * the app package, network type, IP address and version code. Each call goes through the
 * HttpPresenter singleton with an anonymous SubscriberListener whose onNext hands the parsed bean
 * to the caller. Tab and ad fetches report failure from onError; list and content fetches report
 * it from onApiException with a code and a message. Opening pushed content also logs a click
 * through NewsTracLog. The nested HttpListener is reused by the friend and wifi managers for
 * callbacks that carry a Throwable.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsConfigBean;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.AppInfoUtils;

import java.util.HashMap;

public class TimoNewsHttpManager extends BaseHttpManager {

    private static final String TAG = TimoNewsHttpManager.class.getSimpleName();

    /**
     * This takes the package-level HttpListener, not the nested one below, which is why the name
     * is fully qualified. The listener is called without a null check, so callers must pass one.
     */
    public static void getTabsInfo(final com.evrovan.upd.x1.dataManager.HttpListener iHttpListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpPresenter.getInstance().newsConfig(params, new SubscriberListener<NewsConfigBean>() {
            @Override
            public void onNext(final NewsConfigBean httpData) {
                super.onNext(httpData);
                iHttpListener.onSuccess(httpData);
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                iHttpListener.onFailure();
            }
        });
    }

    /**
     * Same flow as getTabsInfo, but for the ad list and its bean.
     */
    public static void getAdsInfo(final com.evrovan.upd.x1.dataManager.HttpListener iHttpListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpPresenter.getInstance().newsAdlist(params, new SubscriberListener<NewsAdlistBean>() {
            @Override
            public void onNext(final NewsAdlistBean httpData) {
                super.onNext(httpData);
                iHttpListener.onSuccess(httpData);
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                iHttpListener.onFailure();
            }
        });
    }

    public static void getNewsList(final boolean isLoadMore, final boolean isDown, final
    String label, final String time_stamp, final String h, final EasyHttpListener<NewsListDataBean>
            iHttpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "8001");
        // Both the label 视频 and VIDEO are sent as 大图视频, and any other label is sent unchanged. A
        // null label throws here, before any request is made.
        params.put("b", label.equals("视频") || label.equals("VIDEO") ? "大图视频" : label);
        params.put("cmd", "getnewslist");
        params.put("count", "20");
        // isDown chooses the paging direction: true sends mode=down and false sends mode=up.
        if (isDown) {
            params.put("mode", "down");
        } else {
            params.put("mode", "up");
        }
        // The version code is appended to an empty string because this map only accepts String
        // values.
        params.put("v", Utils.getVersionCode() + "");
        params.put("simplejson", "1");
        params.put("tangmao", "1");
        params.put("pkg", AppInfoUtils.getAppPackageName());
        params.put("nt", NetUtils.getAPNTypeStr());
        // The ip key is sent only when an address is available. When the lookup returns null, the
        // key is simply absent.
        if (NetUtils.getIpAddress() != null) {
            params.put("ip", NetUtils.getIpAddress());
        }
        params.put("sys", "android");
        params.put("imei", time_stamp);
        params.put("h", h);

        HttpPresenter.getInstance().newsList(params, new SubscriberListener<NewsListDataBean>() {
            @Override
            public void onNext(final NewsListDataBean httpData) {
                super.onNext(httpData);
                if (iHttpListener != null) {
                    iHttpListener.onSuccess(httpData);
                }
            }

            // Only API exceptions report failure here, passing the exception code and the
            // getMessage text. getNewsContent uses getMsg instead.
            @Override
            public void onApiException(final ApiException e) {
                super.onApiException(e);
                if (iHttpListener != null) {
                    iHttpListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    public static void getNewsContent(final String label, final String url, final String
            timestamp, final String topic, final String h, final String docId, final boolean isPush,
            final EasyHttpListener<NewsContentDataBean> iHttpListener) {
        // The raw HashMap accepts the version code exactly as returned, while getNewsList converts
        // it to a string first.
        HashMap params = new HashMap<>();
        params.put("appid", "8001");
        params.put("cmd", "getcontent");
        params.put("from", "default");
        params.put("imei", timestamp);
        params.put("pkg", AppInfoUtils.getAppPackageName());
        params.put("nt", NetUtils.getAPNTypeStr());
        params.put("simplejson", "1");
        params.put("tangmao", "1");
        if (NetUtils.getIpAddress() != null) {
            params.put("ip", NetUtils.getIpAddress());
        }
        params.put("h", h);
        params.put("docid", docId);
        params.put("sys", "android");
        params.put("label", label);
        // topic is optional and left out when null. docid, label and url are put even when null.
        if (topic != null) {
            params.put("topic", topic);
        }
        params.put("url", url);
        params.put("v", Utils.getVersionCode());
        // The complete parameter map is logged at error level before the request is sent.
        LogUtil.e("getNewsContent", "getNewsContent[]----params=====" + params.toString());

        HttpPresenter.getInstance().newsGetcontent(params, new SubscriberListener<NewsContentDataBean>() {
            @Override
            public void onNext(final NewsContentDataBean httpData) {
                super.onNext(httpData);
                // onSuccess is called before any tracking and without a null check, so a listener
                // is required and receives the bean even when it is null.
                iHttpListener.onSuccess(httpData);

                // Tracking needs at least one url_info entry, and only the first entry's title and
                // source id are logged.
                if (httpData != null && httpData.getUrl_info() != null && httpData.getUrl_info()
                        .size()
                        > 0) {
                    NewsContentDataBean.NewsContentInfo newsContentInfo = httpData.getUrl_info().get(0);

                    //push新闻进入新闻文章详情，打点
                    if (isPush) {
                        // The shared NewsTracLog instance gets tabName "push" before clickItem
                        // runs, so the click is recorded against that tab.
                        NewsTracLog.getInstance().tabName = "push";
                        NewsTracLog.getInstance().clickItem(newsContentInfo.getTitle(),
                                URLs.TIMO_NEWS_CONTENT,
                                httpData.getDoc_id(), newsContentInfo.getSourceid() + "", null);
                    }
                }
            }

            @Override
            public void onApiException(final ApiException e) {
                super.onApiException(e);
                if (iHttpListener != null) {
                    iHttpListener.onFailure(e.getCode(), e.getMsg());
                }
            }
        });
    }

    /**
     * A callback whose failure method carries the Throwable and a message. It is used by
     * getTimoPrivacy and by the wifi info calls.
     */
    public interface HttpListener<T> {
        public void onSuccess(T httpData);

        public void onFailure(Throwable e, String errorMsg);
    }

}
