package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.MedalBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

/** The medal wall (HealthSpaceActivity), a medal (HealthMedalActivity) and its share page. */
@RunWith(RobolectricTestRunner.class)
public class HealthMedalScreensTest {

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static MedalBean medal(int own) {
        MedalBean medal = new MedalBean();
        medal.id = 7;
        medal.name = "Walker";
        medal.desc = "10000 steps a day";
        medal.status = "Won on 16 Dec";
        medal.own = own;
        return medal;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void medalWallShowsTheGivenMedalsAndOpensOne() {
        Intent intent = new Intent().putExtra("UserId", Family.CHILD)
                .putExtra("medalBean", "[{\"id\":7,\"name\":\"Walker\",\"own\":1},{\"id\":8,\"name\":\"Runner\",\"own\":0}]");
        HealthSpaceActivity activity = Robolectric.buildActivity(HealthSpaceActivity.class, intent).setup().get();
        assertEquals("Tom的运动勋章", text(activity, R.id.activity_base_title_tv));
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        Finger.tapItem(grid, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthMedalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Runner", ((MedalBean) next.getSerializableExtra("MedalBean")).name);
        assertEquals(Family.CHILD, next.getStringExtra("UserId"));
    }

    @Test
    public void wallWithoutAUserCloses() {
        assertEquals(true, Robolectric.buildActivity(HealthSpaceActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void ownedMedalShowsTheChildAndOpensItsSharePage() {
        Intent intent = new Intent().putExtra("MedalBean", medal(1)).putExtra("UserId", Family.CHILD);
        HealthMedalActivity activity = Robolectric.buildActivity(HealthMedalActivity.class, intent).setup().get();
        assertEquals("Walker", text(activity, R.id.tv_title));
        assertEquals("10000 steps a day", text(activity, R.id.tv_medal_standand));
        assertEquals("Tom", text(activity, R.id.tv_name));

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthMedalShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Walker", ((MedalBean) share.getSerializableExtra("MedalBean")).name);
    }

    @Test
    public void medalNotWonHidesTheChildAndDoesNotShare() {
        Intent intent = new Intent().putExtra("MedalBean", medal(0)).putExtra("UserId", Family.CHILD);
        HealthMedalActivity activity = Robolectric.buildActivity(HealthMedalActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ly_userinfo).getVisibility());
        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharePageShowsTheWonMedal() {
        Intent intent = new Intent().putExtra("MedalBean", medal(1)).putExtra("UserId", Family.CHILD);
        HealthMedalShareActivity activity = Robolectric.buildActivity(HealthMedalShareActivity.class, intent).setup().get();
        assertEquals("恭喜宝贝获得糖猫运动勋章！", text(activity, R.id.tv_title));
        assertEquals("Tom", text(activity, R.id.tv_name));
        assertEquals("Won on 16 Dec", text(activity, R.id.tv_medal_standand));
    }
}
