package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.adapter.LocalTrackAdapter;

class LocalItemListener implements LocalTrackAdapter.LocalTrackAdapterListener {
    private final TrackLocalActivity activity;

    LocalItemListener(TrackLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemPlay(int position) {
        activity.openStory(position);
    }
}
