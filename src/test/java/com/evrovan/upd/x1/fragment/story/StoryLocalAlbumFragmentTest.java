package com.evrovan.upd.x1.fragment.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.TrackLocalDeleteActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.controller.MusicPlayerController;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoryLocalAlbumFragmentTest {

    /** A downloaded album opens under its title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        com.evrovan.upd.x1.bean.AlbumBean album = new com.evrovan.upd.x1.bean.AlbumBean();
        album.id = 5;
        album.title = "Fables";
        args.putSerializable("AlbumBean", album);
        BasePageFragActivity activity = Host.openPage("storylocalalbum", args);
        assertEquals("Fables", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }

    /** 批量删除 shows on a downloaded album and opens the delete page of that album. */
    @Test
    public void batchDeleteOpensTheDeletePage() throws Exception {
        Family.startApp();
        BasePageFragActivity activity = openAlbumWithOneStory(91);
        Finger.tap(activity.findViewById(R.id.tv_control));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackLocalDeleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(91, ((AlbumBean) next.getSerializableExtra("AlbumBean")).id);
    }

    /** At rest the album's list starts with its story: the pull header's 下拉刷新 is not on the screen. */
    @Test
    public void theListShowsNoPullHeaderAtRest() throws Exception {
        Family.startApp();
        BasePageFragActivity activity = openAlbumWithOneStory(92);
        Finger.tap(activity.findViewById(R.id.lv_track), "Song 1");
        assertFalse(Finger.showing(activity.findViewById(R.id.lv_track), "下拉刷新").getGlobalVisibleRect(new Rect()));
    }

    private static BasePageFragActivity openAlbumWithOneStory(long id) {
        AlbumBean album = new AlbumBean();
        album.id = id;
        album.title = "Album " + id;
        album.intro = "Songs";
        album.cover_url_small = album.cover_url_middle = album.cover_url_large = "http://127.0.0.1:9/c.jpg";
        TrackBean track = new TrackBean();
        track.id = id * 100 + 1;
        track.albumId = id;
        track.title = "Song 1";
        track.cover_url_small = track.cover_url_middle = track.cover_url_large = "http://127.0.0.1:9/c.jpg";
        track.play_url_32 = track.play_url_64 = track.src = "http://127.0.0.1:9/1.mp3";
        MusicPlayerController.getInstance().addDownloadTasks(album, Collections.singletonList(track));
        Bundle args = new Bundle();
        args.putSerializable("AlbumBean", album);
        return Host.openPage("storylocalalbum", args);
    }
}
