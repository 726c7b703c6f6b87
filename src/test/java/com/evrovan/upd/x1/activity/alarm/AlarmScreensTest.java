package com.evrovan.upd.x1.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfoBean;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** The watch's alarm screens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void startApp() {
        try {
            Host.useServer("127.0.0.1"); // what the screens send stays on this machine
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Host.start();
        Constants.aui = new AllUserInfo();
    }

    @After
    public void signOut() {
        Constants.aui = new AllUserInfo();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intentFor(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user_id", "9");
    }

    /** A finger's tap on a view of the screen. */
    private static void tap(Activity activity, int id) {
        Finger.tap(activity.findViewById(id));
    }

    /** Saving a new alarm sends it dated when it was saved (yyMMddHHmm, as the watch reads it). */
    @Test
    public void savingANewAlarmSendsItDatedNow() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(AlarmEditActivity.class, intentFor(AlarmEditActivity.class).putExtra("type", 1));
            Finger.tap(activity.findViewById(R.id.activity_base_title_right_tv));
            String sent = Host.sent(data.getRoot(), "/alarm/control.do");
            assertTrue(sent, sent.contains("\"date\":" + new SimpleDateFormat("yyMMdd").format(new Date())));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The ring chosen on the ring page stays named while the days change. */
    @Test
    public void aChosenRingKeepsItsNameWhenADayChanges() {
        Activity activity = open(AlarmEditActivity.class, intentFor(AlarmEditActivity.class).putExtra("type", 1));
        tap(activity, R.id.alarm_ring);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 20,
                new Intent().putExtra("ringid", 12L).putExtra("ringname", "鸟鸣"));
        tap(activity, R.id.alarm_day_1);
        assertEquals("鸟鸣", ((TextView) activity.findViewById(R.id.alarm_ring)).getText().toString());
    }

    /** An existing alarm's ring row names its ring from the family's ring list, which the editor fetches. */
    @Test
    public void anExistingAlarmNamesItsRing() throws Exception {
        AlarmInfoBean alarm = new AlarmInfoBean();
        alarm.setTime(12 * 60);
        alarm.setRing(11);
        alarm.setUser_ids(new ArrayList<>(Collections.singletonList("9")));
        SaveOrReadUtil.saveAlarmInfoBean(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(alarm)),
                LocalVariable.getInstance().getLocalFamilyId());
        DeviceBean watch = new DeviceBean();
        watch.user_id = "9";
        Constants.aui.deviceBeans.add(watch);
        Host.answer(data.getRoot(), "alarmring/list.do", "{\"code\":200,\"data\":{\"alarms\":[{\"id\":11,\"name\":\"晨铃\"}]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity list = open(AlarmListViewActivity.class, intentFor(AlarmListViewActivity.class));
            Finger.tap(list.findViewById(R.id.textviewlayout));
            Activity activity = open(AlarmEditActivity.class, shadowOf(list).getNextStartedActivity());
            Host.sent(data.getRoot(), "/alarmring/list.do");
            TextView ring = (TextView) activity.findViewById(R.id.alarm_ring);
            for (int i = 0; i < 50 && !"晨铃".equals(ring.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("晨铃", ring.getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A ring tapped on the ring page (the example's list) is fetched from the server and played. */
    @Test
    public void aTappedRingIsFetchedAndPlayed() throws Exception {
        File rings = data.newFolder("alarmring");
        for (File file : new File("stubs/backend/example/alarmring").listFiles()) {
            Files.copy(file.toPath(), new File(rings, file.getName()).toPath());
        }
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(AlarmRingActivity.class, intentFor(AlarmRingActivity.class).putExtra("RingorAlarm", 1));
            View page = activity.getWindow().getDecorView();
            Finger.showingSoon(page, "鸟鸣");
            Finger.tap(page, "鸟鸣");
            Host.sent(data.getRoot(), "/alarmring/birds.amr");
            MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
            for (int i = 0; i < 50 && !player.isPlaying(); i++) {
                Thread.sleep(100);
            }
            assertTrue(player.isPlaying());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A ring list the server now answers empty takes away the rows drawn from the cache, so no row is left to tap. */
    @Test
    public void anEmptiedRingListLeavesNoRowToTap() throws Exception {
        AlarmRingInfoBean cached = new AlarmRingInfoBean();
        cached.id = 13;
        cached.name = "鸟鸣";
        SaveOrReadUtil.saveAlarmRingInfoBean(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(cached)),
                LocalVariable.getInstance().getLocalFamilyId(), "alarm_ring");
        Host.answer(data.getRoot(), "alarmring/list.do", "{\"code\":200,\"data\":{\"alarms\":[]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(AlarmRingActivity.class, intentFor(AlarmRingActivity.class).putExtra("RingorAlarm", 1));
            LinearLayout rows = activity.findViewById(R.id.alarmlistlayout);
            assertEquals(1, rows.getChildCount());
            Host.sent(data.getRoot(), "/alarmring/list.do");
            for (int i = 0; i < 50 && rows.getChildCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(0, rows.getChildCount());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The alarm list of a baby whose watch the app has no data of yet draws its alarms. */
    @Test
    public void alarmsOfAWatchWithoutDataAreListed() {
        AlarmInfoBean alarm = new AlarmInfoBean();
        alarm.setTime(7 * 60);
        alarm.setUser_ids(new ArrayList<>(Collections.singletonList("9")));
        SaveOrReadUtil.saveAlarmInfoBean(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(alarm)),
                LocalVariable.getInstance().getLocalFamilyId());
        ShadowChoreographer.setPaused(true);
        Activity activity = open(AlarmListViewActivity.class, intentFor(AlarmListViewActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textviewlayout).getVisibility());
    }

    /** A long press on an alarm asks what to do with it and opens nothing over the question. */
    @Test
    public void aLongPressOnAnAlarmOnlyAsks() {
        AlarmInfoBean alarm = new AlarmInfoBean();
        alarm.setTime(7 * 60);
        alarm.setDays("1000000");
        alarm.setUser_ids(new ArrayList<>(Collections.singletonList("9")));
        DeviceBean watch = new DeviceBean();
        watch.user_id = "9";
        Constants.aui.deviceBeans.add(watch);
        SaveOrReadUtil.saveAlarmInfoBean(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(alarm)),
                LocalVariable.getInstance().getLocalFamilyId());
        ShadowChoreographer.setPaused(true); // a frame a vsync as time passes, as on a phone (and in the start)
        Activity activity = open(AlarmListViewActivity.class, intentFor(AlarmListViewActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)); // a frame lays the list out; it asks for another
        Finger.press(activity.findViewById(R.id.textviewlayout));
        assertNotNull(Finger.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newAlarmNeedsABabyInTheFamily() {
        Activity activity = open(AlarmListViewActivity.class, intentFor(AlarmListViewActivity.class));
        assertEquals(activity.getString(R.string.alarm_add_btn), ((TextView) activity.findViewById(R.id.btn_add_scene)).getText().toString());
        tap(activity, R.id.btn_add_scene);
        assertEquals("家庭中没有宝贝，请绑定后再添加", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newAlarmOpensTheEditorForTheBaby() {
        UserInfo.Member baby = new UserInfo.Member();
        baby.user_id = "9";
        baby.role_type = 1;
        Constants.aui.members.add(baby);
        Activity activity = open(AlarmListViewActivity.class, intentFor(AlarmListViewActivity.class));
        tap(activity, R.id.btn_add_scene);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("9", next.getStringExtra("user_id"));
    }

    @Test
    public void ringChoiceRecordsANewVoiceOrReturnsNoRing() {
        Activity activity = open(AlarmRingActivity.class, intentFor(AlarmRingActivity.class).putExtra("ringid", 7L));
        Finger.tap(activity.findViewById(R.id.newalarmlayout));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertNotNull(record);
        assertEquals(AlarmRecordRingDialogActivity.class.getName(), record.getComponent().getClassName());

        Finger.tap(activity.findViewById(R.id.rl_no));
        tap(activity, R.id.activity_base_title_left_iv);
        assertEquals(20, shadowOf(activity).getResultCode());
        assertEquals(0L, shadowOf(activity).getResultIntent().getLongExtra("ringid", -1));
    }

    @Test
    public void aPressBesideTheRecordButtonCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity activity = open(AlarmRecordRingDialogActivity.class, intentFor(AlarmRecordRingDialogActivity.class));
        activity.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        assertTrue(activity.isFinishing());
    }
}
