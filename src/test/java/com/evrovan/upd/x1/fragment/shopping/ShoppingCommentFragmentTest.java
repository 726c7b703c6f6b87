package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCommentFragmentTest {

    /** The comment list is titled as such; the title's back arrow closes it. */
    @Test
    public void titledAndClosesOnBack() {
        Host.start();
        Bundle args = new Bundle();
        args.putInt("item_id", 15);
        BasePageFragActivity activity = Host.openPage("shoppingcommentlist", args);
        assertEquals(activity.getString(R.string.shopping_detail_comment),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
