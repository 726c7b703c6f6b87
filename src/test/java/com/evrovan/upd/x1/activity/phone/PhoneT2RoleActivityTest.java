package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneT2RoleActivityTest {

    private static final String RINGS = "[{\"id\":1,\"role_name\":\"Dad\",\"level\":1},"
            + "{\"id\":2,\"role_name\":\"Uncle\",\"level\":2}]";

    private static ListView open(long ring) {
        Host.start();
        LocalVariable.getInstance().setRings(RINGS);
        ContactBean contact = new ContactBean();
        contact.role_name = "Nana";
        contact.ring = ring;
        return Robolectric.buildActivity(PhoneT2RoleActivity.class,
                new Intent().putExtra("ContactBean", contact).putExtra("timoId", "t1")).setup().get()
                .findViewById(R.id.lv_role);
    }

    /** A contact on an "other" ring shows that role in the footer. */
    @Test
    public void otherRingShowsInTheFooter() {
        assertEquals("Uncle", ((TextView) open(2).findViewById(R.id.tv_role)).getText().toString());
    }

    /** A ring the watch does not list is the contact's own custom role. */
    @Test
    public void unknownRingIsTheCustomRole() {
        assertEquals("自定义角色-Nana",
                ((TextView) open(99).findViewById(R.id.tv_other_custom_role_title)).getText().toString());
    }

    /** "Other roles" switches the list to the watch's other roles. */
    @Test
    public void otherRolesRowListsTheOtherRoles() {
        ListView list = open(1);
        Finger.tap(list.findViewById(R.id.other_role_layout));
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("Uncle", name.getText().toString());
    }
}
