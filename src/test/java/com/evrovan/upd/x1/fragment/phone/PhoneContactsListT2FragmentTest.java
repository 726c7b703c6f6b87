package com.evrovan.upd.x1.fragment.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsListT2FragmentTest {

    private static ContactBean contact(long id, String name, String phone) {
        ContactBean c = new ContactBean();
        c.user_id = id;
        c.name = name;
        c.role_name = name;
        c.phone = phone;
        return c;
    }

    /** The watch's stored contacts are listed with the sort button; tapping one opens it for editing. */
    @Test
    public void storedContactsOpenForEditing() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        ContactDao.getInstance().delContactForTimo("t1");
        ContactDao.getInstance().replace("t1", contact(1, "Dad", "13700000001"));
        ContactDao.getInstance().replace("t1", contact(2, "Mom", "13700000002"));
        Bundle args = new Bundle();
        args.putString("user_id", "t1");
        BasePageFragActivity activity = Host.openPage("contactT2List", args);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_base_title_right_iv).getVisibility());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());   // the "add" header and the two contacts
        Finger.tapItem(list, 2);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneT2AddorEditContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("t1", edit.getStringExtra("timoId"));
        String phone = ((ContactBean) edit.getParcelableExtra("ContactBean")).phone;
        assertEquals(((ContactBean) list.getAdapter().getItem(2)).phone, phone);
    }
}
