package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PositionModeSetActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A 4G watch gets the 4G wording of the three modes. */
    @Test
    public void a4GWatchGetsThe4GModeTexts() {
        Host.start();
        DeviceBean watch = new DeviceBean();
        watch.user_id = "20001";
        watch.product_version = Constants.ProductionVersionType.M2.getValue();
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(watch);

        PositionModeSetActivity activity = Robolectric.buildActivity(PositionModeSetActivity.class,
                new Intent().putExtra("userid", "20001").putExtra("positionmode", 1)).setup().get();
        assertEquals(activity.getString(R.string.poi_mode_4g_high),
                ((TextView) activity.findViewById(R.id.high_frequency_desc)).getText().toString());
        assertEquals(activity.getString(R.string.poi_mode_4g_power),
                ((TextView) activity.findViewById(R.id.power_mode_desc)).getText().toString());
    }

    /** Opened without a mode, a mode the server refuses goes back to no check mark, and the screen stays. */
    @Test
    public void aRefusedModeGoesBackToNoCheckMark() throws Exception {
        Host.answer(data.getRoot(), "geo/config/set.do", "{\"code\":500,\"message\":\"busy\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            PositionModeSetActivity activity = Robolectric.buildActivity(PositionModeSetActivity.class,
                    new Intent().putExtra("userid", MapFamily.CHILD)).setup().get();
            View normal = activity.findViewById(R.id.normal_mode_img);
            Finger.tap(activity.findViewById(R.id.normal_mode_layout));
            assertEquals(View.VISIBLE, normal.getVisibility());
            Host.sent(data.getRoot(), "/geo/config/set.do");
            for (int i = 0; i < 50 && normal.getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(View.GONE, normal.getVisibility());
            assertFalse(activity.isFinishing());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
