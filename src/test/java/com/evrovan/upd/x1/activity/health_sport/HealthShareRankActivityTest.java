package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HealthDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HealthShareRankActivityTest {

    /** The share card shows the child's kept national rank: name and steps, under today's date (the phone's). */
    @Test
    public void showsKeptRankUnderTodaysDate() throws Exception {
        Family.startApp();
        HealthDataManager.saveStepRank(Family.CHILD, "{\"rank\":{\"type\":1,\"content\":\"12\",\"step\":345,\"order\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthShareRankActivity.class)
                .putExtra("ShowType", 1).putExtra("UserId", Family.CHILD);
        HealthShareRankActivity activity = Robolectric.buildActivity(HealthShareRankActivity.class, intent).setup().get();
        assertEquals("Tom", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("345", ((TextView) activity.findViewById(R.id.tv_step)).getText().toString());
        LocalDate today = LocalDate.now();
        assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日糖猫宝贝全国运动排行榜",
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The friend ranking's card of a child with only a friend rank kept (no national one) shows that rank. */
    @Test
    public void friendRankCardWithoutANationalRank() throws Exception {
        Family.startApp();
        HealthDataManager.saveStepRank(Family.CHILD, "{\"friend_rank\":{\"type\":3,\"content\":\"2\",\"step\":345,\"order\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthShareRankActivity.class)
                .putExtra("ShowType", 2).putExtra("UserId", Family.CHILD);
        HealthShareRankActivity activity = Robolectric.buildActivity(HealthShareRankActivity.class, intent).setup().get();
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
    }
}
