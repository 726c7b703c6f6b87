package com.evrovan.upd.x1.fragment.appstore;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInstallPwdFragmentTest {

    /** Shows the current password and switch; the password row leads to changing it. */
    @Test
    public void showsThePasswordAndLeadsToChangingIt() {
        Host.start();
        DeviceBean device = new DeviceBean();
        device.user_id = "7";
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(device);
        Bundle args = new Bundle();
        args.putString("user_id", "7");
        args.putInt("pwd_switch", 1);
        args.putString("pwd_str", "1234");
        BasePageFragActivity activity = Host.openPage("appstoreinstall", args);
        assertEquals("当前密码：1234", ((TextView) activity.findViewById(R.id.tv_app_install)).getText().toString());
        assertEquals(R.drawable.on, shadowOf(((ImageView) activity.findViewById(R.id.iv_app_install_switch))
                .getDrawable()).getCreatedFromResId());

        Finger.tap(activity.findViewById(R.id.rl_app_install));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("appstorepwd", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(1, next.getBundleExtra("BUNDLE_KEY_ARGS").getInt("set_update"));
    }
}
