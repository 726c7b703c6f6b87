package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleCustemHeadFragmentTest {

    /** Lists the watch's level-3 portraits; the current one is chosen and returned on back. */
    @Test
    public void backReturnsTheCurrentPortrait() {
        Host.start();
        LocalVariable.getInstance().setHeadPortraits("{\"portraits\":[{\"id\":\"p1\",\"level\":3},"
                + "{\"id\":\"p0\",\"level\":1},{\"id\":\"p2\",\"level\":3}]}", 1);
        Bundle args = new Bundle();
        args.putInt("FromWhere", 1);
        args.putString("PortraitId", "p2");
        BasePageFragActivity activity = Host.openPage("roleCustemHead", args);
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_role_custom_head)).getAdapter().getCount());
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PortraitPackageBean.Portraits chosen = (PortraitPackageBean.Portraits)
                shadowOf(activity).getResultIntent().getSerializableExtra("Portraits");
        assertEquals("p2", chosen.id);
    }
}
