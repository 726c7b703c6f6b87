package com.evrovan.upd.x1.maptrace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapTraceActivityTest {

    /** The history trace of the child opened from the location screen shows today's trace with the child's head selected. */
    @Test
    public void showsTodaysTraceOfTheChild() {
        Host.start();
        LocalVariable.getInstance().setPolicyConfirm();
        AppContext.getInstance().initSDK();
        MapFamily.signIn();
        MapTraceActivity activity = Robolectric.buildActivity(MapTraceActivity.class,
                new Intent().putExtra("currentUserId", MapFamily.CHILD)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(activity.getString(R.string.history_trace),
                ((TextView) activity.findViewById(R.id.fragment_base_title_tv)).getText().toString());
        assertEquals(activity.getString(R.string.tv_today),
                ((TextView) activity.findViewById(R.id.tv_current_day)).getText().toString());
        ViewGroup roles = activity.findViewById(R.id.ll_roles);
        assertEquals(1, roles.getChildCount());
        assertEquals(DensityUtil.dip2px(80), roles.getChildAt(0).findViewById(R.id.iv_headview).getLayoutParams().width);
    }
}
