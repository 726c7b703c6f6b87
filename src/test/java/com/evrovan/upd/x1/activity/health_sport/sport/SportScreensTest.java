package com.evrovan.upd.x1.activity.health_sport.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.activity.health_sport.HealthInfoActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.outdoor.OutDoorActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.share.SportShareActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.step.StepCountActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.wear.WearActivity;
import com.evrovan.upd.x1.base.utils.DateTab;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.widget.HistogramChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import com.evrovan.upd.x1.host.Finger;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The sport statistic screens (SportBaseActivity and its step, outdoor and wear screens). */
@RunWith(RobolectricTestRunner.class)
public class SportScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static <T extends Activity> T open(Class<T> screen, String userId) {
        Intent intent = new Intent().putExtra(SportBaseActivity.USER_ID, userId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.layout_header).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void withoutAUserIdTheScreenCloses() {
        Activity activity = Robolectric.buildActivity(StepCountActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepScreenShowsItsTitleAndSharesTheDay() {
        StepCountActivity activity = open(StepCountActivity.class, Family.CHILD);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.health_share_sport_title1), title(activity));

        Finger.tap(activity.findViewById(R.id.layout_header).findViewById(R.id.mllShare));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportShareActivity.class.getName(), share.getComponent().getClassName());
        SportShareActivity.ShareData data = share.getParcelableExtra("share_data");
        assertEquals("Tom", data.getUsername());
        assertEquals(SportShareActivity.ShareDateTab.DAY, data.getSource());
        assertEquals(SportShareActivity.ShareSource.STEP, data.getType());
    }

    @Test
    public void theWeekTabIsSelectedAndCountsTheWeek() {
        StepCountActivity activity = open(StepCountActivity.class, Family.CHILD);
        Finger.tap(activity.findViewById(R.id.tv_tab_week));
        assertTrue(activity.findViewById(R.id.tv_tab_week).isSelected());
        assertEquals("周达标次数", ((TextView) activity.findViewById(R.id.tv_label_reach_count)).getText().toString());
    }

    /** The week's steps as medical/stepSport.do answers them: the detail card lies below the chart, and
     * each of its rows reads its own day. */
    @Test
    public void theWeekCardLiesBelowTheChartWithARowForEachDay() throws Exception {
        StepCountActivity activity = open(StepCountActivity.class, Family.CHILD); // the day tab: no server yet
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DATE, -(monday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        long day = 86400000L;
        long start = monday.getTimeInMillis();
        Host.answer(data.getRoot(), "medical/stepSport.do", "{\"code\":200,\"message\":\"ok\",\"data\":{\"date_type\":2,"
                + "\"target\":8000,\"date_start\":" + start + ",\"date_end\":" + (start + 7 * day - 1) + ",\"reach\":{\"reach\":1},"
                + "\"history\":[{\"stamp\":" + start + ",\"step\":9000},{\"stamp\":" + (start + day) + ",\"step\":3000}]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Finger.tap(activity.findViewById(R.id.tv_tab_week));
            ViewGroup rows = activity.findViewById(R.id.layout_bottom_detail);
            for (int i = 0; i < 50 && rows.getChildCount() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int[] chart = new int[2];
            View chartView = activity.findViewById(R.id.chart_count_of_range);
            chartView.getLocationOnScreen(chart);
            int[] card = new int[2];
            activity.findViewById(R.id.card_bottom_detail).getLocationOnScreen(card);
            assertTrue("card at y " + card[1] + ", chart ends at " + (chart[1] + chartView.getHeight()),
                    card[1] >= chart[1] + chartView.getHeight());
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            assertEquals(format.format(new Date(start)),
                    ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time_range)).getText().toString());
            assertEquals(format.format(new Date(start + day)),
                    ((TextView) rows.getChildAt(1).findViewById(R.id.tv_time_range)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** On the step, outdoor and wear pages (the last two paint the ground behind the tabs and colour the
     * words) each tab's word differs from the ground it lies on, and the chosen tab's ground from the others'. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTabsWordShowsOnItsGroundAndTheChosenOneStandsOut() {
        for (Class<? extends SportBaseActivity> page : Arrays.asList(StepCountActivity.class, OutDoorActivity.class, WearActivity.class)) {
            SportBaseActivity activity = open(page, Family.CHILD);
            Finger.tap(activity.findViewById(R.id.tv_tab_week));
            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            TextView day = activity.findViewById(R.id.tv_tab_day);
            TextView week = activity.findViewById(R.id.tv_tab_week);
            assertNotEquals(page.getSimpleName() + " 日", ground(shot, day), day.getCurrentTextColor());
            assertNotEquals(page.getSimpleName() + " 周", ground(shot, week), week.getCurrentTextColor());
            assertNotEquals(page.getSimpleName() + " 周 against 日", ground(shot, day), ground(shot, week));
        }
    }

    /** The colour at a tab's top left corner, inside it, where no word lies. */
    private static int ground(Bitmap shot, View tab) {
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        return shot.getPixel(at[0] + 1, at[1] + 1);
    }

    @Test
    public void outdoorScreenOpensTheOutdoorTargetSettingsFromTheHead() {
        OutDoorActivity activity = open(OutDoorActivity.class, Family.CHILD);
        assertEquals(activity.getString(R.string.title_outdoor), title(activity));

        Finger.tap(activity.findViewById(R.id.layout_header).findViewById(R.id.iv_head_teemo));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Family.CHILD, info.getStringExtra("userId"));
        assertTrue(info.getBooleanExtra("isOutDoor", false));
    }

    /** The step chart's y axis: the top rounds up to whole thousands (at least 5000) for weeks and months,
     * to whole ten-thousands (at least 100000, shown in K) for years; x labels follow the range. */
    @Test
    public void stepChartAxisRoundsTheTopValue() {
        StepCountActivity activity = open(StepCountActivity.class, Family.CHILD);
        HistogramChart.ChartBean week = activity.constructChartData(DateTab.WEEK.getValue(),
                new int[]{1200, 12345, 0, 0, 0, 0, 0}, 1, 8000, 6);
        assertEquals(13000, week.max_value);
        assertArrayEquals(new String[]{"13000", "10400", "7800", "5200", "2600", "0"}, week.labelY);
        assertEquals("一", week.labelX[0]);

        HistogramChart.ChartBean month = activity.constructChartData(DateTab.MONTH.getValue(), new int[]{300, 20}, 0, 0, 6);
        assertEquals(5000, month.max_value);

        HistogramChart.ChartBean year = activity.constructChartData(DateTab.YEAR.getValue(), new int[]{123456, 5}, 0, 0, 6);
        assertEquals(130000, year.max_value);
        assertEquals("130K", year.labelY[0]);
        assertEquals(12, year.labelX.length);
    }
}
