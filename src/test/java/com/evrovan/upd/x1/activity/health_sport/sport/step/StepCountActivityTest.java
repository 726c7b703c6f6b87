package com.evrovan.upd.x1.activity.health_sport.sport.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.activity.health_sport.sport.SportBaseActivity;
import com.evrovan.upd.x1.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StepCountActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Today's steps as medical/stepSport.do answers them: the goal left, the distance and the ranks. */
    @Test
    public void todayShowsTheStepsAgainstTheGoalAndTheRanks() throws Exception {
        long now = System.currentTimeMillis();
        Host.answer(data.getRoot(), "medical/stepSport.do", ("{\"code\":200,\"message\":\"ok\",\"data\":{\"date_type\":1,\"total\":4000,"
                + "\"target\":8000,\"miles\":2.456,\"calorie\":120.2,\"date_start\":" + (now - 86400000L * 30)
                + ",\"date_end\":" + now + ",\"history\":[],"
                + "\"nation_rank\":{\"title\":\"National\",\"rank\":3,\"percent\":42,\"order\":[]}}}")
                );
        Process server = Host.startServer(data.getRoot());
        try {
            Family.startApp();
            StepCountActivity activity = Robolectric.buildActivity(StepCountActivity.class,
                    new Intent().putExtra(SportBaseActivity.USER_ID, Family.CHILD)).setup().get();
            TextView goal = activity.findViewById(R.id.tv_day_goal);
            String expected = activity.getString(R.string.tip_target_goal, 8000);
            for (int i = 0; i < 50 && !expected.contentEquals(goal.getText()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(expected, goal.getText().toString());
            View dayFigures = activity.findViewById(R.id.layout_step_dis_cal);
            assertEquals("2.46", ((TextView) dayFigures.findViewById(R.id.tv_sport_distance)).getText().toString());
            assertEquals("121", ((TextView) dayFigures.findViewById(R.id.tv_sport_calories)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_range_container).getVisibility());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
