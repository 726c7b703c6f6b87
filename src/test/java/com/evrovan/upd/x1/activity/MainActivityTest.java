package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrovan.passportsdk.activity.LoginV2Activity;
import com.evrovan.upd.x1.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A sign-in the server refuses shows the server's word. */
    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        Host.answer(data.getRoot(), "login/passport/login.do", "{\"code\":403,\"message\":\"账号已停用\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("userid", "10001").putExtra("token", "abc")).setup().get();
            Robolectric.buildActivity(LoginV2Activity.class, shadowOf(activity).getNextStartedActivity()).create();
            for (int i = 0; i < 50 && !ShadowToast.showedToast("账号已停用"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(ShadowToast.showedToast("账号已停用"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
