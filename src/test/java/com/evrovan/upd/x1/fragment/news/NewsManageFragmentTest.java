package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.phone.PhoneBindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsManageFragmentTest {

    /** The message settings page: its SMS reminder row opens the phone binding screen. */
    @Test
    public void smsRowOpensPhoneBinding() {
        Host.start();
        BasePageFragActivity activity = Host.openPage("newsmanage", new Bundle());
        assertEquals(activity.getString(R.string.newsmanage),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        Finger.tap(activity.findViewById(R.id.smslayout));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneBindActivity.class.getName(), next.getComponent().getClassName());
    }
}
