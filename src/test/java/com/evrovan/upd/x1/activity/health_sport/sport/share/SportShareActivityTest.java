package com.evrovan.upd.x1.activity.health_sport.sport.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

@RunWith(RobolectricTestRunner.class)
public class SportShareActivityTest {

    private static SportShareActivity open(SportShareActivity.ShareDateTab tab) throws Exception {
        Family.startApp();
        SportShareActivity.ShareData data = new SportShareActivity.ShareData("Tom", 4321, "步", "2026.12.16",
                3, "42", 6, "2.50", "120", tab, SportShareActivity.ShareSource.STEP, "National");
        return Robolectric.buildActivity(SportShareActivity.class, new Intent().putExtra("share_data", data))
                .setup().get();
    }

    private static String text(SportShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dayShareShowsTheDataCardThenTheDiploma() throws Exception {
        SportShareActivity activity = open(SportShareActivity.ShareDateTab.DAY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_share_data_card).getVisibility());
        assertEquals("Tom小朋友", text(activity, R.id.tv_user_name));
        assertEquals("4321", text(activity, R.id.tv_user_data));
        assertEquals("超过全国42%的小朋友", text(activity, R.id.tv_reach_count_tip));
        assertEquals("2.50", text(activity, R.id.tv_step_km_value));

        Finger.tap(activity.findViewById(R.id.iv_share_tab_diploma));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_share_diploma_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_share_data_card).getVisibility());
        assertEquals("2026年12月16日", text(activity, R.id.tv_diploma_date));
    }

    @Test
    public void rankShareShowsOnlyTheDiploma() throws Exception {
        SportShareActivity activity = open(SportShareActivity.ShareDateTab.RANK);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share_tab_data).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_share_diploma_card).getVisibility());
        assertEquals("Tom小朋友", text(activity, R.id.tv_username_diploma));
        View root = activity.getWindow().getDecorView();
        assertNotNull(Finger.showing(root, "排行奖状"));
        Finger.tap(root, "分享");
        assertEquals(2, Finger.windows(activity).size()); // the share pop-up
    }

    @Test
    public void datesBecomeYearMonthDayText() {
        assertEquals("2026年", SportShareActivity.Companion.convertDate("2026"));
        assertEquals("2026年12月", SportShareActivity.Companion.convertDate("2026-12"));
        assertEquals("2026年12月01日 - 2026年12月07日",
                SportShareActivity.Companion.convertDate("2026.12.01 - 2026.12.07"));
        assertEquals("a/b/c/d", SportShareActivity.Companion.convertDate("a/b/c/d"));
    }
}
