package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SetRecordActivityTest {

    /** On a known phone maker the guide numbers the device step and opens that maker's page. */
    @Test
    public void knownMakerOpensItsGuidePage() {
        ShadowBuild.setManufacturer("Xiaomi");
        Host.start();
        SetRecordActivity activity = Robolectric.buildActivity(SetRecordActivity.class).setup().get();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_step_device)).getText().toString());
        Finger.tap(activity.findViewById(R.id.layout_click_device));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowDownAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/web/record/xiaomi.html", next.getStringExtra("url"));
    }
}
