package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /** First start: the policy dialog; once agreed, the SDKs that waited for it start and, with no token,
     * the app goes on to sign-in. */
    @Test
    public void agreeingToThePolicyLeadsToSignInWithoutAToken() {
        Host.start();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());

        Finger.tap(policy.findViewById(R.id.mbtnAgree));
        assertTrue(AppContext.getInstance().isSdkInited());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
