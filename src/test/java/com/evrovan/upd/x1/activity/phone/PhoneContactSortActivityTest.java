package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactSortActivityTest {

    static ContactBean contact(String role, String phone, int idx) {
        ContactBean c = new ContactBean();
        c.role_name = role;
        c.phone = phone;
        c.idx = idx;
        return c;
    }

    private static String text(PhoneContactSortActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Contacts sit in the slot of their order; "up" on the second swaps it with the first. */
    @Test
    public void upSwapsWithTheSlotAbove() {
        Host.start();
        ArrayList<ContactBean> list = new ArrayList<>();
        list.add(contact("Dad", "13700000001", 1));
        list.add(contact("Mom", "13700000002", 2));
        PhoneContactSortActivity activity = Robolectric.buildActivity(PhoneContactSortActivity.class,
                new Intent().putExtra("user_id", "t1").putExtra("ContactList", list)).setup().get();
        assertEquals("Dad", text(activity, R.id.tv_name1));
        assertEquals("Mom", text(activity, R.id.tv_name2));

        Finger.tap(activity.findViewById(R.id.iv_up2));
        assertEquals("Mom", text(activity, R.id.tv_name1));
        assertEquals("13700000002", text(activity, R.id.tv_phonenum1));
        assertEquals("Dad", text(activity, R.id.tv_name2));
    }
}
