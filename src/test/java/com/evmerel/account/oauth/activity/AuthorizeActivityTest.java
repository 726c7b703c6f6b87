package com.evmerel.account.oauth.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /** The page reports its steps to the account server unless the phone is offline; here it is. */
    private static void offline(android.app.Application app) {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The page loads the auth url; reaching the redirect url hands its code back and closes. */
    @Test
    public void redirectWithCodeReturnsItAndCloses() {
        offline(Host.start());
        Intent intent = new Intent().putExtra("url", "https://passport.example/oauth/2.0/authorize?client_id=1")
                .putExtra("redirect_uri", "https://app.example/cb");
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
        ViewGroup layout = activity.findViewById(activity.getResources().getIdentifier("webview_layout", "id", activity.getPackageName()));
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals("https://passport.example/oauth/2.0/authorize?client_id=1", shadowOf(web).getLastLoadedUrl());

        // another page on the way is left to the web view
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://passport.example/login"));
        assertFalse(activity.isFinishing());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/cb?code=abc&state=s"));
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("abc", shadow.getResultIntent().getStringExtra("code"));
    }

    /** Without an auth url the page does not open. */
    @Test
    public void noUrlClosesAtOnce() {
        offline(Host.start());
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}
