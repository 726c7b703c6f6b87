package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactActivityTest {

    /** The phone's contacts provider with one contact: its name row and one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().equals("/contacts")) {
                cursor.addRow(new Object[]{1});
            } else if (uri.getPath().equals("/contacts/1/data")) {
                cursor.addRow(new Object[]{"Zhang Wei", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
                cursor.addRow(new Object[]{"13800000009", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts are listed; picking one with a single number returns that number. */
    @Test
    public void pickingAContactReturnsItsNumber() throws InterruptedException {
        Host.start();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        PhoneContactActivity activity = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {   // the contacts load off the main thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        Finger.tapItem(list, list.getHeaderViewsCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800000009", shadowOf(activity).getResultIntent().getStringExtra("PhoneNumber"));
    }
}
