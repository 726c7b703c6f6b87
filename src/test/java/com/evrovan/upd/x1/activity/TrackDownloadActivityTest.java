package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackDownloadActivityTest {

    /** Select all, then download: the tracks are queued, a toast says so and the screen closes. */
    @Test
    public void selectingAllAndDownloadingQueuesTheTracks() {
        Host.start();
        AlbumBean album = new AlbumBean();
        album.id = 7;
        album.title = "Bedtime";
        album.intro = "Songs";
        album.cover_url_small = album.cover_url_middle = album.cover_url_large = "http://127.0.0.1:9/c.jpg";
        ArrayList<TrackBean> tracks = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            TrackBean track = new TrackBean();
            track.id = i;
            track.albumId = 7;
            track.title = "Song " + i;
            track.cover_url_small = track.cover_url_middle = track.cover_url_large = "http://127.0.0.1:9/c.jpg";
            track.play_url_32 = track.play_url_64 = track.src = "http://127.0.0.1:9/" + i + ".mp3";
            tracks.add(track);
        }
        Intent intent = new Intent().putExtra("AlbumBean", album).putExtra("track", tracks).putExtra("total", 2);
        TrackDownloadActivity activity = Robolectric.buildActivity(TrackDownloadActivity.class, intent).setup().get();

        Finger.tap(activity.findViewById(R.id.all_select));
        Finger.tap(activity.findViewById(R.id.download_tv));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.toast_downtask_add), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
