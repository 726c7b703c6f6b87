package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsVideoFragmentTest {

    /** A video news item opens under its title; the back arrow leaves. */
    @Test
    public void opensTitledAndLeavesOnBack() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/news/1");
        args.putString("topic", "kids");
        BasePageFragActivity activity = Host.openPage("teemoNewsVideo", args);
        assertEquals("看看", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
