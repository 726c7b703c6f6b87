package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AlbumBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import com.evrovan.upd.x1.host.Finger;

/** The album grids of the story home (all albums, and the Teemo corner filtered by its tag). */
@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

    private static AlbumBean album(long id, String... tags) {
        AlbumBean album = new AlbumBean();
        album.id = id;
        album.title = "Album " + id;
        album.tags = tags;
        return album;
    }

    private static FragmentActivity show(int type) throws Exception {
        Family.startApp();
        ArrayList<AlbumBean> albums = new ArrayList<>();
        albums.add(album(1));
        albums.add(album(2, "糖猫专区"));
        Bundle args = new Bundle();
        args.putInt("Type", type);
        args.putSerializable("AlbumList", albums);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StoryFragment.newInstance(args)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlbumBean opened(FragmentActivity activity) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyPageManager.storyalbum.name(), page.getStringExtra("BUNDLE_KEY_NAME"));
        return (AlbumBean) page.getBundleExtra("BUNDLE_KEY_ARGS").getSerializable("AlbumBean");
    }

    @Test
    public void allAlbumsOpenTheTappedAlbum() throws Exception {
        FragmentActivity activity = show(257);
        GridView grid = activity.findViewById(R.id.gv_story);
        Finger.tapItem(grid, 1);
        assertEquals(2, opened(activity).id);
    }

    @Test
    public void teemoCornerKeepsOnlyTaggedAlbums() throws Exception {
        FragmentActivity activity = show(258);
        GridView grid = activity.findViewById(R.id.gv_story);
        // the first cell after the header row
        Finger.tapItem(grid, grid.getNumColumns());
        assertEquals(2, opened(activity).id);
    }
}
