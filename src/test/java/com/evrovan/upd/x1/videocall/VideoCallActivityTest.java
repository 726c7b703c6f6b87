package com.evrovan.upd.x1.videocall;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.videocall.base.CallDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    /** An incoming call (Tencent call SDK): the page shows who calls and what kind of call, with accept and hang-up;
     * back does not leave the call. */
    @Test
    public void anIncomingCallShowsTheCallerWithAcceptAndHangUp() {
        Application app = Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "0a1b2c3d4e5f");
        Intent intent = VideoCallActivity.getTencentVideoCallActivity(app, CallDirection.CallIn.getValue(), 10001L, 2,
                "Tom", "", new ArrayList<>(Arrays.asList("30001")));

        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View page = activity.getSupportFragmentManager().findFragmentByTag(VideoCallActivity.FRAGMENT_VIDEOCALL).getView();
        assertEquals("Tom", ((TextView) page.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name)).getText().toString());
        String status = ((TextView) page.findViewById(R.id.tv_connect_status)).getText().toString();
        assertTrue(status, status.startsWith(activity.getString(R.string.tv_videocall_query))
                && status.endsWith(activity.getString(R.string.tv_videocall_call)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_hangup).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_accept).getVisibility());

        // the call pages (BaseVideoCallFragment) ignore back: the call screen stays
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
