package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A forced log-out (402) the app stored is shown in its dialog when the screen comes up. */
    @Test
    public void storedForcedLogoutShowsTheDialog() {
        Context app = Host.start();
        app.getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE).edit()
                .putInt("forcelogoutnum", 402).putString("forcelogoutmsg", "signed in elsewhere").commit();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("signed in elsewhere", next.getStringExtra("msg"));
        assertTrue(next.getBooleanExtra("forcelogout", false));
    }
}
