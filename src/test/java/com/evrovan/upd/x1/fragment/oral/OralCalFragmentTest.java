package com.evrovan.upd.x1.fragment.oral;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OralCalFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** When the photo cannot be checked the page says the upload failed; tapping the photo hides the bars. */
    @Test
    public void failedUploadIsToldAndTapTogglesTheBars() throws Exception {
        Host.start();
        Bundle args = new Bundle();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sum.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        args.putString("imgurl", photo.getPath());
        BasePageFragActivity activity = Host.openPage("oral", args);
        TextView desc = activity.findViewById(R.id.tv_result_desc);
        String failed = activity.getString(R.string.oral_result_fail1);
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until && !failed.equals(desc.getText().toString())) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(failed, desc.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bar_loading).getVisibility());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        Finger.tap(activity.findViewById(R.id.iv_img));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title).getVisibility());
    }

    /** With one sum of two wrong the page says the sums were checked and some are wrong. */
    @Test
    public void aWrongSumIsTold() throws Exception {
        Host.answer(data.getRoot(), "ai/exam/judge.do", "{\"code\":200,\"data\":[{\"result\":5,\"flag\":1,\"frame\":[\"1,1\",\"9,9\"]},"
                + "{\"result\":7,\"flag\":0,\"frame\":[\"1,20\",\"9,29\"]}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            File photo = new File(data.getRoot(), "sums.jpg");
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            Bundle args = new Bundle();
            args.putString("imgurl", photo.getPath());
            BasePageFragActivity activity = Host.openPage("oral", args);
            Host.sent(data.getRoot(), "/ai/exam/judge.do");
            TextView desc = activity.findViewById(R.id.tv_result_desc);
            for (int i = 0; i < 50 && activity.findViewById(R.id.bar_loading).getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("批改完成，有算式算错了", desc.getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
