package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingPushControlFragmentTest {

    /** The shop-push switch shows the stored setting, with its name and explanation. */
    @Test
    public void showsTheStoredSwitch() {
        Host.start();
        LocalVariable.getInstance().saveIntSP(ShoppingPushControlFragment.KEY_SHOP_PUSH_CONTROL, 1);
        BasePageFragActivity activity = Host.openPage("shoppingpushcontrol", new Bundle());
        assertEquals(R.drawable.on,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.news_feedback_content),
                ((TextView) activity.findViewById(R.id.tv_detail)).getText().toString());
    }
}
