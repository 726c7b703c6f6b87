package com.evrovan.upd.x1.fragment.timo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Kotlin watch home page: it connects to the app's music service as it is created. */
@RunWith(RobolectricTestRunner.class)
public class TimoFragmentKtTest {

    @Test
    public void pageConnectsToTheMusicService() throws Exception {
        Host.useServer("127.0.0.1"); // what the app sends stays on this machine
        Host.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimoFragmentKt page = new TimoFragmentKt();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Object binder = ReflectionHelpers.getField(page, "musicBinder");
        assertTrue(String.valueOf(binder), binder instanceof MusicService.MusicBinder);
    }
}
