package com.evrovan.upd.x1.fragment.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.TimeLineActivity;
import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneFragmentTest {

    /** A short number the T2 watch reports for the user is offered to the user's contact; "add" edits it. */
    @Test
    public void reportedShortNumberIsOfferedToTheUsersContact() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("phone", "13700000007");
        DeviceBean watch = new DeviceBean();
        watch.user_id = "t1";
        watch.product_version = Constants.ProductionVersionType.T2.getValue();
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(watch);
        ContactDao.getInstance().delContactForTimo("t1");
        ContactBean me = new ContactBean();
        me.user_id = 5;
        me.role_name = "Mom";
        me.phone = "13700000007";
        ContactDao.getInstance().replace("t1", me);

        TimeLineActivity host = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PhoneFragment.newInstance("t1")).commitNow();
        LocalBroadcastManager.getInstance(host).sendBroadcast(
                new Intent("com.evrovan.x1.tcp.action.contactadd").putExtra("shortnum", "66"));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.phone_add_short_number, "66"),
                ((TextView) dialog.getWindow().findViewById(R.id.content)).getText().toString());
        Finger.tap(dialog.getWindow().findViewById(R.id.right_tv));
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(PhoneT2AddorEditContactActivity.class.getName(), edit.getComponent().getClassName());
        ContactBean offered = edit.getParcelableExtra("ContactBean");
        assertEquals("13700000007", offered.phone);
        assertEquals("66", offered.ext.get(offered.ext.size() - 1));
    }
}
