package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenceGuideActivityTest {

    /** "Set school location" opens the fence editor for the school (passing on where it came from) and closes the guide. */
    @Test
    public void settingTheSchoolOpensTheEditorAndClosesTheGuide() {
        Host.start();
        Intent intent = new Intent().putExtra("From", LocationActivity.class.getSimpleName());
        FenceGuideActivity activity = Robolectric.buildActivity(FenceGuideActivity.class, intent).setup().get();

        Finger.tap(activity.findViewById(R.id.btn_set_school));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("学校", next.getStringExtra("FenceName"));
        assertEquals(LocationActivity.class.getSimpleName(), next.getStringExtra("From"));
        assertTrue(activity.isFinishing());
    }
}
