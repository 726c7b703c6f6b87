package com.evrovan.upd.x1.fragment.interestingdubbing;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterestingDubbingFragmentTest {

    /** The dubbing page of a child opens with its title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        args.putString("user_id", Family.CHILD);
        args.putInt("dubbing_switch", 1);
        BasePageFragActivity activity = Host.openPage("interestingdubbing", args);
        assertEquals("糖猫趣配音", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }
}
