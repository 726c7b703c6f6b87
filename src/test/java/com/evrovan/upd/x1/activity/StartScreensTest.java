package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The guide, the web screen and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /** On the last guide page the dots hide; its button records the guide as seen and, with no token, goes to sign-in. */
    @Test
    public void guideLastPageLeadsToSignInWithoutToken() {
        Host.start();
        LocalVariable.getInstance().setToken("");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        LinearLayout dots = activity.findViewById(R.id.indicator);
        assertEquals(3, dots.getChildCount());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dots.getChildAt(0).getVisibility());

        Finger.tap(activity.findViewById(R.id.ib_btn));
        assertTrue(LocalVariable.getInstance().getBoolSP("Guide_View"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A signed-in user with a bound watch goes from the guide to home, keeping the page to jump to. */
    @Test
    public void guideLeadsBoundUserHome() {
        Host.start();
        LocalVariable.getInstance().setToken("tok");
        Constants.aui = new AllUserInfo();
        Constants.aui.isprofile = 1;
        Constants.aui.isBind = 1;
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra("PageJump", "chat")).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        Finger.tap(activity.findViewById(R.id.ib_btn));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat", next.getStringExtra("pagejump"));
        Constants.aui = new AllUserInfo();
    }

    /** An address without a scheme is loaded over http; "_fr=0" asks for the page's own back button instead of the title bar. */
    @Test
    public void webScreenLoadsAddressWithScheme() {
        Host.start();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Help").putExtra("url", "127.0.0.1/help?_fr=0")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/help?_fr=0", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
    }

    /** A shop link inside the page opens the shopping tab of home. */
    @Test
    public void webScreenShopLinkOpensShoppingTab() {
        Host.start();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/page")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "timo://kfeshopdetail"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shopping", next.getStringExtra("TabType"));
    }

    /** A page's video goes full screen in place of the page; leaving full screen brings the page back. */
    @Test
    public void webScreenVideoFullScreenTakesThePagesPlace() {
        Host.start();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/page")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> { });
        assertTrue(video.isShown());
        assertNull(web.getParent());
        chrome.onHideCustomView();
        assertTrue(web.isShown());
        assertNull(video.getParent());
    }

    /** The web screen does not always allow mixed content, so an HTTPS page loads no plain-HTTP scripts. */
    @Test
    public void webScreenDoesNotAlwaysAllowMixedContent() {
        Host.start();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://127.0.0.1/page")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertNotEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** A member without manage permission lands on the social tab of home. */
    @Test
    public void homeOpensSocialTabWithoutManagePermission() {
        Host.start();
        LocalVariable.getInstance().setToken("tok");
        LocalVariable.getInstance().saveStrSP("Permission", "2");
        LocalVariable.getInstance().saveShowGuide2(true); // the tab guides were seen before
        System.loadLibrary("map"); // the watch tab's map engine, which the app loads as it starts (AppContext)
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals("social", tabs.getCurrentTabTag());
        android.support.v4.app.Fragment social = activity.getSupportFragmentManager().findFragmentByTag("social");
        assertTrue(social instanceof com.evrovan.upd.x1.fragment.SocialFragment);
        assertTrue(social.isAdded() && !social.isDetached());
    }
}
