package com.evrovan.upd.x1.fragment.friends;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendApplyFragmentTest {

    /** The requests page opens under its title with an empty list until the server answers; back closes it. */
    @Test
    public void opensEmptyAndBackCloses() {
        Host.start();
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        BasePageFragActivity activity = Host.openPage("friendApply", args);
        assertEquals("好友申请", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
