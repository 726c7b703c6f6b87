package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.dataManager.HttpListener;

import java.util.List;

/**
 * Gives the albums that DailyStoryDataManager.requestStories returns (albums, carousel figures)
 * to StoryActivity's album pages.
 */
public class StoryDataCallback implements HttpListener {
    private final StoryActivity activity;

    public StoryDataCallback(StoryActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object... result) {
        List<AlbumBean> albums = (List<AlbumBean>) result[0];
        activity.allFragment.updateAlbums(albums);
        activity.exclusiveFragment.updateAlbums(albums);
    }

    @Override
    public void onFailure(Object... result) {
    }
}
