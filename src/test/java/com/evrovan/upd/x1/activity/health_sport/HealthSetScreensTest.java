package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

import java.time.Duration;

/** The first-time health set-up: height and weight (HealthSetActivity), the body report
 * (HealthReportActivity) and the step target (HealthSetTargetActivity). */
@RunWith(RobolectricTestRunner.class)
public class HealthSetScreensTest {

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static HealthSetActivity enter(String height, String weight) {
        HealthSetActivity activity = Robolectric.buildActivity(HealthSetActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        ((TextViewWithClean) activity.findViewById(R.id.et_set_height)).getEditText().setText(height);
        ((TextViewWithClean) activity.findViewById(R.id.et_set_weight)).getEditText().setText(weight);
        Finger.tap(activity.findViewById(R.id.nextimg));
        return activity;
    }

    @Test
    public void heightAndWeightGoToTheReport() {
        HealthSetActivity activity = enter("135.5", "30");
        assertEquals("Tom的身高体重", text(activity, R.id.activity_base_title_tv));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(135.5f, report.getFloatExtra("height", 0), 0.001f);
        assertEquals(30f, report.getFloatExtra("weight", 0), 0.001f);
        assertEquals("FromInitSet", report.getStringExtra("From"));
    }

    @Test
    public void unlikelyHeightIsRefused() {
        assertNull(shadowOf(enter("201", "30")).getNextStartedActivity());
    }

    /** The body report of a BMI percentile of 50 (its second band: 10 to 60), kept from before. */
    private static HealthReportActivity report() {
        HealthDataManager.saveMedicalReport(Family.CHILD, "{\"bmi_desc\":\"Normal build\",\"weight_desc\":\"Normal weight\","
                + "\"bmi_percentile\":50,\"percentile1\":10,\"percentile2\":60,\"percentile3\":90,"
                + "\"target_step\":8000,\"suggest_step\":9000,\"max_step\":20000,\"min_step\":1000}");
        Intent intent = new Intent().putExtra("UserId", Family.CHILD).putExtra("height", 135.5f)
                .putExtra("weight", 30f).putExtra("From", "FromInitSet");
        HealthReportActivity activity = Robolectric.buildActivity(HealthReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the window shown, with focus
        return activity;
    }

    @Test
    public void reportShowsTheStoredReport() {
        HealthReportActivity activity = report();
        assertEquals("Tom的体型", text(activity, R.id.activity_base_title_tv));
        assertEquals("Normal build", text(activity, R.id.tv_report));
        assertEquals("30.0", text(activity, R.id.tv_weight));

    }

    /** Opened from a push, as PushHelper opens it (no float height), the report shows the kept profile's weight. */
    @Test
    public void reportFromAPushShowsTheKeptWeight() {
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":0,\"height\":128.0,\"weight\":26.5}]");
        report(); // the stored report
        Intent intent = new Intent().putExtra("UserId", Family.CHILD).putExtra("height", -1).putExtra("From", "FromInitSet");
        HealthReportActivity activity = Robolectric.buildActivity(HealthReportActivity.class, intent).setup().get();
        assertEquals("26.5", text(activity, R.id.tv_weight));
    }

    /** The weight bubble, placed as the window gets focus, points into its band. */
    @Test
    public void theBubbleLiesOnItsBand() {
        HealthReportActivity activity = report();
        View bubble = activity.findViewById(R.id.layout_thumb);
        View band = activity.findViewById(R.id.layout_2);
        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        int centre = at[0] + bubble.getWidth() / 2;
        band.getLocationOnScreen(at);
        assertTrue(centre + " on " + at[0] + "+" + band.getWidth(), centre > at[0] && centre < at[0] + band.getWidth());
    }

    @Test
    public void targetScreenShowsTheTarget() {
        Intent intent = new Intent().putExtra("UserId", Family.CHILD).putExtra("Target", 8000)
                .putExtra("suggest_step", 9000).putExtra("MaxStep", 20000).putExtra("MinStep", 1000)
                .putExtra("From", "FromInitSet");
        HealthSetTargetActivity activity = Robolectric.buildActivity(HealthSetTargetActivity.class, intent).setup().get();
        assertEquals("Tom的运动目标", text(activity, R.id.activity_base_title_tv));
        assertEquals("8000", text(activity, R.id.tv_target));
        // (8000 - 1000) * 100000 / 19000
        assertEquals(36842, ((android.widget.SeekBar) activity.findViewById(R.id.sb_target)).getProgress());
    }
}
