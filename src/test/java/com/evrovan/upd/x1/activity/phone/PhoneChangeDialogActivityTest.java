package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneChangeDialogActivityTest {

    private PhoneChangeDialogActivity open(int babyId) {
        Host.start();
        UserInfo.Member member = new UserInfo.Member();
        member.user_id = "42";
        member.name = "Lily";
        Constants.aui.members.clear();
        Constants.aui.members.add(member);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneChangeDialogActivity.class)
                .putExtra("ext", "{\"new_phone\":\"13800000001\",\"baby_id\":" + babyId + "}");
        return Robolectric.buildActivity(PhoneChangeDialogActivity.class, intent).setup().get();
    }

    /** The push's new number is shown with the member's name. */
    @Test
    public void showsTheMembersNewNumber() {
        PhoneChangeDialogActivity activity = open(42);
        String text = ((TextView) activity.findViewById(com.vivo.push.R.id.content)).getText().toString();
        assertTrue(text, text.contains("Lily") && text.contains("13800000001"));
    }

    /** A member not in the family closes the screen. */
    @Test
    public void unknownMemberClosesTheScreen() {
        assertTrue(open(7).isFinishing());
    }

    /** An empty address book that keeps the rows inserted into it. */
    public static class AddressBook extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** "Sure" saves the new number under the member's name in the phone's contacts and closes the screen. */
    @Test
    public void sureSavesTheNumberToTheContacts() {
        AddressBook.inserted.clear();
        PhoneChangeDialogActivity activity = open(42);
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        Finger.tap(activity.findViewById(R.id.btn_sure));
        ContentValues phone = AddressBook.inserted.get(AddressBook.inserted.size() - 1);
        assertEquals("13800000001", phone.getAsString("data1"));
        assertEquals("42", phone.getAsString("data3"));
        assertEquals("Lily", AddressBook.inserted.get(1).getAsString("data1"));
        assertTrue(activity.isFinishing());
    }

    /** A second change of the member's number rewrites the contact the first saved (found by its label, the member's id). */
    @Test
    public void aNewNumberRewritesTheSavedContact() {
        Finger.tap(open(42).findViewById(R.id.btn_sure));
        Intent change = new Intent(RuntimeEnvironment.getApplication(), PhoneChangeDialogActivity.class)
                .putExtra("ext", "{\"new_phone\":\"13800000002\",\"baby_id\":42}");
        Finger.tap(Robolectric.buildActivity(PhoneChangeDialogActivity.class, change).setup().get().findViewById(R.id.btn_sure));
        try (Cursor phones = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1", "data3"}, null, null, null)) {
            assertEquals(1, phones.getCount());
            phones.moveToFirst();
            assertEquals("13800000002", phones.getString(0));
            assertEquals("42", phones.getString(1));
        }
    }
}
