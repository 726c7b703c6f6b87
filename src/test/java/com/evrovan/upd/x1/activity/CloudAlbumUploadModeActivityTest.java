package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrovan.upd.x1.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumUploadModeActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Shows the mode it was given, switches on a tap the server accepts and hands the mode back on leaving. */
    @Test
    public void tappingAnyNetworkMarksItAndBackReturnsTheMode() throws Exception {
        Host.answer(data.getRoot(), "cloud/image/set.do", "{\"code\":200,\"message\":\"ok\",\"data\":{}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudAlbumUploadModeActivity.class)
                    .putExtra("baby_Id", "7").putExtra("uploadMode", 1);
            CloudAlbumUploadModeActivity activity = Robolectric.buildActivity(CloudAlbumUploadModeActivity.class, intent)
                    .setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_onlyWiFi).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.iv_WiFiAnd2G).getVisibility());

            Finger.tap(activity.findViewById(R.id.ll_WiFiAnd2G));
            Host.sent(data.getRoot(), "/cloud/image/set.do");
            for (int i = 0; i < 10; i++) { // the answer reaches the screen
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(View.GONE, activity.findViewById(R.id.iv_onlyWiFi).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_WiFiAnd2G).getVisibility());

            Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("uploadMode", 0));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
