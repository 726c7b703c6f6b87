package com.evrovan.upd.x1.fragment.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneT2RoleCustomFramentTest {

    /** A role name with signs is refused on save; the head opens the head picker. */
    @Test
    public void refusesSignsAndOpensTheHeadPicker() {
        Host.start();
        Bundle args = new Bundle();
        args.putString("roleName", "Nana");
        args.putLong("PortraitId", 11L);
        BasePageFragActivity activity = Host.openPage("roleCustomT2", args);
        EditText role = activity.findViewById(R.id.et_role);
        assertEquals("Nana", role.getText().toString());
        role.setText("Na#na");
        Finger.tap(activity.findViewById(R.id.btn_save));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());

        Finger.tap(activity.findViewById(R.id.iv_headpic));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("roleCustomT2Head", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(11L, next.getBundleExtra("BUNDLE_KEY_ARGS").getSerializable("PortraitId"));
    }
}
