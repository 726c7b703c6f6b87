package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeLineActivityTest {

    /** The time line opens under its family title. */
    @Test
    public void opensUnderTheFamilyTitle() {
        Host.start();
        TimeLineActivity activity = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        assertEquals("****的家", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }
}
