package com.evrovan.upd.x1.activity.health_sport.sport.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.activity.health_sport.sport.share.SportShareActivity;
import com.evrovan.upd.x1.bean.sport.BaseSportBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;
import com.evrovan.upd.x1.host.Finger;

@RunWith(RobolectricTestRunner.class)
public class SportRankActivityTest {

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static SportRankActivity open(SportRankActivity.RankType type, int current) {
        // as the step/outdoor/wear answers carry it (national_rank)
        BaseSportBean.RankBean bean = new Gson().fromJson("{\"title\":\"National\",\"current\":" + current
                + ",\"rank\":5,\"stamp\":1765870000000,\"order\":[{\"name\":\"Ann\",\"current\":9000,\"rank\":1}]}",
                BaseSportBean.RankBean.class);
        Intent intent = new Intent().putExtra("rankBean", bean).putExtra("type", type.getValue())
                .putExtra("user_id", Family.CHILD);
        return Robolectric.buildActivity(SportRankActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stepRankShowsTheChildAndTheLeaderAndSharesTheRank() {
        SportRankActivity activity = open(SportRankActivity.RankType.STEP, 4321);
        View root = activity.getWindow().getDecorView();
        assertEquals("National", text(root.findViewById(R.id.layout_header), R.id.tv_title));
        assertEquals("Tom", text(root, R.id.tv_user_name));
        assertEquals("4321", text(root, R.id.tv_user_data));
        assertEquals("5", text(root, R.id.tv_user_rank_value));
        LinearLayout firstCard = activity.findViewById(R.id.card_rank_first);
        assertEquals("Ann", ((TextView) firstCard.getChildAt(2)).getText().toString());

        Finger.tap(activity.findViewById(R.id.mllShare));
        Intent share = shadowOf(activity).getNextStartedActivity();
        SportShareActivity.ShareData data = share.getParcelableExtra("share_data");
        assertEquals(SportShareActivity.ShareDateTab.RANK, data.getSource());
        assertEquals(5, data.getRank());
        assertEquals(4321, data.getCurrent_value());
    }

    @Test
    public void wearRankShowsHoursAndMinutesWithoutShare() {
        SportRankActivity activity = open(SportRankActivity.RankType.WEAR, 8100);
        View root = activity.getWindow().getDecorView();
        assertEquals("2", text(root, R.id.tv_user_data));
        assertEquals("15", text(root, R.id.tv_user_data_2));
        assertEquals(View.GONE, activity.findViewById(R.id.mllShare).getVisibility());
    }
}
