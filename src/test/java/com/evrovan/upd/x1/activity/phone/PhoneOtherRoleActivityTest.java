package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneOtherRoleActivityTest {

    /** A role another contact of the watch holds cannot be taken; a free one is returned. */
    @Test
    public void takenRoleIsRefusedFreeRoleReturned() {
        Host.start();
        LocalVariable.getInstance().setRings("[{\"id\":1,\"role_name\":\"Dad\",\"level\":1},"
                + "{\"id\":2,\"role_name\":\"Uncle\",\"level\":2},{\"id\":3,\"role_name\":\"Aunt\",\"level\":2}]");
        ContactDao.getInstance().delContactForTimo("t1");
        ContactBean held = new ContactBean();
        held.name = "Bob";
        held.role_name = "Uncle";
        held.phone = "13700000003";
        ContactDao.getInstance().replace("t1", held);
        PhoneOtherRoleActivity activity = Robolectric.buildActivity(PhoneOtherRoleActivity.class,
                new Intent().putExtra("timoId", "t1")).setup().get();
        ListView list = activity.findViewById(R.id.lv_role);
        assertEquals(2, list.getAdapter().getCount());

        Finger.tapItem(list, 0);
        assertFalse(activity.isFinishing());
        Finger.tapItem(list, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3L, ((RingBean) shadowOf(activity).getResultIntent().getParcelableExtra("RingBean")).id);
    }
}
