package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberM1ContactsActivityTest {

    /** Editing a short number shows it; delete returns the contact without it. */
    @Test
    public void deleteRemovesTheCheckedNumber() {
        Host.start();
        ContactBean contact = new ContactBean();
        contact.ext.addAll(Arrays.asList("111", "222"));
        PhoneNumberM1ContactsActivity activity = Robolectric.buildActivity(PhoneNumberM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)
                        .putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.edit.getValue())
                        .putExtra("checked_index", 1)).setup().get();
        assertEquals("222", ((EditText) activity.findViewById(R.id.et_phonenumber_contact)).getText().toString());

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(PhoneNumberM1ContactsActivity.NumberOpType.del.getValue(), result.getIntExtra("OpValue", 0));
        assertEquals(Arrays.asList("111"), ((ContactBean) result.getParcelableExtra("ContactBean")).ext);
    }

    /** A short number the contact holds already, though not the last one, is refused: the page stays, no result. */
    @Test
    public void addingANumberTheContactHoldsIsRefused() {
        Host.start();
        ContactBean contact = new ContactBean();
        contact.phone = "13800000000";
        contact.ext.addAll(Arrays.asList("111", "222"));
        PhoneNumberM1ContactsActivity activity = Robolectric.buildActivity(PhoneNumberM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)
                        .putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.add.getValue())).setup().get();
        ((EditText) activity.findViewById(R.id.et_phonenumber_contact)).setText("111");

        Finger.tap(activity.findViewById(R.id.btn_save));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The contacts button opens the phone's contact picker. */
    @Test
    public void contactsButtonOpensThePicker() {
        Host.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        PhoneNumberM1ContactsActivity activity = Robolectric.buildActivity(PhoneNumberM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", new ContactBean())
                        .putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.add.getValue())).setup().get();
        Finger.tap(activity.findViewById(R.id.tv_phone_contact));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(4098, picker.requestCode);
    }
}
