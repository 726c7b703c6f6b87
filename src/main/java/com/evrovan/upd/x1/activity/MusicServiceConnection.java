package com.evrovan.upd.x1.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.upd.x1.music.MusicService;

/**
 * Hands EverydayStoryActivity the music service's binder once bound and refreshes its play state.
 */
public class MusicServiceConnection implements ServiceConnection {
    private final EverydayStoryActivity activity;

    public MusicServiceConnection(EverydayStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.musicBinder = (MusicService.MusicBinder) service;
        if (activity.currentTrack != null) {
            activity.updatePlayButton();
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.musicBinder = null;
    }
}
