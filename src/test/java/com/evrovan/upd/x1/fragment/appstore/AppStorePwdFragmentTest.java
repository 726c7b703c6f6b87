package com.evrovan.upd.x1.fragment.appstore;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStorePwdFragmentTest {

    /** Changing the password: "done" works only once four digits are keyed in. */
    @Test
    public void doneWaitsForFourDigits() {
        Host.start();
        DeviceBean device = new DeviceBean();
        device.user_id = "7";
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(device);
        Bundle args = new Bundle();
        args.putString("user_id", "7");
        args.putInt("set_update", 1);
        BasePageFragActivity activity = Host.openPage("appstorepwd", args);
        assertEquals(activity.getString(R.string.appstore_updatepwd),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        View done = activity.findViewById(R.id.activity_base_title_right_tv);
        assertFalse(done.isClickable());

        Finger.tap(activity.findViewById(R.id.tv_pwd_1));
        Finger.tap(activity.findViewById(R.id.tv_pwd_2));
        Finger.tap(activity.findViewById(R.id.tv_pwd_3));
        assertFalse(done.isClickable());
        Finger.tap(activity.findViewById(R.id.tv_pwd_4));
        assertTrue(done.isClickable());
    }
}
