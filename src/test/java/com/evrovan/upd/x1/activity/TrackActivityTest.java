package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

    /** The album screen shows the album's title and intro; "batch download" opens the download screen for the album. */
    @Test
    public void showsTheAlbumAndOpensBatchDownload() {
        Host.start();
        AlbumBean album = TrackLocalActivityTest.album(71);

        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class,
                new Intent().putExtra("AlbumBean", album)).setup().get();

        assertEquals("Album 71", ((TextView) activity.findViewById(R.id.tv_album_title)).getText().toString());
        assertEquals("Songs", ((TextView) activity.findViewById(R.id.tv_intro)).getText().toString());
        Finger.tap(activity.findViewById(R.id.tv_control));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(71, ((AlbumBean) next.getSerializableExtra("AlbumBean")).id);
    }
}
