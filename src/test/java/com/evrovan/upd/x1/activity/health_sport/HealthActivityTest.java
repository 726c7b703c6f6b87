package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HealthDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

/** The health home: the child's steps against the target and the news list. */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {

    @Test
    public void homeShowsTheKeptProfileAndOpensARankEntry() throws Exception {
        Family.startApp();
        // the profiles as medical/profile answers them, kept by the app
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":0,"
                + "\"current_step\":4321,\"target_step\":6000,\"dynamic\":[{\"id\":1,\"type\":\"rank\",\"content\":\"3rd\"}]}]");
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        assertEquals("糖猫运动", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals("4321", ((TextView) activity.findViewById(R.id.tv_baby_steps)).getText().toString());
        assertEquals("目标：6000", ((TextView) activity.findViewById(R.id.tv_baby_targetsteps)).getText().toString());

        ListView list = activity.findViewById(R.id.listview);
        Finger.tapItem(list, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ShowType", -1));
    }

    /** A child still without a profile gets "Next", which opens the profile setup. */
    @Test
    public void nextOpensTheProfileSetup() throws Exception {
        Family.startApp();
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":1}]");
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        View next = activity.findViewById(R.id.tv_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        Finger.tap(next);
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthSetActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(Family.CHILD, setup.getStringExtra("UserId"));
    }
}
