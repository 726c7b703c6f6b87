package com.evrovan.upd.x1.activity.chat;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.UpdateNickNameActivity;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupDetailActivityTest {

    /** The family group lists the user, its members and an "add" cell that invites a member. */
    @Test
    public void addCellInvitesAMember() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        ChatContactBean.Member parent = new ChatContactBean.Member();
        parent.userid = "u2";
        parent.role_type = 2;
        ChatContactBean group = new ChatContactBean();
        group.chat_id = "f1";
        group.chattype = 3;
        group.member = new ArrayList<>(Collections.singletonList(parent));
        SaveOrReadUtil.saveChatContacts(app, new ArrayList<>(Collections.singletonList(group)), "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "f1";
        session.type = 3;

        ChatGroupDetailActivity activity = Robolectric.buildActivity(ChatGroupDetailActivity.class,
                new Intent().putExtra("Session", session)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        Finger.tapItem(grid, 2);
        assertEquals(InviteOtherMemberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The group name row opens the rename page for the family group. */
    @Test
    public void nameRowOpensTheRename() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        ChatContactBean group = new ChatContactBean();
        group.chat_id = "f1";
        group.chattype = 3;
        group.member = new ArrayList<>();
        SaveOrReadUtil.saveChatContacts(app, new ArrayList<>(Collections.singletonList(group)), "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "f1";
        session.type = 3;
        session.name = "Home";

        ChatGroupDetailActivity activity = Robolectric.buildActivity(ChatGroupDetailActivity.class,
                new Intent().putExtra("Session", session)).setup().get();
        Finger.tap(activity.findViewById(R.id.layout_name));
        Intent rename = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateNickNameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals(3, rename.getIntExtra("type", 0));
        assertEquals("f1", rename.getStringExtra("family_id"));
        assertEquals("Home", rename.getStringExtra("name"));
    }
}
