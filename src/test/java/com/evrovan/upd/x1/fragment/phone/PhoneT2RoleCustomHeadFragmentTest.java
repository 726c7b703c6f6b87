package com.evrovan.upd.x1.fragment.phone;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneT2RoleCustomHeadFragmentTest {

    /** Lists the level-3 rings' heads; a tapped one is returned. */
    @Test
    public void tappedHeadIsReturned() {
        Host.start();
        LocalVariable.getInstance().setRings("[{\"id\":1,\"portrait_id\":11,\"level\":3,\"photo\":\"a\"},"
                + "{\"id\":2,\"portrait_id\":12,\"level\":1},{\"id\":3,\"portrait_id\":13,\"level\":3,\"photo\":\"b\"}]");
        Bundle args = new Bundle();
        args.putLong("PortraitId", 11L);
        BasePageFragActivity activity = Host.openPage("roleCustomT2Head", args);
        ListView list = activity.findViewById(R.id.lv_role_custom_head);
        assertEquals(2, list.getAdapter().getCount());
        Finger.tapItem(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(13L, ((RingBean) shadowOf(activity).getResultIntent().getParcelableExtra("RingBean")).portrait_id);
    }
}
