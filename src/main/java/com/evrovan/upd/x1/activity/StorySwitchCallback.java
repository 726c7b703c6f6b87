package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * Answer of DailyStoryDataManager.setStorySwitch for StorySetActivity: on success the screen takes
 * the requested state and shows the matching switch image; on failure it keeps the old one.
 */
public class StorySwitchCallback implements HttpListener {
    private final StorySetActivity activity;
    private final int open;

    public StorySwitchCallback(StorySetActivity activity, int open) {
        this.activity = activity;
        this.open = open;
    }

    @Override
    public void onSuccess(Object... result) {
        activity.openState = open;
        activity.switchView.setImageResource(open == 1 ? R.drawable.on : R.drawable.off);
    }

    @Override
    public void onFailure(Object... result) {
    }
}
