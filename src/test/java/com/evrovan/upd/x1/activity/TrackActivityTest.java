package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The album screen shows the album's title and intro; once its stories arrive (batch download is shown only
     * for an album with stories), "batch download" opens the download screen for the album. */
    @Test
    public void showsTheAlbumAndOpensBatchDownload() throws Exception {
        Host.answer(data.getRoot(), "story2/album_track.do", ("{\"code\":200,\"data\":{\"total\":1,\"cursor\":0,\"album\":{\"id\":71},"
                + "\"tracks\":[{\"id\":7101,\"title\":\"Song 1\"}]}}"));
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            AlbumBean album = TrackLocalActivityTest.album(71);

            TrackActivity activity = Robolectric.buildActivity(TrackActivity.class,
                    new Intent().putExtra("AlbumBean", album)).setup().get();

            assertEquals("Album 71", ((TextView) activity.findViewById(R.id.tv_album_title)).getText().toString());
            assertEquals("Songs", ((TextView) activity.findViewById(R.id.tv_intro)).getText().toString());
            Host.sent(data.getRoot(), "/story2/album_track.do");
            View control = activity.findViewById(R.id.tv_control);
            for (int i = 0; i < 50 && control.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Finger.tap(control);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TrackDownloadActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(71, ((AlbumBean) next.getSerializableExtra("AlbumBean")).id);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
