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
import com.evrovan.upd.x1.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evrovan.upd.x1.activity.TrackLocalActivityTest.album;
import static com.evrovan.upd.x1.activity.TrackLocalActivityTest.queue;

@RunWith(RobolectricTestRunner.class)
public class TrackLocalDeleteActivityTest {

    /** Batch delete: select all, delete, confirm: the stories leave the download list and the caller learns the whole album went. */
    @Test
    public void deletingEveryStoryOfTheAlbumRemovesThem() {
        Host.start();
        AlbumBean album = album(82);
        queue(album, 2);

        TrackLocalDeleteActivity activity = Robolectric.buildActivity(TrackLocalDeleteActivity.class,
                new Intent().putExtra("AlbumBean", album)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(activity.findViewById(R.id.all_select));
        Finger.tap(activity.findViewById(R.id.download_tv));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mbtnAgree));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("album", false));
        assertEquals(0, DownloadManager.getInstance().getDownLoadTracksByAlbum(album).size());
    }
}
