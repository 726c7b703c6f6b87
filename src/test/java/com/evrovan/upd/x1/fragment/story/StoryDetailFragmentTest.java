package com.evrovan.upd.x1.fragment.story;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailFragmentTest {

    /** The player page of an album opens under the chosen track's title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        com.evrovan.upd.x1.bean.AlbumBean album = new com.evrovan.upd.x1.bean.AlbumBean();
        album.id = 5;
        album.title = "Fables";
        args.putSerializable("AlbumBean", album);
        com.evrovan.upd.x1.bean.TrackBean track = new com.evrovan.upd.x1.bean.TrackBean();
        track.title = "Fox";
        track.setPlay_url_64("http://127.0.0.1/fox.mp3");
        java.util.ArrayList<com.evrovan.upd.x1.bean.TrackBean> tracks = new java.util.ArrayList<>();
        tracks.add(track);
        args.putSerializable("TrackList", tracks);
        BasePageFragActivity activity = Host.openPage("storydetail", args);
        assertEquals("Fox", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }
}
