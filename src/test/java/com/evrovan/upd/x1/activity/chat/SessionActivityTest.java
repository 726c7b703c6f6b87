package com.evrovan.upd.x1.activity.chat;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    /** Opened from a push, back goes to the home screen's timo tab. */
    @Test
    public void backFromAPushOpensHome() {
        Host.start();
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class,
                new Intent().putExtra("PUSH", true)).setup().get();
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("timo", next.getStringExtra("TabType"));
        assertTrue(activity.isFinishing());
    }

    /** The family chat's row shows its name and the last message kept for it (as a TCP chat packet keeps it). */
    @Test
    public void familyChatRowShowsItsLastMessage() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10001");
        ChatContactBean family = new ChatContactBean();
        family.chat_id = "20001";
        family.chattype = Constants.ChatType.FAMILYCHAT.getValue();
        family.name = "Family";
        ArrayList<ChatContactBean> contacts = new ArrayList<>();
        contacts.add(family);
        SaveOrReadUtil.saveChatContacts(RuntimeEnvironment.getApplication(), contacts, "10001");
        ChatMsgBean message = new ChatMsgBean();
        message.setId("m1");
        message.setToId("20001");
        message.setChatStyle(Constants.ChatType.FAMILYCHAT.getValue());
        message.setChattype(11);
        message.setContent("Hello");
        ChatManager.getInstance().replace2Session(message);

        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class).setup().get();
        View row = activity.findViewById(R.id.familyChat);
        assertEquals("Family", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hello", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
