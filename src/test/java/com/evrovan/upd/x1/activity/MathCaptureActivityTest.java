package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathCaptureActivityTest {

    /** The flash button turns the torch on (its icon then offers to close it); back leaves. */
    @Test
    public void flashTogglesAndBackLeaves() {
        Host.start();
        MathCaptureActivity activity = Robolectric.buildActivity(MathCaptureActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flash);
        Finger.tap(flash);
        assertEquals(R.drawable.btn_flash_close, shadowOf(flash.getDrawable()).getCreatedFromResId());

        Finger.tap(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }
}
