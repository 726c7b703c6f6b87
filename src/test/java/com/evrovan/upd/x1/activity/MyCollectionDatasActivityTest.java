package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionDatasActivityTest {

    /** With nothing collected the empty notice shows and the menu button does nothing. */
    @Test
    public void withNoCollectionsShowsTheEmptyNotice() {
        Host.start();
        MyCollectionDatasActivity activity = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
        assertEquals(activity.getString(R.string.mycollec),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nulllayout).getVisibility());
        assertFalse(activity.findViewById(R.id.activity_base_title_right_iv).isClickable());
    }
}
