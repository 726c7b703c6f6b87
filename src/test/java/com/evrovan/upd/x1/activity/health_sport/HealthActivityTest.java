package com.evrovan.upd.x1.activity.health_sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HealthDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

import java.util.Locale;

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

    /** On a phone whose language writes decimals with a comma, the home opens all the same. */
    @Test
    public void homeOpensWhereDecimalsTakeAComma() throws Exception {
        Family.startApp();
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":0,"
                + "\"current_step\":4321,\"target_step\":6000}]");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            HealthActivity activity = Robolectric.buildActivity(HealthActivity.class,
                    new Intent().putExtra("UserId", Family.CHILD)).setup().get();
            assertEquals("4321", ((TextView) activity.findViewById(R.id.tv_baby_steps)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** With no bound child whose watch counts steps, the home closes. */
    @Test
    public void closesWithoutAChildWithHealthData() throws Exception {
        Family.startApp();
        Constants.aui.members.get(0).binded = "0";
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        assertTrue(activity.isFinishing());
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

    /** The avatar and the news list's sport-manage row open the child's sport space, which stays open. */
    @Test
    public void avatarAndManageRowOpenTheSportSpace() throws Exception {
        Family.startApp();
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":0,"
                + "\"dynamic\":[{\"id\":1,\"type\":\"sport-manage\"}]}]");
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        Finger.tapItem((ListView) activity.findViewById(R.id.listview), 2);
        assertEquals(Family.CHILD, shadowOf(activity).getNextStartedActivity().getStringExtra("UserId"));

        Finger.tap(activity.findViewById(R.id.timo_photo));
        Intent space = shadowOf(activity).getNextStartedActivity();
        HealthSpaceActivity page = Robolectric.buildActivity(HealthSpaceActivity.class, space).setup().get();
        assertFalse(page.isFinishing());
        assertEquals("Tom的运动勋章", ((TextView) page.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }

    /** The report row hands the child's weight to the body report, which shows it. */
    @Test
    public void reportRowShowsTheChildsWeight() throws Exception {
        Family.startApp();
        HealthDataManager.saveMedicalProfile("[{\"user_id\":\"" + Family.CHILD + "\",\"need_profile\":0,"
                + "\"height\":128.0,\"weight\":26.5,\"dynamic\":[{\"id\":1,\"type\":\"report\"}]}]");
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class,
                new Intent().putExtra("UserId", Family.CHILD)).setup().get();
        Finger.tapItem((ListView) activity.findViewById(R.id.listview), 2);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(26.5f, report.getFloatExtra("weight", 0), 0f);
    }
}
