package com.evrovan.upd.x1.activity.chat;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.StrangerProfileActivity;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupCustomActivityTest {

    private static ChatContactBean.Member member(String id, int roleType) {
        ChatContactBean.Member m = new ChatContactBean.Member();
        m.userid = id;
        m.name = id;
        m.role_type = roleType;
        return m;
    }

    /** A custom group shows its name and members; a member outside the family opens the stranger profile. */
    @Test
    public void showsTheGroupAndOpensAStranger() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        ChatContactBean group = new ChatContactBean();
        group.chat_id = "g1";
        group.chattype = 1;
        group.member = new ArrayList<>();
        group.member.add(member("u1", 2));
        group.member.add(member("s1", 0));
        SaveOrReadUtil.saveChatContacts(app, new ArrayList<>(Collections.singletonList(group)), "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "g1";
        session.type = 1;
        session.name = "Picnic";

        ChatGroupCustomActivity activity = Robolectric.buildActivity(ChatGroupCustomActivity.class,
                new Intent().putExtra("Session", session)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // the page's own name, in its name row, not a member cell's
        TextView name = activity.findViewById(R.id.layout_name).findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        assertEquals("Picnic", name.getText().toString());
        Finger.tapItem(grid, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StrangerProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", ((ChatContactBean.Member) next.getSerializableExtra("Member")).userid);
    }

    /** "Exit group" asks before the user leaves the group. */
    @Test
    public void exitAsksFirst() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        ChatContactBean group = new ChatContactBean();
        group.chat_id = "g1";
        group.chattype = 1;
        group.member = new ArrayList<>(Collections.singletonList(member("u1", 2)));
        SaveOrReadUtil.saveChatContacts(app, new ArrayList<>(Collections.singletonList(group)), "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "g1";
        session.type = 3;
        session.name = "Picnic";
        ChatGroupCustomActivity activity = Robolectric.buildActivity(ChatGroupCustomActivity.class,
                new Intent().putExtra("Session", session)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_exitgroup).getVisibility());

        Finger.tap(activity.findViewById(R.id.tv_exitgroup));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("退出后不会再接收此群消息", ((TextView) ask.findViewById(R.id.content)).getText().toString());
    }
}
