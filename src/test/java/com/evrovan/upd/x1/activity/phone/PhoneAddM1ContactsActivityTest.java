package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAddM1ContactsActivityTest {

    /** Adding starts from the number and short number handed over; without a role it cannot be saved. */
    @Test
    public void addStartsFromTheGivenNumbersAndNeedsARole() {
        Host.start();
        PhoneAddM1ContactsActivity activity = Robolectric.buildActivity(PhoneAddM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1").putExtra("defaultPhoneNumber", "13700000005")
                        .putExtra("shortnum", "12")).setup().get();
        assertEquals(activity.getString(R.string.phone_add_contact),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals("13700000005", ((TextView) activity.findViewById(R.id.et_phonenumber_contact)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
    }

    /** "Add short number" adds a short-number field once its notice has been seen. */
    @Test
    public void addRowAddsAShortNumberField() {
        Host.start();
        LocalVariable.getInstance().setShortNumTipsShowTimes(3);
        PhoneAddM1ContactsActivity activity = Robolectric.buildActivity(PhoneAddM1ContactsActivity.class,
                new Intent().putExtra("timoId", "t1")).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());
        Finger.tap(activity.findViewById(R.id.rl_add));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_short_num)).getChildCount());
    }
}
