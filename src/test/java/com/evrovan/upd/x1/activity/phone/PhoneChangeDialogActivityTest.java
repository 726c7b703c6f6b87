package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneChangeDialogActivityTest {

    private PhoneChangeDialogActivity open(int babyId) {
        Host.start();
        UserInfo.Member member = new UserInfo.Member();
        member.user_id = "42";
        member.name = "Lily";
        Constants.aui.members.clear();
        Constants.aui.members.add(member);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneChangeDialogActivity.class)
                .putExtra("ext", "{\"new_phone\":\"13800000001\",\"baby_id\":" + babyId + "}");
        return Robolectric.buildActivity(PhoneChangeDialogActivity.class, intent).setup().get();
    }

    /** The push's new number is shown with the member's name. */
    @Test
    public void showsTheMembersNewNumber() {
        PhoneChangeDialogActivity activity = open(42);
        String text = ((TextView) activity.findViewById(com.vivo.push.R.id.content)).getText().toString();
        assertTrue(text, text.contains("Lily") && text.contains("13800000001"));
    }

    /** A member not in the family closes the screen. */
    @Test
    public void unknownMemberClosesTheScreen() {
        assertTrue(open(7).isFinishing());
    }
}
