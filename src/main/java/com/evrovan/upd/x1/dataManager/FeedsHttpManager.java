/*
 * Wraps the timeline (feed) endpoints as static helpers: loading a page of feeds, loading one
 * feed, posting, deleting, commenting, deleting a comment, liking, reporting and editing the
 * banner image. Each method fills a HashMap of string parameters, always including the login
 * token. It passes the map to the HttpPresenter singleton and forwards the SubscriberListener
 * callbacks to the caller's listener. Every write request also carries the app version code and
 * the current time in milliseconds as stamp. Image data is flattened into JSON strings whose size
 * keys come from iconSize, and list responses are filtered, and optionally cached through
 * TimeLineDataManager, before the listener sees them.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.bean.CommentListBean;
import com.evrovan.upd.x1.bean.FeedAddResultBean;
import com.evrovan.upd.x1.bean.FeedListBean;
import com.evrovan.upd.x1.bean.TimelineLikeBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间轴相关操作
 */

public class FeedsHttpManager extends BaseHttpManager {
    /**
     * Keys for the four image sizes, read by index: 0 tiny, 1 small, 2 large, 3 original.
     * postTimeLineNew and editBanner both pair each index with the matching photos field, so
     * reordering this array would mislabel the sizes sent to the server.
     */
    private static String[] iconSize = {"tiny", "small", "large", "original"};

