package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.fragment.story.StoryTabFragment;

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
}
