package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneEditM1ContactsActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Editing shows the contact's number, name and short numbers; the number row opens its editor. */
    @Test
    public void showsTheContactAndOpensTheNumberEditor() {
        Host.start();
        ContactBean contact = new ContactBean();
        contact.phone = "13700000004";
        contact.name = "Grandpa";
        contact.ext.add("12");
        PhoneEditM1ContactsActivity activity = Robolectric.buildActivity(PhoneEditM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)).setup().get();
        assertEquals("13700000004", ((TextView) activity.findViewById(R.id.et_phonenumber_contact)).getText().toString());
        assertEquals("Grandpa", ((TextView) activity.findViewById(R.id.et_role_contact)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());

        Finger.tap(activity.findViewById(R.id.layout_phonenumber));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberM1ContactsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PhoneNumberM1ContactsActivity.NumberOpType.phoneNumberEdit.getValue(), next.getIntExtra("OpValue", 0));
    }

    /** "Add short number" opens the number page to add one, once its notice has been seen. */
    @Test
    public void addRowOpensTheShortNumberPage() {
        Host.start();
        LocalVariable.getInstance().setShortNumTipsShowTimes(3);
        ContactBean contact = new ContactBean();
        contact.phone = "13700000004";
        PhoneEditM1ContactsActivity activity = Robolectric.buildActivity(PhoneEditM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)).setup().get();
        Finger.tap(activity.findViewById(R.id.rl_add));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberM1ContactsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PhoneNumberM1ContactsActivity.NumberOpType.add.getValue(), next.getIntExtra("OpValue", 0));
    }

    /** The title's delete icon asks first; 确定 deletes the contact on the watch. */
    @Test
    public void deleteAsksAndSendsTheDelete() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            ContactBean contact = new ContactBean();
            contact.phone = "13700000004";
            contact.user_id = 45;
            PhoneEditM1ContactsActivity activity = Robolectric.buildActivity(PhoneEditM1ContactsActivity.class,
                    new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)).setup().get();
            Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            String sent = Host.sent(data.getRoot(), "/commoncontact/e1/del.do");
            assertTrue(sent, sent.contains("id=45"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A contact with no name gets a new number: the page asks for a name (请输入称呼) and sends nothing, not the role placeholder. */
    @Test
    public void namelessContactsNewNumberAsksForAName() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            ContactBean contact = new ContactBean();
            contact.phone = "13700000004";
            changeNumber(contact, "13700000005");
            assertEquals("saved without asking for a name", "请输入称呼", ShadowToast.getTextOfLatestToast());
            File log = new File(data.getRoot(), "requests.log");
            assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("/commoncontact/e1/update.do"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The server refuses a contact's new number: the app's contact cache keeps the old number. */
    @Test
    public void refusedNumberLeavesTheCachedContact() throws Exception {
        Host.answer(data.getRoot(), "commoncontact/e1/update.do", "{\"code\":500,\"message\":\"refused\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            ContactBean contact = new ContactBean();
            contact.user_id = 46;
            contact.name = "Grandpa";
            contact.phone = "13700000046";
            ContactDao.getInstance().replace("t1", contact);
            changeNumber(contact, "13700000047");
            Host.sent(data.getRoot(), "/commoncontact/e1/update.do");
            for (int i = 0; i < 50 && !"refused".equals(ShadowToast.getTextOfLatestToast()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("13700000046", ContactDao.getInstance().getContactByUserId("46").phone);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** Edits the contact, taps its number, types the new one on the number page and saves, which hands it back. */
    private static void changeNumber(ContactBean contact, String number) {
        PhoneEditM1ContactsActivity activity = Robolectric.buildActivity(PhoneEditM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("ContactBean", contact)).setup().get();
        Finger.tap(activity.findViewById(R.id.layout_phonenumber));
        Intent next = shadowOf(activity).getNextStartedActivity();
        PhoneNumberM1ContactsActivity page = Robolectric.buildActivity(PhoneNumberM1ContactsActivity.class, next).setup().get();
        ((TextView) page.findViewById(R.id.et_phonenumber_contact)).setText(number);
        Finger.tap(page.findViewById(R.id.btn_save));
        shadowOf(activity).receiveResult(next, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
