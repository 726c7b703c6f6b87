package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.adapter.DownloadTrackAdapter;

class DownloadItemListener implements DownloadTrackAdapter.DownloadTrackAdapterListener {
    private final TrackDownloadActivity activity;

    DownloadItemListener(TrackDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged() {
        activity.updateSelectionState();
    }
}
