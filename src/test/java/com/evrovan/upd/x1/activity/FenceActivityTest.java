package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.FenceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FenceActivityTest {

    /** With no fence stored yet, home comes first; tapping it opens the fence editor for home. */
    @Test
    public void tappingTheHomeRowOpensTheEditorForHome() {
        Host.start();
        FenceActivity activity = Robolectric.buildActivity(FenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        Finger.tap(list.getChildAt(0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFenceActivity.class.getName(), next.getComponent().getClassName());
        FenceBean bean = next.getParcelableExtra("FenceBean");
        assertEquals(activity.getString(R.string.tv_fence_home), bean.getName());
        assertEquals(activity.getString(R.string.tv_add_edit_place), next.getStringExtra("title"));
    }
}
