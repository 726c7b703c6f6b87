package com.evrovan.upd.x1.activity.chat;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatSingleDetailActivityTest {

    /** A watch's chat lists the user and the watch; tapping the watch opens its profile. */
    @Test
    public void listsBothSidesAndOpensTheWatch() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        UserInfo.Member watch = new UserInfo.Member();
        watch.user_id = "w1";
        watch.name = "Lily";
        watch.role_type = 1;
        Constants.aui.members.clear();
        Constants.aui.members.add(watch);
        ChatContactBean contact = new ChatContactBean();
        contact.chat_id = "w1";
        contact.chattype = 2;
        contact.name = "Lily";
        contact.role_type = 1;
        List<ChatContactBean> contacts = new ArrayList<>();
        contacts.add(contact);
        SaveOrReadUtil.saveChatContacts(app, contacts, "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "w1";
        session.type = 2;

        ChatSingleDetailActivity activity = Robolectric.buildActivity(ChatSingleDetailActivity.class,
                new Intent().putExtra("Session", session)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        Finger.tapItem(grid, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyDataActivityOld.class.getName(), next.getComponent().getClassName());
        assertEquals("w1", ((UserInfo.Member) next.getSerializableExtra("member")).user_id);
    }

    /** "Clear" asks first; confirming clears the chat's history. */
    @Test
    public void clearAsksThenClearsTheHistory() {
        Context app = Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "u1");
        SaveOrReadUtil.saveChatContacts(app, new ArrayList<ChatContactBean>(), "u1");
        SessionBean session = new SessionBean();
        session.chat_id = "w1";
        session.type = 2;
        ChatSingleDetailActivity activity = Robolectric.buildActivity(ChatSingleDetailActivity.class,
                new Intent().putExtra("Session", session)).setup().get();

        Finger.tap(activity.findViewById(R.id.tv_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("清空聊天记录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        Finger.tap(dialog.findViewById(R.id.mbtnAgree));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }
}
