package com.evrovan.upd.x1.fragment.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryLocalAlbumFragmentTest {

    /** A downloaded album opens under its title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent music = new Intent(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class, music).create().get().onBind(music));
        Bundle args = new Bundle();
        com.evrovan.upd.x1.bean.AlbumBean album = new com.evrovan.upd.x1.bean.AlbumBean();
        album.id = 5;
        album.title = "Fables";
        args.putSerializable("AlbumBean", album);
        BasePageFragActivity activity = Host.openPage("storylocalalbum", args);
        assertEquals("Fables", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }
}
