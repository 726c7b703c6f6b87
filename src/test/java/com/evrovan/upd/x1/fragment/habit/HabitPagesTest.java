package com.evrovan.upd.x1.fragment.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.evrovan.upd.x1.host.Finger;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The habit training pages: which habits have reminders (habittrain) and one habit's reminders
 * (habitremindlist), from the set the app keeps after habit/set/get. */
@RunWith(RobolectricTestRunner.class)
public class HabitPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        Family.startApp();
        LocalVariable.getInstance().saveHabitTrainSet(Family.CHILD, "{\"switchers\":{\"water\":1,\"school\":0,\"homework\":0},"
                + "\"water\":[{\"days\":\"week_1|week_2\",\"time\":480,\"state\":1}],\"school\":[],\"homework\":[]}");
    }

    private static BasePageFragActivity open(String page, Bundle args) {
        Intent intent = new Intent().putExtra("BUNDLE_KEY_NAME", page).putExtra("BUNDLE_KEY_ARGS", args);
        return Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
    }

    private static String text(BasePageFragActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trainingShowsWhichHabitsAreSetAndOpensOne() {
        Bundle args = new Bundle();
        args.putString("baby_id", Family.CHILD);
        BasePageFragActivity activity = open("habittrain", args);
        assertEquals(activity.getString(R.string.habit_title), text(activity, R.id.activity_base_title_tv));
        assertEquals(activity.getString(R.string.habit_setted), text(activity, R.id.btn_water));
        assertEquals(activity.getString(R.string.habit_noset), text(activity, R.id.btn_school));

        // the page's buttons reach it through the host's onClick (android:onClick)
        Finger.tap(activity.findViewById(R.id.btn_school));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("habitremindlist", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(1, next.getBundleExtra("BUNDLE_KEY_ARGS").getInt("habit_type"));
    }

    @Test
    public void remindListShowsTheHabitsReminders() {
        Bundle args = new Bundle();
        args.putString("baby_id", Family.CHILD);
        args.putInt("habit_type", 0);
        BasePageFragActivity activity = open("habitremindlist", args);
        assertEquals(activity.getResources().getStringArray(R.array.habit_title)[0],
                text(activity, R.id.activity_base_title_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nodata).getVisibility());
        ListView list = activity.findViewById(R.id.listview);
        // the reminder, then the "add" row, as the list shows them
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("08:00", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        Finger.tap(row.findViewById(R.id.rl_item));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("habitremindset", edit.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(2, edit.getBundleExtra("BUNDLE_KEY_ARGS").getInt("type"));
    }

    /** A long press on a reminder offers its edit/delete dialog and does not open the editor too. */
    @Test
    public void longPressOnAReminderOnlyOffersItsDialog() {
        Bundle args = new Bundle();
        args.putString("baby_id", Family.CHILD);
        args.putInt("habit_type", 0);
        BasePageFragActivity activity = open("habitremindlist", args);
        ListView list = activity.findViewById(R.id.listview);
        View row = list.getChildAt(list.getHeaderViewsCount());

        Finger.press(row.findViewById(R.id.rl_item));
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyRemindListAddsAReminder() {
        Bundle args = new Bundle();
        args.putString("baby_id", Family.CHILD);
        args.putInt("habit_type", 1);
        BasePageFragActivity activity = open("habitremindlist", args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
        Finger.tap(activity.findViewById(R.id.btn_add_remind));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("habitremindset", add.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(1, add.getBundleExtra("BUNDLE_KEY_ARGS").getInt("type"));
    }

    /** With nothing kept for the baby, the settings page shows the server's settings. */
    @Test
    public void trainingShowsTheServersSettings() throws Exception {
        Host.answer(data.getRoot(), "habit/get.do", ("{\"code\":200,\"data\":{\"switchers\":{\"water\":0,\"school\":1,\"homework\":0},"
                + "\"water\":[],\"school\":[{\"days\":\"1111100\",\"time\":450,\"state\":1}],\"homework\":[]}}")
                );
        Process server = Host.startServer(data.getRoot());
        try {
            Bundle args = new Bundle();
            args.putString("baby_id", "30002");
            BasePageFragActivity activity = open("habittrain", args);
            Host.sent(data.getRoot(), "/habit/get.do");
            String setted = activity.getString(R.string.habit_setted);
            for (int i = 0; i < 50 && !text(activity, R.id.btn_school).equals(setted); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(setted, text(activity, R.id.btn_school));
            assertEquals(activity.getString(R.string.habit_noset), text(activity, R.id.btn_water));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** With nothing kept for the baby (the server did not answer), a habit's list shows it has no reminders. */
    @Test
    public void remindListOfNothingKeptShowsNoReminders() {
        Bundle args = new Bundle();
        args.putString("baby_id", "30002");
        BasePageFragActivity activity = open("habitremindlist", args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
    }

    /** Saving a new reminder sends it dated when it was saved (yyMMddHHmm, as the watch reads it). */
    @Test
    public void savingANewReminderSendsItDatedNow() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Bundle args = new Bundle();
            args.putString("baby_id", Family.CHILD);
            args.putInt("type", 1);
            BasePageFragActivity activity = open("habitremindset", args);
            Finger.tap(activity.findViewById(R.id.activity_base_title_right_tv));
            String sent = Host.sent(data.getRoot(), "/habit/set.do");
            assertTrue(sent, sent.contains("\"date\":" + new SimpleDateFormat("yyMMdd").format(new Date())));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
