package com.evrovan.upd.x1.activity.health_sport.sport.temprature;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TempratureScreensTest {

    @Test
    public void temperatureScreenShowsTheMeasureView() throws Exception {
        Family.startApp();
        TempratureActivity activity = Robolectric.buildActivity(TempratureActivity.class,
                new Intent().putExtra("user_id", Family.CHILD)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.mMeasureTemperatureView));
    }

    @Test
    public void moreAndSetScreensShowTheirPages() throws Exception {
        Family.startApp();
        assertNotNull(Robolectric.buildActivity(TempratureMoreActivity.class).setup().get()
                .findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(TempratureSetActivity.class).setup().get()
                .findViewById(android.R.id.content));
    }
}
