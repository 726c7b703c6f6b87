package com.evrovan.upd.x1.fragment.friends;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchFragmentTest {

    /** The prompt names the watch's own number, no spinner before a search; typing shows the clear button, which empties the box. */
    @Test
    public void promptsWithTheWatchNumberAndClears() {
        Host.start();
        DeviceBean device = new DeviceBean();
        device.user_id = "b1";
        device.phone = "13900000002";
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(device);
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        BasePageFragActivity activity = Host.openPage("friendSearch", args);

        assertEquals("手表号码：13900000002", ((TextView) activity.findViewById(R.id.tv_prompt)).getText().toString());
        assertFalse(activity.findViewById(R.id.bar1).isShown());
        EditText phone = activity.findViewById(R.id.et_phonenumber);
        phone.setText("139");
        View clear = activity.findViewById(R.id.iv_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        Finger.tap(clear);
        assertEquals("", phone.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** Search asks for a number before it searches. */
    @Test
    public void searchAsksForANumber() {
        Host.start();
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        BasePageFragActivity activity = Host.openPage("friendSearch", args);
        Finger.tap(activity.findViewById(R.id.btn_search));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }
}
