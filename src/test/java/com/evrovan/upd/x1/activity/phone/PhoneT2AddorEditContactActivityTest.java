package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneT2AddorEditContactActivityTest {

    /** Editing shows the contact's number and role; the role row opens the T2 role picker for it. */
    @Test
    public void editShowsTheContactAndPicksItsRole() {
        Host.start();
        ContactBean contact = new ContactBean();
        contact.phone = "13700000006";
        contact.role_name = "Dad";
        contact.idx = 2;
        PhoneT2AddorEditContactActivity activity = Robolectric.buildActivity(PhoneT2AddorEditContactActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)).setup().get();
        assertEquals(activity.getString(R.string.phone_edit_contact),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals("13700000006", ((TextView) activity.findViewById(R.id.et_phonenumber_contact)).getText().toString());
        assertEquals("Dad", ((TextView) activity.findViewById(R.id.tv_role)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());

        Finger.tap(activity.findViewById(R.id.layout_role));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhoneT2RoleActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("t1", picker.getStringExtra("timoId"));
    }

    /** "Add short number" adds a short-number field once its notice has been seen. */
    @Test
    public void addRowAddsAShortNumberField() {
        Host.start();
        LocalVariable.getInstance().setShortNumTipsShowTimes(3);
        PhoneT2AddorEditContactActivity activity = Robolectric.buildActivity(PhoneT2AddorEditContactActivity.class,
                new Intent().putExtra("timoId", "t1")).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());
        Finger.tap(activity.findViewById(R.id.rl_add));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());
    }

    /** A role tapped on the T2 role page comes back to the new contact, shows, and lets it be saved. */
    @Test
    public void theRoleTappedComesBackToTheNewContact() {
        Host.start();
        LocalVariable.getInstance().setRings("[{\"id\":1,\"role_name\":\"爸爸\",\"level\":1},"
                + "{\"id\":2,\"role_name\":\"妈妈\",\"level\":1}]");
        PhoneT2AddorEditContactActivity activity = Robolectric.buildActivity(PhoneT2AddorEditContactActivity.class,
                new Intent().putExtra("timoId", "t1")).setup().get();
        ((TextView) activity.findViewById(R.id.et_phonenumber_contact)).setText("13855556666");
        Finger.tap(activity.findViewById(R.id.layout_role));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhoneT2RoleActivity roles = Robolectric.buildActivity(PhoneT2RoleActivity.class, picker).setup().get();
        Finger.tapItem((ListView) roles.findViewById(R.id.lv_role), 1);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
        assertEquals("妈妈", ((TextView) activity.findViewById(R.id.tv_role)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
    }

    /** A number picked from the phone's contacts for the first of two short-number rows goes into that row. */
    @Test
    public void aPickedNumberGoesIntoTheTappedRow() {
        shadowOf(Host.start()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13811112222");
        contacts.insert(ContactsContract.Data.CONTENT_URI, phone);
        LocalVariable.getInstance().setShortNumTipsShowTimes(3);
        PhoneT2AddorEditContactActivity activity = Robolectric.buildActivity(PhoneT2AddorEditContactActivity.class,
                new Intent().putExtra("timoId", "t1")).setup().get();
        Finger.tap(activity.findViewById(R.id.rl_add));
        Finger.tap(activity.findViewById(R.id.rl_add));
        ViewGroup rows = activity.findViewById(R.id.rl_short_num);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.tv_phone_contact));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        assertEquals("13811112222", ((TextView) rows.getChildAt(0).findViewById(R.id.et_short_number)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.et_short_number)).getText().toString());
    }
}