    /**
     * 获取时光轴数据
     * direction: 方向，为1时保存到本地
     * time: 基准时间戳
     * type: 查看类型
     */
    public static void getTimeLineData(final Context context, long time, final int direction, int type, final HttpListener listener) {
        // Taken once so that the same instance supplies the token here and receives the photo
        // count in the callback.
        final LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> options = new HashMap<>();
        options.put("direction", direction + "");
        options.put("time", time + "");
        options.put("token", localVariable.getToken());
        options.put("type", type + "");
        // Only onNext is overridden, so a failed request never reaches the listener. Bad feed data
        // is reported through onFailure.
        HttpPresenter.getInstance().getFeedList(options, new SubscriberListener<FeedListBean>() {
            @Override
            public void onNext(FeedListBean data) {
                // A null response makes data.feeds throw, which lands in the catch below and is
                // reported through onFailure.
                super.onNext(data);
                try {
                    List<FeedItemBean> feeds = data.feeds;
                    // The anonymous TypeToken subclass keeps the generic element type
                    // List<FeedItemBean.Imgs> at runtime; passing List.class alone would make Gson
                    // build maps instead of Imgs objects.
                    Type bannerListType = new TypeToken<List<FeedItemBean.Imgs>>() {
                    }.getType();
                    // Gson returns null for a null banner value, which later selects the
                    // one-argument onSuccess and skips saving banners.
                    List<FeedItemBean.Imgs> banners = gson.fromJson(data.banner, bannerListType);
                    // Stored before any feed processing, so the photo count updates even when the
                    // feed list is empty or null.
                    localVariable.setUploadPhotos(data.photo_count);
                    //试图层处理为图文组合
                    if (feeds != null && feeds.size() > 0) {
                        // Every item gets setPicList first, including those removed by the type
                        // filter below.
                        for (int i = 0; i < feeds.size(); i++) {
                            feeds.get(i).setPicList();
                        }
                        //只取三种对应数据
                        for (Iterator<FeedItemBean> iterator = feeds.iterator(); iterator.hasNext(); ) {
                            FeedItemBean feed = iterator.next();
                            if (!(feed.feed_type == 1
                                    || feed.feed_type == 2
                                    || feed.feed_type == 3)) {
                                iterator.remove();
                            }
                        }
                    }
                    //增量添加朋友圈item的时候，保存到本地
                    if (direction == 1) {
                        // The cache receives the already filtered list, or null when the response
                        // carried no feeds.
                        TimeLineDataManager.saveTimeLineData(context, feeds);
                        if (banners != null) {
                            // When the response has no banners, this call does not write the
                            // banner cache.
                            TimeLineDataManager.saveBannerData(context, banners);
                        }
                    }
                    // This runs inside the try, so any exception above, including a malformed
                    // banner string, skips onSuccess and goes to onFailure instead.
                    if (listener != null) {
                        // Listeners therefore see two shapes: feeds plus banners, or feeds alone
                        // when the banner value was null.
                        if (banners != null) {
                            listener.onSuccess(feeds, banners);
                        } else {
                            listener.onSuccess(feeds);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 发表时间轴
     * <p>
     * desc: 内容描述
     * feed_type：类型
     * token:
     * type: 内容类型
     * content: json数组
     * app_version
     * stamp
     *
     * @param bean 要发表的数据
     */
    public static void postTimeLineNew(FeedItemBean bean, final HttpListener listener) {
        // Sends a new feed; desc, feed_type and type are copied as strings, and the bean's image
        // list becomes the content parameter built below.
        HashMap<String, String> options = new HashMap<>();
        options.put("desc", bean.getDesc());
        options.put("feed_type", bean.getFeed_type() + "");
        options.put("token", lv.getToken());
        options.put("type", bean.getType() + "");
        // The version code and millisecond stamp are added to every write request in this class;
        // each image item also keeps its own stamp inside content.
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        //组装content的json字符串
        JSONArray content = new JSONArray();
        if (bean.getImgList() != null && bean.getImgList().size() > 0) {
            for (int i = 0; i < bean.getImgList().size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    // org.json drops a key when its value is null, so a null video_url is left out
                    // rather than sent as null.
                    json.put("video_url", bean.getImgList().get(i).video_url);
                    json.put("length", bean.getImgList().get(i).video_length);
                    JSONObject jsonPho = new JSONObject();
                    // Size names come from iconSize, so the four photo URLs use the same keys as
                    // in editBanner.
                    jsonPho.put(iconSize[0], bean.getImgList().get(i).photos.tiny);
                    jsonPho.put(iconSize[1], bean.getImgList().get(i).photos.small);
                    jsonPho.put(iconSize[2], bean.getImgList().get(i).photos.large);
                    jsonPho.put(iconSize[3], bean.getImgList().get(i).photos.original);
                    json.put("photos", jsonPho);
                    json.put("width", bean.getImgList().get(i).width);
                    json.put("height", bean.getImgList().get(i).height);
                    json.put("stamp", bean.getImgList().get(i).stamp);
                    // Each image always gets a tags array, empty when it has no tags, so the
                    // server sees the same shape for every item.
                    JSONArray jsonTag = new JSONArray();
                    if (bean.getImgList().get(i).tags != null && bean.getImgList().get(i).tags.size() > 0) {
                        for (int j = 0; j < bean.getImgList().get(i).tags.size(); j++) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", bean.getImgList().get(i).tags.get(j).type);
                                jsonObject.put("content", bean.getImgList().get(i).tags.get(j).content);
                                jsonObject.put("x", bean.getImgList().get(i).tags.get(j).x);
                                jsonObject.put("y", bean.getImgList().get(i).tags.get(j).y);
                                jsonObject.put("direction", bean.getImgList().get(i).tags.get(j).direction);
                                jsonObject.put("info", bean.getImgList().get(i).tags.get(j).info);
                                // Writing at index j fills the array in order, the same as
                                // appending; a two-tag image yields [{tag0}, {tag1}].
                                jsonTag.put(j, jsonObject);
                            } catch (JSONException e) {
                                // A JSONException, for example from a NaN or infinite number, is
                                // rethrown unchecked on the caller's thread, so no request is
                                // sent.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                    json.put("tags", jsonTag);
                    content.put(i, json);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Example: two images, the first with one tag, give [{...,"tags":[{...}]},{...,"tags":[]}]
        // as a single string parameter.
        options.put("content", content.toString());
        HttpPresenter.getInstance().postTimeline(options, new SubscriberListener<FeedAddResultBean>() {
            @Override
            public void onNext(FeedAddResultBean data) {
                super.onNext(data);
                if (listener != null) {
                    // The listener receives the FeedAddResultBean as parsed by HttpPresenter, with
                    // no further processing.
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Loads one feed by feed and user id and reports through HttpListeners, whose error callback
     * takes a message string instead of a Throwable.
     */
    public static void getTimeLineItem(long feedId, long userId, final HttpListeners listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("feed_id", feedId + "");
        options.put("user_id", userId + "");
        options.put("token", lv.getToken());
        HttpPresenter.getInstance().getFeedItem(options, new SubscriberListener<FeedItemBean>() {
            @Override
            public void onNext(FeedItemBean data) {
                super.onNext(data);
                // Applies the same image preparation as the list path before the listener sees the
                // item.
                data.setPicList();
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // Only API errors with a non-blank message reach the listener; blank messages, and
                // any failure routed to onError (not overridden here), produce no callback.
                if (StringUtils.isNotBlank(e.getMsg())) {
                    if (listener != null) {
                        listener.onError(e.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 删除时间轴item
     */
    public static void delTimeLineItem(long feedId, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("feed_id", feedId + "");
        options.put("token", lv.getToken());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().deleteFeedItem(options, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    // Unlike the other write helpers, this failure callback takes no argument, so
                    // the cause is not passed on.
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 回复feed
     * feed_id:
     * comment
     * publisher:
     * token
     * reply_to: 小于0时传空
     */
    public static void replyFeedItem(long feedId, long publisherId, final long replyTo, String comment, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("comment", comment);
        options.put("publisher", publisherId + "");
        options.put("feed_id", feedId + "");
        // A negative replyTo such as -1 is sent as an empty string; 0 or above is sent as its
        // decimal value, so 42 becomes "42".
        if (replyTo < 0) {
            options.put("reply_to", "");
        } else {
            options.put("reply_to", replyTo + "");
        }
        options.put("token", lv.getToken());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        // The CommentListBean response is passed through unchanged.
        HttpPresenter.getInstance().commentReply(options, new SubscriberListener<CommentListBean>() {
            @Override
            public void onNext(CommentListBean data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 删除评论
     */
    public static void delFeedComment(long feedId, long commentId, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("comment_id", commentId + "");
        options.put("feed_id", feedId + "");
        options.put("token", lv.getToken());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().deleteComment(options, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 点赞feed
     * feed_id:
     * publisher:
     * token:
     */
    public static void likeFeeds(long feedId, long publisherId, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("feed_id", feedId + "");
        options.put("publisher", publisherId + "");
        options.put("token", lv.getToken());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().socialLike(options, new SubscriberListener<HttpData<TimelineLikeBean>>() {
            @Override
            public void onNext(HttpData<TimelineLikeBean> data) {
                super.onNext(data);
                if (listener != null) {
                    // The HttpData wrapper is unwrapped here, so the listener gets the
                    // TimelineLikeBean itself; the delete and report helpers pass the raw HttpData
                    // instead.
                    listener.onSuccess(data.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 举报feed
     * type:
     * id:
     * token:
     */
    public static void reportFeed(long id, String type, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("id", id + "");
        // The report type string is sent exactly as given.
        options.put("type", type);
        options.put("token", lv.getToken());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().reportFeed(options, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 修改图卷
     * token:
     * family_id:
     * img:
     */
    public static void editBanner(String familyId, FeedItemBean.Imgs imgs, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("family_id", familyId);
        options.put("token", lv.getToken());
        // The banner is sent as a one-element array holding only photos, width and height; unlike
        // post content it has no video, stamp or tags fields.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put(iconSize[0], imgs.photos.tiny);
            json.put(iconSize[1], imgs.photos.small);
            json.put(iconSize[2], imgs.photos.large);
            json.put(iconSize[3], imgs.photos.original);
            jsonObject.put("photos", json);
            jsonObject.put("width", imgs.width);
            jsonObject.put("height", imgs.height);
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            // Rethrown unchecked on the caller's thread before any request is made.
            throw new RuntimeException(e);
        }
        options.put("img", jsonArray.toString());
        options.put("app_version", "" + Utils.getVersionCode());
        options.put("stamp", String.valueOf(System.currentTimeMillis()));
        HttpPresenter.getInstance().editBanner(options, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
