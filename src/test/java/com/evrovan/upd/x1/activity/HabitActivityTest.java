package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

@RunWith(RobolectricTestRunner.class)
public class HabitActivityTest {

    @Test
    public void habitsOpenTheTrainingSettingsForTheChild() throws Exception {
        Family.startApp();
        HabitActivity activity = Robolectric.buildActivity(HabitActivity.class,
                new Intent().putExtra("user_id", Family.CHILD)).setup().get();
        assertEquals(activity.getString(R.string.custom),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        android.view.View settings = activity.findViewById(R.id.activity_base_title_right_iv);
        assertTrue(settings.getWidth() > 20 && settings.getHeight() > 20); // an icon a finger finds
        Finger.tap(settings);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePageFragActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("habittrain", page.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(Family.CHILD, page.getBundleExtra("BUNDLE_KEY_ARGS").getString("baby_id"));
    }
}
