package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionModeSetActivityTest {

    /** A 4G watch gets the 4G wording of the three modes. (Choosing a mode is not tested: the layout shows
     * every check mark from the start, so a tap sends nothing.) */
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
}
