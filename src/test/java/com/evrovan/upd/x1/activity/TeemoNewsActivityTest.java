package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeemoNewsActivityTest {

    /** Shows the cached switches; turning the headline on shows its syncing overlay and locks the other switch. */
    @Test
    public void showsCachedSwitchesAndSyncsATap() {
        Host.start();
        DeviceBean device = new DeviceBean();
        device.user_id = "7";
        device.product_version = Constants.ProductionVersionType.T1.getValue();
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(device);
        LocalVariable.getInstance().setTeemoHeadLineOpen("7", 0);
        LocalVariable.getInstance().setTeemoHeadLineDownloadDataLane("7", 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeemoNewsActivity.class).putExtra("user_Id", "7");
        TeemoNewsActivity activity = Robolectric.buildActivity(TeemoNewsActivity.class, intent).setup().get();
        ImageView news = activity.findViewById(R.id.iv_news_switch);
        ImageView wifi = activity.findViewById(R.id.iv_wifi_switch);
        assertEquals(R.drawable.off, shadowOf(news.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.on, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_onlywifi_region).getVisibility());

        Finger.tap(news);
        assertEquals(R.drawable.on, shadowOf(news.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_syncing_headline).getVisibility());
        assertFalse(wifi.isEnabled());
    }
}
