package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InviteOtherMemberActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The server's invite code shows, and 分享 offers the share choices for it. */
    @Test
    public void showsTheInviteCodeAndSharesIt() throws Exception {
        Host.answer(data.getRoot(), "invite/send.do",
                "{\"code\":200,\"data\":{\"invite_code\":\"INV777\",\"url\":\"http://x1.example/invite\"}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            InviteOtherMemberActivity activity = Robolectric.buildActivity(InviteOtherMemberActivity.class).setup().get();
            Host.sent(data.getRoot(), "/invite/send.do");
            TextView code = activity.findViewById(R.id.tv_invite_num);
            for (int i = 0; i < 50 && code.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("INV777", code.getText().toString());
            Finger.tap(activity.findViewById(R.id.btn_share));
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share.isShowing());
            assertTrue(share.findViewById(R.id.wxhylayout).isShown());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
