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
}
