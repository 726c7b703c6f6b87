package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GroupChatMemberFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private static UserInfo.Member member(String id, int roleType, String permission, int product) {
        UserInfo.Member m = new UserInfo.Member();
        m.user_id = id;
        m.name = id;
        m.role_type = roleType;
        m.permission = permission;
        m.product_version = product;
        return m;
    }

    /** Creating a group lists the other full-permission parents and the chat-capable watches only. */
    @Test
    public void createListsTheMembersWhoCanChat() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        Constants.aui.members.clear();
        Constants.aui.members.add(member("u1", 2, "1,2", 0));   // the user
        Constants.aui.members.add(member("u2", 2, "1,2", 0));   // a parent
        Constants.aui.members.add(member("u3", 2, "1", 0));     // a parent without chat permission
        Constants.aui.members.add(member("w1", 1, "", Constants.ProductionVersionType.M2.getValue()));
        Constants.aui.members.add(member("w2", 1, "", Constants.ProductionVersionType.T1.getValue()));
        Bundle args = new Bundle();
        args.putInt("JumpType", GroupChatMemberFragment.JumpType.Create.getValue());
        BasePageFragActivity activity = Host.openPage("groupChatMember", args);

        assertEquals(activity.getString(R.string.groupchat_title1),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_content).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_role_custom_head)).getAdapter().getCount());
    }

    /** Opened before the family is known (no members yet), the page lists the chat members once user/info/get.do answers. */
    @Test
    public void listsTheMembersThatArriveAfterItOpens() throws Exception {
        Host.answer(data.getRoot(), "user/info/get.do", "{\"code\":200,\"data\":{\"permission\":\"1,2\",\"profile_completed\":1,"
                + "\"timo_binded\":1,\"profile\":{\"user_id\":\"u1\",\"name\":\"u1\"},\"families\":[{\"id\":\"f1\",\"members\":["
                + "{\"user_id\":\"u1\",\"name\":\"u1\",\"role_type\":2,\"permission\":\"1,2\"},"
                + "{\"user_id\":\"u2\",\"name\":\"u2\",\"role_type\":2,\"permission\":\"1,2\"}]}]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().saveStrSP("userid", "u1");
            LocalVariable.getInstance().setToken("tok");
            Constants.aui.members.clear();
            Bundle args = new Bundle();
            args.putInt("JumpType", GroupChatMemberFragment.JumpType.Create.getValue());
            BasePageFragActivity activity = Host.openPage("groupChatMember", args);
            ListView list = activity.findViewById(R.id.lv_role_custom_head);
            Host.sent(data.getRoot(), "/user/info/get.do");
            for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
