package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsNormalFragmentTest {

    /** A news item opens with its share button in the title bar; the back arrow leaves. */
    @Test
    public void opensWithShareAndLeavesOnBack() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/news/1");
        args.putString("type", "hot");
        BasePageFragActivity activity = Host.openPage("teemoNewsNormal", args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_base_title_right_iv).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
