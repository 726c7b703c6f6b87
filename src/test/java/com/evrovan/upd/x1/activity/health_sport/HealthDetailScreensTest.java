package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

/** The step details (HealthDetailActivity, HealthFlowActivity) and their share pages
 * (HealthHomeShareActivity; HealthShareRankActivity cannot start here, see the report). */
@RunWith(RobolectricTestRunner.class)
public class HealthDetailScreensTest {
    static final String RANK = "{\"type\":1,\"content\":\"3\",\"stamp\":1765870000000,\"step\":5000,"
            + "\"order\":[{\"name\":\"Ann\",\"rank\":1,\"step\":9000}]}";

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The step history the app keeps after step/history (HealthDataManager.saveStepRank): 25 hours. */
    private static void keepHistory() {
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"step\":200,\"stamp\":\"0\"}");
        }
        HealthDataManager.saveStepRank(Family.CHILD, "{\"step\":5000,\"miles\":3.46,\"calorie\":120,\"week_reach\":4,"
                + "\"month_reach\":11,\"rank\":" + RANK + ",\"history\":[" + hours + "]}");
    }

    @Test
    public void detailShowsTheKeptHistoryAndSharesIt() {
        keepHistory();
        HealthDetailActivity activity = Robolectric.buildActivity(HealthDetailActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        assertEquals("Tom的运动详情", text(activity, R.id.activity_base_title_tv));
        assertEquals("5000", text(activity, R.id.tv1));
        assertEquals("3.5", text(activity, R.id.tv2));
        assertEquals("4", text(activity, R.id.tv4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_history).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthHomeShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Family.CHILD, share.getStringExtra("UserId"));
    }

    @Test
    public void detailOnTheRankTabSharesTheRank() {
        keepHistory();
        HealthDetailActivity activity = Robolectric.buildActivity(HealthDetailActivity.class,
                new Intent().putExtra("UserId", Family.CHILD).putExtra("ShowType", 1)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_rank).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthShareRankActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("ShowType", 0));
    }

    @Test
    public void flowWithoutDataShowsZeros() {
        HealthFlowActivity activity = Robolectric.buildActivity(HealthFlowActivity.class,
                new Intent().putExtra("UserId", Family.CHILD).putExtra("time", 1765870000000L)).setup().get();
        assertEquals("Tom的运动详情", text(activity, R.id.activity_base_title_tv));
        assertEquals("0", text(activity, R.id.tv1));
        assertEquals("0.0", text(activity, R.id.tv2));
    }


    @Test
    public void homeShareShowsTheDaysSteps() {
        StepAllHistoryBean day = new StepAllHistoryBean();
        day.step = 6000;
        day.target = 8000;
        day.miles = 3.42f;
        day.calorie = 150;
        HealthHomeShareActivity activity = Robolectric.buildActivity(HealthHomeShareActivity.class,
                new Intent().putExtra("UserId", Family.CHILD).putExtra("type", 1).putExtra("StepAllHistoryBean", day))
                .setup().get();
        assertEquals("Tom", text(activity, R.id.tv_name));
        assertEquals("6000", text(activity, R.id.tv_baby_steps));
        assertEquals("目标：8000", text(activity, R.id.tv_baby_targetsteps));
        assertEquals("3.5", text(activity, R.id.tv_mleage_value));
    }

    /** "WeChat friends" renders the card, then opens the share screen for a WeChat chat. */
    @Test
    public void homeShareSharesToAWeChatChat() throws Exception {
        StepAllHistoryBean day = new StepAllHistoryBean();
        day.step = 6000;
        HealthHomeShareActivity activity = Robolectric.buildActivity(HealthHomeShareActivity.class,
                new Intent().putExtra("UserId", Family.CHILD).putExtra("type", 1).putExtra("StepAllHistoryBean", day))
                .setup().get();
        Finger.tap(activity.findViewById(R.id.rl_share_s));
        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) { // the card is rendered in the background
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ShareType.WECHAT_SESSION.getValue(), share.getIntExtra("share_type", -1));
    }

}
