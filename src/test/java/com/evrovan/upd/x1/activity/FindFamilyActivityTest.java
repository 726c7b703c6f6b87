package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.MemberBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FindFamilyActivityTest {

    private static MemberBean member(String name, String role, int roleType) {
        MemberBean m = new MemberBean();
        m.name = name;
        m.role_name = role;
        m.role_type = roleType;
        return m;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An invited family shows its watch and parent; joining waits until a role is picked. */
    @Test
    public void showsTheFamilyAndJoinsOnceARoleIsPicked() {
        Host.start();
        ArrayList<MemberBean> members = new ArrayList<>();
        members.add(member("Lily", "", 1));
        members.add(member("Tom", "Dad", 2));
        FindFamilyActivity activity = Robolectric.buildActivity(FindFamilyActivity.class, new Intent()
                .putExtra("JumpType", 3).putExtra("invite_code", "123456").putExtra("MemberList", members)).setup().get();
        assertEquals("Lily" + activity.getString(R.string.tv_somebody_s_family), text(activity, R.id.activity_base_title_tv));
        assertEquals("Lily", text(activity, R.id.tv_babyname1));
        assertEquals("Dad", text(activity, R.id.tv_parentname1));
        Button join = activity.findViewById(R.id.applyjoinbtn);
        assertEquals(activity.getString(R.string.tv_join_family), join.getText().toString());
        assertFalse(join.isEnabled());

        Finger.tap(activity.findViewById(R.id.relname));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("headPortraitChoice", picker.getStringExtra("BUNDLE_KEY_NAME"));
        PortraitPackageBean.Portraits portrait = new PortraitPackageBean.Portraits();
        portrait.id = "p1";
        portrait.tag = "Mom";
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Portraits", portrait));
        assertEquals("Mom", text(activity, R.id.relname));
        assertTrue(join.isEnabled());
    }
}
