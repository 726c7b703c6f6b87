package com.evrovan.upd.x1.fragment.appstore;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStoreFragemntTest {

    /** The app list of a child opens with its title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        com.evrovan.upd.x1.Constant.Constants.aui.deviceBeans.get(0).watch_setting.app_store_passwd = "1234";
        args.putString("user_id", Family.CHILD);
        BasePageFragActivity activity = Host.openPage("appstore", args);
        assertEquals(activity.getString(R.string.appstore_title), ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }
}
