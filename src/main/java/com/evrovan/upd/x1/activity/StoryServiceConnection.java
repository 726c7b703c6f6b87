package com.evrovan.upd.x1.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.upd.x1.music.MusicService;

/**
 * Hands StoryActivity the music service's binder once bound, and on to its download page, then
 * refreshes the player icons of the title bar.
 */
public class StoryServiceConnection implements ServiceConnection {
    private final StoryActivity activity;

    public StoryServiceConnection(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.musicPlayer = (MusicService.MusicBinder) service;
        if (activity.downloadFragment != null) {
            activity.downloadFragment.setMusicBinder(activity.musicPlayer);
        }
        activity.updateTitleRight();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.musicPlayer = null;
    }
}
