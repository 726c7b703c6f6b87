package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhoneRoleActivityTest {

    /** "Other roles" opens their picker for the watch; back returns the contact's current ring. */
    @Test
    public void opensOtherRolesAndReturnsTheCurrentRing() {
        Host.start();
        LocalVariable.getInstance().setRings("[{\"id\":1,\"role_name\":\"Dad\",\"level\":1},"
                + "{\"id\":4,\"role_name\":\"Mom\",\"level\":1},{\"id\":2,\"role_name\":\"Uncle\",\"level\":2}]");
        ContactBean contact = new ContactBean();
        contact.ring = 4;
        PhoneRoleActivity activity = Robolectric.buildActivity(PhoneRoleActivity.class,
                new Intent().putExtra("ContactBean", contact).putExtra("timoId", "t1")).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        Finger.tap(activity.findViewById(R.id.other_role_layout));
        ShadowActivity.IntentForResult other = shadow.getNextStartedActivityForResult();
        assertEquals(PhoneOtherRoleActivity.class.getName(), other.intent.getComponent().getClassName());
        assertEquals("t1", other.intent.getStringExtra("timoId"));

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(4L, ((RingBean) shadow.getResultIntent().getParcelableExtra("RingBean")).id);
    }
}
