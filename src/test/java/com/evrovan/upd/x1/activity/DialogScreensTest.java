package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's small dialog screens. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The notice shows its title, message and button text; type 1 goes home on the button. */
    @Test
    public void noticeShowsMessageAndGoesHomeForType1() {
        Host.start();
        NoticeDiaolgActivity activity = Robolectric.buildActivity(NoticeDiaolgActivity.class, new Intent()
                .putExtra("title", "Note").putExtra("msg", "Watch is charging").putExtra("BtnStr", "OK")
                .putExtra("Type", 1)).setup().get();
        assertEquals("Note", text(activity, R.id.tv_title));
        assertEquals("Watch is charging", text(activity, R.id.content));
        assertEquals("OK", text(activity, R.id.btn_know));

        Finger.tap(activity.findViewById(R.id.btn_know));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The size-limit state shows its tip and closes after 2 s, not before. */
    @Test
    public void sendToTimoSizeLimitClosesAfterTwoSeconds() {
        Host.start();
        SendToTimoDialogActivity activity = Robolectric.buildActivity(SendToTimoDialogActivity.class,
                new Intent().putExtra("state", SendToTimoDialogActivity.SIZE)).setup().get();
        assertEquals(activity.getString(R.string.tv_send_2_timo_tips_2), text(activity, R.id.tv_content));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    /** The waiting state keeps the 10 s fallback close. */
    @Test
    public void sendToTimoWaitingClosesAfterTenSeconds() {
        Host.start();
        SendToTimoDialogActivity activity = Robolectric.buildActivity(SendToTimoDialogActivity.class,
                new Intent().putExtra("state", SendToTimoDialogActivity.WAIT)).setup().get();
        assertEquals(activity.getString(R.string.tv_send_2_timo_tips_1), text(activity, R.id.tv_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    /** The two-button dialog shows its text and buttons; type 1 (firmware) without a title hides it. */
    @Test
    public void commonDialogShowsItsTexts() {
        Host.start();
        CommonDialogActivity activity = Robolectric.buildActivity(CommonDialogActivity.class, new Intent()
                .putExtra("type", 1).putExtra("content", "New firmware").putExtra("oktext", "Upgrade")
                .putExtra("canceltext", "Later").putExtra("userid", "u42")).setup().get();
        assertEquals("New firmware", text(activity, R.id.content));
        assertEquals("Upgrade", text(activity, R.id.ok));
        assertEquals("Later", text(activity, R.id.cancel));
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    /** A forced logout: the message shows with one button; ok clears the token and goes to sign-in marked forcelogout. */
    @Test
    public void forcedLogoutDialogSignsOut() {
        Host.start();
        LocalVariable.getInstance().setToken("tok");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra("msg", "Signed in on another phone").putExtra("forcelogout", true)).setup().get();
        assertEquals("Signed in on another phone", text(activity, R.id.content));
        assertEquals(activity.getString(R.string.tv_i_know), text(activity, R.id.btn_know));
        assertFalse(activity.findViewById(R.id.tv_record_know).isShown()); // the notice's one button

        Finger.tap(activity.findViewById(R.id.btn_know));
        assertEquals("", LocalVariable.getInstance().getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("forcelogout", false));
        assertTrue(activity.isFinishing());
    }

    /** The feedback pop-up opens its web page on the picture. */
    @Test
    public void feedbackDialogOpensItsPage() {
        Host.start();
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra("DialogType", "FeedBack").putExtra("http_url", "https://127.0.0.1/fb")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_feedback).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_normal).getVisibility());

        Finger.tap(activity.findViewById(R.id.iv_bg));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/fb", next.getStringExtra("url"));
    }

    /** An SOS arriving while the feedback pop-up shows replaces it. */
    @Test
    public void sosReplacesAShownFeedbackPopUp() {
        Host.start();
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(
                DialogActivity.class, new Intent().putExtra("DialogType", "FeedBack")).setup();
        ChatMsgBean sos = new ChatMsgBean();
        sos.setExt("{}");
        sos.setContent("help");
        controller.newIntent(new Intent().putExtra("DialogType", "sos").putExtra("ChatMsgBean", sos));
        DialogActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.soslayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_feedback).getVisibility());
    }

    /** The test screen shows its location layout. */
    @Test
    public void testScreenShowsItsLayout() {
        Host.start();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.layout_map) != null);
    }
}
