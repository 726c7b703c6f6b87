package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OtherRoleActivityTest {

    /** Lists the level-2 roles only; tapping one returns it. */
    @Test
    public void tappingARoleReturnsIt() {
        Host.start();
        LocalVariable.getInstance().setRoles("[{\"role_name\":\"Dad\",\"level\":1},"
                + "{\"role_name\":\"Uncle\",\"level\":2},{\"role_name\":\"Aunt\",\"level\":2}]");
        OtherRoleActivity activity = Robolectric.buildActivity(OtherRoleActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_role);
        assertEquals(2, list.getAdapter().getCount());
        Finger.tapItem(list, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Aunt", ((RoleBean) result.getParcelableExtra("RoleBean")).role_name);
    }
}
