package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.database.SMSBoxDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgBoxActivityTest {

    private static MsgBoxActivity open(boolean withMessage) {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        DeviceBean watch = new DeviceBean();
        watch.user_id = "b1";
        watch.watch_setting.sms_upload_switch = 0;
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(watch);
        SMSBoxDao.getInstance().delSMS("b1", "u1");
        if (withMessage) {
            SMSBoxBean sms = new SMSBoxBean();
            sms.user_id = "u1";
            sms.baby_id = "b1";
            sms.phone = "10086";
            sms.content = "balance 5";
            sms.stamp = 1000;
            SMSBoxDao.getInstance().replace(sms);
        }
        return Robolectric.buildActivity(MsgBoxActivity.class, new Intent().putExtra("baby_id", "b1")).setup().get();
    }

    /** With the watch's SMS forwarding off and nothing stored, the screen offers to switch it on. */
    @Test
    public void emptyAndOffOffersTheSwitch() {
        MsgBoxActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgSwitch_btn).getVisibility());
        assertEquals(activity.getString(R.string.msg_sw_desc),
                ((TextView) activity.findViewById(R.id.tips_Tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.msgListView).getVisibility());
    }

    /** Tapping the switch asks the watch to forward its SMS and waits for the answer. */
    @Test
    public void switchAsksTheWatchAndWaits() {
        MsgBoxActivity activity = open(false);
        View button = activity.findViewById(R.id.msgSwitch_btn);
        Finger.tap(button);
        assertEquals(false, button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar).getVisibility());
    }

    /** Stored messages of the watch are listed even while forwarding is off. */
    @Test
    public void storedMessagesAreListed() {
        MsgBoxActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgListView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tips_layout).getVisibility());
    }

    /** Messages kept while forwarding is off come with a tip that says so; the title's manage icon shows and opens the box's settings. */
    @Test
    public void keptMessagesAreTippedAndTheManageIconOpensTheSettings() {
        MsgBoxActivity activity = open(true);
        assertNotNull(Finger.showing(activity.findViewById(R.id.msgListView), activity.getString(R.string.msg_sw_off_tip)));
        View manage = activity.findViewById(R.id.activity_base_title_right_iv);
        assertEquals(Math.round(24 * activity.getResources().getDisplayMetrics().density), manage.getWidth());
        Finger.tap(manage);
        assertEquals(SetMsgBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
