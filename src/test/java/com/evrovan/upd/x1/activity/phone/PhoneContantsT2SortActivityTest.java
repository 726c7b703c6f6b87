package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneContantsT2SortActivityTest {

    /** The contacts handed over are listed in their order for dragging; the user's own is marked "me". */
    @Test
    public void listsTheContactsInOrder() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        ArrayList<ContactBean> list = new ArrayList<>();
        list.add(PhoneContactSortActivityTest.contact("Dad", "13700000001", 1));
        list.add(PhoneContactSortActivityTest.contact("Mom", "13700000002", 2));
        list.get(1).user_id = 100;
        PhoneContantsT2SortActivity activity = Robolectric.buildActivity(PhoneContantsT2SortActivity.class,
                new Intent().putExtra("user_id", "t1").putExtra("ContactList", list)).setup().get();
        ListView drag = activity.findViewById(R.id.draglist);
        assertEquals(2, drag.getAdapter().getCount());
        View row = drag.getAdapter().getView(1, null, drag);
        assertEquals("Mom(" + activity.getString(R.string.tv_me) + ")",
                ((TextView) row.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name)).getText().toString());
    }
}
