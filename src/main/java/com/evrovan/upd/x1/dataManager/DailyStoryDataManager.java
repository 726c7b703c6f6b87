package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;

/**
 * 故事首页的专辑和每日故事；请求由StoryHttpManager发出
 */
public class DailyStoryDataManager extends BaseHttpManager {

    /**
     * 成功时listener收到(专辑列表, 轮播图列表)
     */
    public static void requestStories(Context context, String tags, HttpListener listener) {
        StoryHttpManager.getMediaAlbums(context, tags, listener);
    }

    /**
     * 成功时listener收到(总数, 今日故事, 故事列表, true, 专辑列表)
     */
    public static void requestDailyStories(Context context, int page, int pageSize, HttpListener listener) {
        StoryHttpManager.getEverydayTracks(context, page, pageSize, StoryTabFragment.CLASSIC_STORY, listener);
    }

    /**
     * 每日故事开关(media/set.do)：open 1开 0关。只有code 200算成功，其余显示服务器消息并回调onFailure
     */
    public static void setStorySwitch(Context context, String userId, int type, int open, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userId);
        params.put("type", type + "");
        params.put("open", open + "");
        HttpPresenter.getInstance().mediaSet(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    listener.onSuccess();
                } else {
                    if (StringUtils.isNotBlank(data.getMessage())) {
                        ToastUtil.showShort(data.getMessage());
                    }
                    listener.onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                listener.onFailure(e);
            }
        });
    }
}
