package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsTabContentFragmentTest {

    /** Shown to the user, a channel page starts loading its news: spinner up, list hidden until they come. */
    @Test
    public void loadsWhenShown() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsTabContentFragment page = NewsTabContentFragment.newInstance("hot", new ArrayList<>());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
    }
}
