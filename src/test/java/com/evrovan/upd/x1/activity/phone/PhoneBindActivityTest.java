package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {

    /** With no phone bound the screen offers binding, and the button opens the number screen. */
    @Test
    public void unboundOffersBinding() {
        Host.start();
        PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        assertEquals(activity.getString(R.string.smsbindbtn), ((Button) activity.findViewById(R.id.bindbtn)).getText().toString());
        assertEquals(activity.getString(R.string.smsbindcontent1),
                ((TextView) activity.findViewById(R.id.bindcontent1)).getText().toString());
        Finger.tap(activity.findViewById(R.id.bindbtn));
        assertEquals(PhoneBindInputNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
