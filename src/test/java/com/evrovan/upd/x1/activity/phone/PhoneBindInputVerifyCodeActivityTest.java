package com.evrovan.upd.x1.activity.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindInputVerifyCodeActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Names the number the code went to and counts down before a new code may be asked. */
    @Test
    public void showsTheNumberAndCountsDown() {
        Host.start();
        PhoneBindInputVerifyCodeActivity activity = Robolectric.buildActivity(PhoneBindInputVerifyCodeActivity.class,
                new Intent().putExtra("PhoneNumber", "13800000001")).setup().get();
        String text = ((TextView) activity.findViewById(R.id.page_input_verifycode_text_tv)).getText().toString();
        assertTrue(text, text.endsWith("13800000001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Button retrieve = activity.findViewById(R.id.page_input_verifycode_retrieve_btn);
        assertEquals("57秒", retrieve.getText().toString());
        assertFalse(retrieve.isClickable());
    }

    /** 确定 with the code shows the loading animation and sends the code to bind the number. */
    @Test
    public void sureSendsTheCode() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            PhoneBindInputVerifyCodeActivity activity = Robolectric.buildActivity(PhoneBindInputVerifyCodeActivity.class,
                    new Intent().putExtra("PhoneNumber", "13800000001")).setup().get();
            ((TextViewWithClean) activity.findViewById(R.id.page_input_verifycode_et)).getEditText().setText("123456");
            Finger.tap(activity.findViewById(R.id.page_input_verifycode_btn));
            String sent = Host.sent(data.getRoot(), "/phone/bind/confirm.do");
            assertTrue(sent, sent.contains("code=123456"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
