package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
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
public class PhoneBindActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** With no phone bound the screen offers binding, and the button opens the number screen. */
    @Test
    public void unboundOffersBinding() {
        Host.start();
        PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        assertEquals(activity.getString(R.string.smsbindbtn), ((Button) activity.findViewById(R.id.bindbtn)).getText().toString());
        assertEquals(activity.getString(R.string.smsbindcontent1),
                ((TextView) activity.findViewById(R.id.bindcontent1)).getText().toString());
        Finger.tap(activity.findViewById(R.id.bindbtn));
        assertEquals(PhoneBindInputNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A bound number is unbound from the title's icon once the user confirms 解绑. */
    @Test
    public void boundNumberIsUnbound() throws Exception {
        Host.answer(data.getRoot(), "phone/bind/info.do",
                "{\"code\":200,\"data\":{\"binded\":1,\"connected\":0,\"open\":1,\"phone\":\"13800000001\"}}");
        Process server = Host.startServer(data.getRoot());
        try {
            PhoneBindActivity activity = openBound();
            Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.unbound));
            assertTrue(Host.sent(data.getRoot(), "/phone/bind/unbind.do").contains("stamp="));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** Unbinding right after cancelling the SMS switch-off (its "已取消" still showing) shows the unbinding popup. */
    @Test
    public void unbindRightAfterCancellingTheSwitchOff() throws Exception {
        Host.answer(data.getRoot(), "phone/bind/info.do",
                "{\"code\":200,\"data\":{\"binded\":1,\"connected\":0,\"open\":1,\"phone\":\"13800000001\"}}");
        Process server = Host.startServer(data.getRoot());
        try {
            PhoneBindActivity activity = openBound();
            Finger.tap(activity.findViewById(R.id.associationbtn));
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.dialog_btn_no));
            Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.unbound));
            assertEquals(activity.getString(R.string.tv_unbinding), ((TextView) activity.findViewById(R.id.verifing)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** Opens the screen and waits until the stand-in server's bound number shows (the button offers a change). */
    private static PhoneBindActivity openBound() throws InterruptedException {
        Host.start();
        PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        Button bind = activity.findViewById(R.id.bindbtn);
        for (int i = 0; i < 50 && !activity.getString(R.string.tv_change_phone_num).contentEquals(bind.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return activity;
    }
}
