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

import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;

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

    /** The README's calling lines open the page on the auth url; its redirect with a code closes it and the
     *  caller's callback reads status 0 and the code. */
    @Test
    public void redirectWithCodeReturnsItAndCloses() {
        android.app.Application app = Host.start();
        offline(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final OauthResult[] handed = new OauthResult[1];
        Oauth oauth = new Oauth.Builder(caller).setAppID("1").setRedirectUrl("https://app.example/cb").setScope("base").build();
        oauth.requestCode(new OauthCallback() {
            public void onStartLoading() { }
            public void onResult(OauthResult result) { handed[0] = result; }
            public void onEndLoading() { }
        });
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ViewGroup layout = activity.findViewById(activity.getResources().getIdentifier("webview_layout", "id", activity.getPackageName()));
        WebView web = (WebView) layout.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://passport.account.example/oauth/2.0/authorize?") && url.contains("client_id=1")
                && url.contains("response_type=code") && url.contains("redirect_uri=https%3A%2F%2Fapp.example%2Fcb"));

        // another page on the way is left to the web view
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://passport.example/login"));
        assertFalse(activity.isFinishing());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/cb?code=abc&state=s"));
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("abc", shadow.getResultIntent().getStringExtra("code"));
        assertEquals(0, handed[0].getStatusCode());
        assertEquals("abc", handed[0].getCode());
    }

    /** Without an auth url the page does not open. */
    @Test
    public void noUrlClosesAtOnce() {
        offline(Host.start());
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}
