package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindDialogActivityTest {

    /** "Deal with it now" opens the bind screen and closes the dialog. */
    @Test
    public void okOpensTheBindScreen() {
        Host.start();
        PhoneBindDialogActivity activity = Robolectric.buildActivity(PhoneBindDialogActivity.class).setup().get();
        Finger.tap(activity.findViewById(R.id.ok));
        assertEquals(PhoneBindActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
