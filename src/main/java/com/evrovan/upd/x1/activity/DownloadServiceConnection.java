package com.evrovan.upd.x1.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.upd.x1.music.MusicService;

class DownloadServiceConnection implements ServiceConnection {
    private final TrackDownloadActivity activity;

    DownloadServiceConnection(TrackDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.musicService = (MusicService.MusicBinder) service;
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
