package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTestActivityTest {

    /** The Weibo voice share says so when no Weibo client is there. */
    @Test
    public void weiboShareWithoutTheClientTellsSo() {
        Host.start();
        ShareTestActivity activity = Robolectric.buildActivity(ShareTestActivity.class).setup().get();
        Finger.tap(activity.findViewById(R.id.sharesinawbvbtn));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("新浪微博客户端"));
    }
}
