package com.evrovan.upd.x1.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.activity.CommonDialogActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The story player (MusicService) and the morning-news player (SimpleMusicService). */
@RunWith(RobolectricTestRunner.class)
public class MusicServicesTest {
    private static final String URL = "http://127.0.0.1:1/fox.mp3";
    private Application app;

    @Before
    public void start() throws Exception {
        Family.startApp();
        app = RuntimeEnvironment.getApplication();
        // what the player finds at the address: 60 s of sound, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void storyPlayerPlaysTheChosenTrackAndTellsItsLength() {
        Intent intent = new Intent(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        MusicService.MusicBinder binder = (MusicService.MusicBinder) service.onBind(intent);
        List<Integer> durations = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                durations.add(i.getIntExtra(MusicService.ACTION_UPDATE_DURATION, -1));
            }
        }, new IntentFilter(MusicService.ACTION_UPDATE_DURATION));

        AlbumBean album = new AlbumBean();
        album.id = 5;
        TrackBean track = new TrackBean();
        track.id = 51;
        track.setPlay_url_64(URL);
        ArrayList<TrackBean> tracks = new ArrayList<>();
        tracks.add(track);
        binder.setPromptFlag(true); // the user agreed to play over mobile data
        binder.initData(tracks, album);
        binder.startPlay(0, 0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(DataSource.toDataSource(URL), shadowOf(player).getDataSource());
        assertTrue(binder.isPlaying());
        assertEquals(51, binder.getCurrentMusicId());
        assertTrue(durations.contains(60000));
    }

    @Test
    public void newsPlayerPausesAndAsksWhenWifiIsLost() {
        Intent intent = new Intent(app, SimpleMusicService.class);
        SimpleMusicService service = Robolectric.buildService(SimpleMusicService.class, intent).create().get();
        SimpleMusicService.MusicBinder binder = (SimpleMusicService.MusicBinder) service.onBind(intent);
        binder.setDataSource(URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder.isPlaying());

        // the phone leaves Wi-Fi for mobile data
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(binder.isPlaying());
        assertTrue(binder.isPaused());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(3, ask.getIntExtra("type", 0));
    }
}
