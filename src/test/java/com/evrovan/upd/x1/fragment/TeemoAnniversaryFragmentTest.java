package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
