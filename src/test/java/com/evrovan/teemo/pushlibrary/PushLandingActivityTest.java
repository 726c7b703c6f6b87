package com.evrovan.teemo.pushlibrary;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PushLandingActivityTest {

    /** On a Huawei phone the landing page passes the tapped push's payload on as a click and closes. */
    @Test
    public void huaweiPayloadIsForwardedAsClick() {
        Application app = Host.start();
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        PushLandingActivity activity;
        try {
            activity = Robolectric.buildActivity(PushLandingActivity.class,
                    new Intent().putExtra("payload", "{\"push_id\":\"p3\"}")).setup().get();
        } finally {
            ShadowSystemProperties.reset();
        }

        assertTrue(activity.isFinishing());
        Intent click = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("sogou.timo.push.message.click".equals(sent.getAction())) {
                click = sent;
            }
        }
        assertEquals("huawei", click.getStringExtra("from"));
        assertEquals("{\"push_id\":\"p3\"}", click.getStringExtra("message"));
    }
}
