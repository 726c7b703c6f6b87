package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingMineFragmentTest {

    /** "My shopping": the orders row opens the shop's order list. */
    @Test
    public void ordersRowOpensTheOrderList() {
        Host.start();
        BasePageFragActivity activity = Host.openPage("shoppingmine", new Bundle());
        assertEquals(activity.getString(R.string.myshopping),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        Finger.tap(activity.findViewById(R.id.rl_order));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouzanClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(YouzanClientActivity.ORDERS_ALL_URL, next.getStringExtra("url"));
    }
}
