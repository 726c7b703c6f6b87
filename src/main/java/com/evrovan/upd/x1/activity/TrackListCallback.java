package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.dataManager.HttpListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑故事分页结果：onSuccess(total, next_cursor, tracks, ...)，追加到列表后刷新页面
 */
class TrackListCallback implements HttpListener {
    private TrackActivity trackActivity;
    private TrackDownloadActivity downloadActivity;

    TrackListCallback(TrackActivity activity) {
        trackActivity = activity;
    }

    TrackListCallback(TrackDownloadActivity activity) {
        downloadActivity = activity;
    }

    @Override
    public void onSuccess(Object... result) {
        int total = (Integer) result[0];
        long cursor = (Long) result[1];
        List<TrackBean> tracks = (List<TrackBean>) result[2];
        if (trackActivity != null) {
            trackActivity.totalCount = total;
            trackActivity.cursor = cursor;
            if (trackActivity.trackList == null) {
                trackActivity.trackList = new ArrayList<TrackBean>();
            }
            if (tracks != null) {
                trackActivity.trackList.addAll(tracks);
            }
            trackActivity.refreshTrackList();
        } else if (downloadActivity != null) {
            downloadActivity.total = total;
            downloadActivity.cursor = cursor;
            if (downloadActivity.tracks == null) {
                downloadActivity.tracks = new ArrayList<TrackBean>();
            }
            if (tracks != null) {
                downloadActivity.tracks.addAll(tracks);
            }
            downloadActivity.refreshAdapter();
        }
    }

    @Override
    public void onFailure(Object... result) {
    }
}
