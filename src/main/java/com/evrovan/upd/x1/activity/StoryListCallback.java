package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dataManager.HttpListener;

import java.util.List;

/**
 * A page of daily stories for EverydayStoryActivity: DailyStoryDataManager.requestDailyStories
 * answers (total, today's story, stories, has more, albums). Page 1 replaces the list, later pages
 * append to it.
 */
public class StoryListCallback implements HttpListener {
    private final EverydayStoryActivity activity;

    public StoryListCallback(EverydayStoryActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object... result) {
        if (result[1] != null) {
            activity.currentTrack = (TrackBean) result[1];
        }
        List<TrackBean> list = (List<TrackBean>) result[2];
        if (activity.page == 1) {
            activity.tracks.clear();
        }
        if (list != null) {
            activity.tracks.addAll(list);
        }
        if ((Boolean) result[3]) {
            activity.page++;
        }
        if (activity.loadMode == 1) {
            activity.listView.onRefreshComplete();
        } else {
            activity.listView.stopLoadMore();
            if (list == null || list.isEmpty() || !(Boolean) result[3]) {
                activity.listView.setPullLoadEnable(false);
            }
        }
        activity.updateTodayView();
    }

    @Override
    public void onFailure(Object... result) {
        if (activity.loadMode == 1) {
            activity.listView.onRefreshComplete();
        } else {
            activity.listView.stopLoadMore();
        }
    }
}
