package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindInputNumberActivityTest {

    /** 11 blanks (long enough to enable the button) are no number: the phone error shows and no code is asked. */
    @Test
    public void notAMobileNumberShowsTheError() {
        Host.start();
        PhoneBindInputNumberActivity activity = Robolectric.buildActivity(PhoneBindInputNumberActivity.class).setup().get();
        ((TextViewWithClean) activity.findViewById(R.id.page_input_phone_number_et)).getEditText().setText("           ");
        Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
        TextView error = activity.findViewById(R.id.page_input_phone_number_error_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.error_phone), error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
