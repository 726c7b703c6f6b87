package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import com.evrovan.upd.x1.host.Finger;

@RunWith(RobolectricTestRunner.class)
public class TeemoAnniversaryFragmentTest {

    @Test
    public void anniversaryPageOpensWithItsTitle() throws Exception {
        Family.startApp();
        Intent intent = new Intent().putExtra("BUNDLE_KEY_NAME", EasyPageManager.teemoAudio.name())
                .putExtra("BUNDLE_KEY_ARGS", new Bundle());
        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.audio_title),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }

    /** Save (android:onClick through the page host) uploads nothing before a recording is finished. */
    @Test
    public void saveAsksForARecordingFirst() throws Exception {
        Family.startApp();
        Intent intent = new Intent().putExtra("BUNDLE_KEY_NAME", EasyPageManager.teemoAudio.name())
                .putExtra("BUNDLE_KEY_ARGS", new Bundle());
        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
        Finger.tap(activity.findViewById(R.id.btn_action_save));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请都录制完成后再点击保存", ShadowToast.getTextOfLatestToast());
    }
}
