package com.evrovan.upd.x1.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表第0行是下拉头，所以条目下标为 position - 1
 */
class LocalItemClickListener implements AdapterView.OnItemClickListener {
    private final TrackLocalActivity activity;

    LocalItemClickListener(TrackLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - 1;
        if (activity.tracks != null && index >= 0 && index < activity.tracks.size()) {
            activity.openStory(index);
        }
    }
}
