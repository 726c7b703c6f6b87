/*
 * Loads sound clips into an Android SoundPool under caller-chosen indexes and plays them on the
 * music stream. The constructor runs initSounds, which creates the pool and the map and records
 * the music volume once. loadSfx must have stored an index before play can use it.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySoundPool {
    private SoundPool soundPool;
    private HashMap< Integer, Integer > soundPoolMap;
    private Context context;
    int streamVolume;
    public PlaySoundPool(Context context) {
        this.context = context;
        initSounds();
    }
    public void initSounds() {
        // 初始化声音池，最多允许100个声音同时播放
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap< Integer, Integer >();
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    public void loadSfx(String path, int index) {
        soundPoolMap.put(index, soundPool.load(path, index));
    }
    public void play(int ind, int loop) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Scales the recorded volume by the stream maximum, e.g. 7 on a stream whose maximum is 15
        // plays at 7/15 ≈ 0.47 on both channels.
        float volume = streamVolume / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(soundPoolMap.get(ind), volume, volume, 1, loop, 1F);
    }
}
