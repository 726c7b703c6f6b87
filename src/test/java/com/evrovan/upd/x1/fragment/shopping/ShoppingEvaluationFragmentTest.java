package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingEvaluationFragmentTest {

    /** The evaluation page is titled as the goods' comments. */
    @Test
    public void titledAsComments() {
        Host.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ShoppingEvaluationFragment()).commitNow();
        assertEquals(activity.getString(R.string.shopping_comment_title),
                ((TextView) activity.findViewById(R.id.tv_common_title)).getText().toString());
    }
}
