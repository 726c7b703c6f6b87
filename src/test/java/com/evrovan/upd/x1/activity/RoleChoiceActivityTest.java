package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RoleChoiceActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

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

    /** With no roles saved yet (a new user), the first open lists the server's roles and returns the tapped one. */
    @Test
    public void firstOpenListsTheServersRoles() throws Exception {
        Host.answer(data.getRoot(), "family/parents/roles.do", "{\"code\":200,\"data\":{\"roles\":["
                + "{\"role_name\":\"爸爸\",\"level\":1},{\"role_name\":\"妈妈\",\"level\":1}]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            RoleChoiceActivity activity = Robolectric.buildActivity(RoleChoiceActivity.class, new Intent()).setup().get();
            Host.sent(data.getRoot(), "/family/parents/roles.do");
            ListView list = activity.findViewById(R.id.lv_role);
            for (int i = 0; i < 50 && list.getAdapter().getCount() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Finger.tapItem(list, 1);
            assertEquals("妈妈", ((RoleBean) shadowOf(activity).getResultIntent().getParcelableExtra("RoleBean")).role_name);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
