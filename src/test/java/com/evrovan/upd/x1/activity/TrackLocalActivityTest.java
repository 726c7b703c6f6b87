package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.controller.MusicPlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The downloaded stories of an album (queued as the batch download screen queues them). */
@RunWith(RobolectricTestRunner.class)
public class TrackLocalActivityTest {

    static AlbumBean album(long id) {
        AlbumBean album = new AlbumBean();
        album.id = id;
        album.title = "Album " + id;
        album.intro = "Songs";
        album.cover_url_small = album.cover_url_middle = album.cover_url_large = "http://127.0.0.1:9/c.jpg";
        return album;
    }

    static List<TrackBean> queue(AlbumBean album, int n) {
        List<TrackBean> tracks = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            TrackBean track = new TrackBean();
            track.id = album.id * 100 + i;
            track.albumId = album.id;
            track.title = "Song " + i;
            track.cover_url_small = track.cover_url_middle = track.cover_url_large = "http://127.0.0.1:9/c.jpg";
            track.play_url_32 = track.play_url_64 = track.src = "http://127.0.0.1:9/" + i + ".mp3";
            tracks.add(track);
        }
        MusicPlayerController.getInstance().addDownloadTasks(album, tracks);
        return tracks;
    }

    /** The album's downloaded stories are listed with their count; "batch delete" opens the delete screen for the album. */
    @Test
    public void listsTheDownloadedStoriesAndOpensBatchDelete() {
        Host.start();
        AlbumBean album = album(81);
        queue(album, 2);

        TrackLocalActivity activity = Robolectric.buildActivity(TrackLocalActivity.class,
                new Intent().putExtra("AlbumBean", album)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Album 81", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_total)).getText().toString().contains("2"));
        Finger.tap(activity.findViewById(R.id.tv_control));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackLocalDeleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(81, ((AlbumBean) next.getSerializableExtra("AlbumBean")).id);
    }
}
