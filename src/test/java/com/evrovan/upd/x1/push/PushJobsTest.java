package com.evrovan.upd.x1.push;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static Intent last(Application app, String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push connection state is relayed to the app with the state as its type. */
    @Test
    public void messageReceiverRelaysConnectionState() {
        Application app = Host.start();
        app.sendBroadcast(new Intent("com.evrovan.pushservice.action.pushstate.conn").setPackage(app.getPackageName()));
        idle();

        Intent out = last(app, "com.evrovan.test.action.message.RECEIVE");
        assertNotNull(out);
        assertEquals("com.evrovan.pushservice.action.pushstate.conn", out.getStringExtra("type"));
        assertEquals(app.getPackageName(), out.getPackage());
    }

    /** A token from the sogou channel starts the foreground push service; a vendor channel does not. */
    @Test
    public void sogouTokenStartsPushServiceVendorTokenDoesNot() {
        Application app = Host.start();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(PushCommonReciver.BROADCAST_ACTION_DEVICE_TOKEN).setPackage(app.getPackageName())
                .putExtra("from", "huawei").putExtra("device_token", "t1"));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(PushCommonReciver.BROADCAST_ACTION_DEVICE_TOKEN).setPackage(app.getPackageName())
                .putExtra("from", "sogou").putExtra("device_token", "t2"));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.evrovan.x1.ACTION.PUSH_SERVICE", started.getAction());
    }

    /** Video-call pushes: only "apply"/"invite" types count; a payload 61 s old is overdue, 30 s is not. */
    @Test
    public void videoCallPushRules() {
        Host.start();
        PushCommonReciver receiver = new PushCommonReciver();
        assertEquals(true, receiver.isVideoCallPush("{\"type\":\"invite\"}"));
        assertEquals(false, receiver.isVideoCallPush("{\"type\":\"chat\"}"));
        assertEquals(false, receiver.isVideoCallPush("not json"));

        long now = com.evrovan.upd.x1.utils.TimestampUtils.getAdjustTimeStamp();
        String fresh = "{\"source_data\":\"{\\\"data\\\":{\\\"stamp\\\":" + (now - 30_000) + "}}\"}";
        String old = "{\"source_data\":\"{\\\"data\\\":{\\\"stamp\\\":" + (now - 61_000) + "}}\"}";
        assertEquals(now - 30_000, receiver.getStamp(fresh));
        assertEquals(false, receiver.isOverDued(fresh));
        assertEquals(true, receiver.isOverDued(old));
        assertEquals(0, receiver.getStamp("{}"));
    }

    /** The sogou service turns a received message into the app's receive broadcast. */
    @Test
    public void sogouServiceForwardsReceivedMessage() {
        Application app = Host.start();
        Intent in = new Intent("com.evrovan.pushservice.action.message.RECEIVE")
                .putExtra("payload", "{\"x\":1}").putExtra("message_id", "s5");
        ServiceController<SogouPushReceiveService> controller = Robolectric.buildService(SogouPushReceiveService.class, in);
        controller.create().startCommand(0, 1);
        idle();

        Intent out = last(app, "sogou.timo.push.message.receive");
        assertEquals("sogou", out.getStringExtra("from"));
        assertEquals("s5", out.getStringExtra("msg_id"));
        assertEquals("{\"x\":1}", out.getStringExtra("msg"));
    }

    /** The push service runs in the foreground with its ongoing notification. */
    @Test
    public void pushServiceShowsOngoingNotification() {
        Host.start();
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("糖猫正在运行中...", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
    }

    /** A tap on the customer service push (handed the app's context) opens the help page. */
    @Test
    public void customerServicePushOpensTheHelpPage() {
        Application app = Host.start();
        Constants.aui = new AllUserInfo();
        UserInfo.Member mother = new UserInfo.Member();
        mother.user_id = "5";
        mother.phone = "13800138000";
        Constants.aui.members.add(mother);
        LocalVariable.getInstance().saveStrSP("userid", "5");
        LocalVariable.getInstance().setToken("tok");
        try {
            PushHelper.getInstance().clickCustomAction(app, "{\"page\":\"customerService\"}");

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(3, started.getIntExtra("JumpType", 0));
        } finally {
            Constants.aui = new AllUserInfo();
        }
    }
}
