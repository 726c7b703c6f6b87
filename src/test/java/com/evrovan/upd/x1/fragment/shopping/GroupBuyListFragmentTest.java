package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupBuyListFragmentTest {

    /** The group-buy list uses its own title bar; its back arrow leaves. */
    @Test
    public void opensInItsOwnLayout() {
        Host.start();
        Bundle args = new Bundle();
        args.putString("alias", "g15"); // by alias: item id unknown until the goods arrive
        BasePageFragActivity activity = Host.openPage("shoppinggrouplist", args);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_base_title).getVisibility());

        Finger.tap(activity.findViewById(R.id.img_left));
        assertTrue(activity.isFinishing());
    }
}
