package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleChoiceActivityTest {

    /** The main roles are listed, a current "other" role shows in the footer, and a tapped role is returned. */
    @Test
    public void listsRolesAndReturnsTheTappedOne() {
        Host.start();
        LocalVariable.getInstance().setRoles("[{\"role_name\":\"Dad\",\"level\":1},"
                + "{\"role_name\":\"Mom\",\"level\":1},{\"role_name\":\"Uncle\",\"level\":2}]");
        RoleChoiceActivity activity = Robolectric.buildActivity(RoleChoiceActivity.class,
                new Intent().putExtra("role_name", "Uncle")).setup().get();
        ListView list = activity.findViewById(R.id.lv_role);
        assertEquals("Uncle", ((TextView) list.findViewById(R.id.tv_role)).getText().toString());
        Finger.tapItem(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Mom", ((RoleBean) result.getParcelableExtra("RoleBean")).role_name);
    }

    /** The footer's other role opens the other-role screen. */
    @Test
    public void otherRoleOpensTheOtherRoleScreen() {
        Host.start();
        RoleChoiceActivity activity = Robolectric.buildActivity(RoleChoiceActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.lv_role);
        Finger.tap(list.findViewById(R.id.other_role_layout));
        assertEquals(OtherRoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
