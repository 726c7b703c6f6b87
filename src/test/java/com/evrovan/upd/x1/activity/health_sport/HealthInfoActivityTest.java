package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthInfoActivityTest {

    @Test
    public void outdoorInfoShowsTheChildAndTheOutdoorTarget() throws Exception {
        Family.startApp();
        Intent intent = new Intent().putExtra("userId", Family.CHILD).putExtra("isOutDoor", true);
        HealthInfoActivity activity = Robolectric.buildActivity(HealthInfoActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.layout_header).findViewById(R.id.tv_title);
        assertEquals("Tom的身体信息", title.getText().toString());
        TextView goal = activity.findViewById(R.id.mrlGoal).findViewById(R.id.tvTitle);
        assertEquals(activity.getString(R.string.outdoor_target), goal.getText().toString());
        TextView target = activity.findViewById(R.id.mrlTargetSwitch).findViewById(R.id.tvTitle);
        assertEquals(activity.getString(R.string.text_sport_time), target.getText().toString());
    }
}
