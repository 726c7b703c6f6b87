package com.evrovan.upd.x1.activity;

import org.robolectric.shadows.ShadowToast;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackDetailActivityTest {

    private static int drawable(FeedBackDetailActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Each notice switch shows the state the caller passed in. */
    @Test
    public void switchesShowThePushSettings() {
        Host.start();
        FeedBackDetailActivity activity = Robolectric.buildActivity(FeedBackDetailActivity.class,
                new Intent().putExtra("pushConfigStatus", new int[]{1, 0, 0, 1})).setup().get();
        assertEquals(R.drawable.on, drawable(activity, R.id.iv_choose1));
        assertEquals(R.drawable.off, drawable(activity, R.id.iv_choose2));
        assertEquals(R.drawable.off, drawable(activity, R.id.iv_choose3));
        assertEquals(R.drawable.on, drawable(activity, R.id.iv_choose4));
    }

    /** Clearing the feedback chat asks first, then deletes it. */
    @Test
    public void deleteChatHistoryAsksThenDeletes() {
        Host.start();
        FeedBackDetailActivity activity = Robolectric.buildActivity(FeedBackDetailActivity.class, new Intent()).setup().get();
        Finger.tap(activity.findViewById(R.id.tv_delete_chat_history));
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mbtnAgree));
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }
}
