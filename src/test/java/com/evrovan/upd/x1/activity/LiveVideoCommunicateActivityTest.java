package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoCommunicateActivityTest {

    /** An incoming video call shows the caller and the request with accept; hanging up rejects it and the screen closes. */
    @Test
    public void anIncomingCallCanBeRejected() {
        Host.start();
        Intent intent = new Intent().putExtra("type", 0).putExtra("callId", 5).putExtra("callType", 2)
                .putExtra("LocalUserId", "10001").putExtra("userName", "Tom")
                .putStringArrayListExtra("callMembers", new ArrayList<>(Arrays.asList("30001")));
        LiveVideoCommunicateActivity activity = Robolectric.buildActivity(LiveVideoCommunicateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Tom", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        String status = ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
        assertTrue(status, status.startsWith("请求") && status.endsWith("通话"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_accept).getVisibility());

        Finger.tap(activity.findViewById(R.id.iv_hangup));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
