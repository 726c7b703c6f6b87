package com.evrovan.upd.x1.dev;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.URLSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The hidden developer screens. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {

    /** A wrong password keeps the settings hidden; the right one shows them, and a server can be chosen. */
    @Test
    public void passwordUnlocksServerChoice() {
        Host.start();
        DevActivity activity = Robolectric.buildActivity(DevActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.et_password);

        password.setText("guess");
        Finger.tap(activity.findViewById(R.id.btn_confirm));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, password.getVisibility());

        password.setText("<DEV_PASSWORD>");
        Finger.tap(activity.findViewById(R.id.btn_confirm));
        assertEquals(View.GONE, password.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose).getVisibility());

        Finger.tap(activity.findViewById(R.id.rl_choose));
        AlertDialog servers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TeemoServerType before = URLSP.getInstance().getServerType();
        try {
            Finger.tap(servers.getWindow().findViewById(R.id.tv_test));
            assertEquals(TeemoServerType.TEST, URLSP.getInstance().getServerType());
            assertEquals("TEST", ((TextView) activity.findViewById(R.id.tv_server_type)).getText().toString());
        } finally {
            URLSP.getInstance().setServerType(before); // the setting outlives this test in the JVM
        }
    }

    /** The H5 door opens the typed address in the web screen; an empty address only warns. */
    @Test
    public void inputUrlOpensWebScreen() {
        Host.start();
        InputUrlActivity activity = Robolectric.buildActivity(InputUrlActivity.class).setup().get();
        Finger.tap(activity.findViewById(R.id.btn_go));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("url不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_url)).setText("https://127.0.0.1/h5");
        Finger.tap(activity.findViewById(R.id.btn_go));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDevActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/h5", next.getStringExtra("url"));
    }

    /** The web screen loads the address with JavaScript on. */
    @Test
    public void webDevLoadsTheUrl() {
        Host.start();
        WebDevActivity activity = Robolectric.buildActivity(WebDevActivity.class,
                new Intent().putExtra("url", "https://127.0.0.1/h5")).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://127.0.0.1/h5", shadowOf(web).getLastLoadedUrl());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
    }
}
