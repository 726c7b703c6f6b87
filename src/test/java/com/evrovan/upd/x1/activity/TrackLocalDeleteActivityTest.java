package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.evrovan.upd.x1.activity.TrackLocalActivityTest.album;
import static com.evrovan.upd.x1.activity.TrackLocalActivityTest.queue;

@RunWith(RobolectricTestRunner.class)
public class TrackLocalDeleteActivityTest {

    /** Batch delete: select all, delete, confirm: the stories leave the download list and the caller learns the whole album went. */
    @Test
    public void deletingEveryStoryOfTheAlbumRemovesThem() {
        AlbumBean album = album(82);
        TrackLocalDeleteActivity activity = openWithTwoStories(album);
        Finger.tap(activity.findViewById(R.id.all_select));
        Finger.tap(activity.findViewById(R.id.download_tv));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mbtnAgree));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("album", false));
        assertEquals(0, DownloadManager.getInstance().getDownLoadTracksByAlbum(album).size());
    }

    /** 删除 (download_tv) can be read on the ground it draws, with no story ticked and with one ticked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteCanBeReadWithAndWithoutATickedStory() {
        TrackLocalDeleteActivity activity = openWithTwoStories(album(83));
        TextView delete = activity.findViewById(R.id.download_tv);
        double none = contrast(delete);
        Finger.tap(activity.findViewById(R.id.lv_track), "Song 1");
        double one = contrast(delete);
        assertTrue("none ticked " + none + ", one ticked " + one, none >= 3 && one >= 3);
    }

    /** The delete page of the album, two of whose stories were downloaded. */
    private static TrackLocalDeleteActivity openWithTwoStories(AlbumBean album) {
        Host.start();
        queue(album, 2);
        TrackLocalDeleteActivity activity = Robolectric.buildActivity(TrackLocalDeleteActivity.class,
                new Intent().putExtra("AlbumBean", album)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The contrast (WCAG) of the button's word with the ground drawn at its corner (in its padding). */
    private static double contrast(TextView button) {
        View screen = button.getRootView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        return ColorUtils.calculateContrast(button.getCurrentTextColor(), shot.getPixel(at[0] + 1, at[1] + 1));
    }
}
