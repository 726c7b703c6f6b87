package com.evrovan.upd.x1.activity.chat;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    /** Opened from a push, back goes to the home screen's timo tab. */
    @Test
    public void backFromAPushOpensHome() {
        Host.start();
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class,
                new Intent().putExtra("PUSH", true)).setup().get();
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("timo", next.getStringExtra("TabType"));
        assertTrue(activity.isFinishing());
    }
}
