package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
}
