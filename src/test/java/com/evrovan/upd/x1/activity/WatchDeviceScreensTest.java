package com.evrovan.upd.x1.activity;

import static com.evrovan.upd.x1.activity.Screens.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.QueryChargeDao;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens of a bound watch, for a signed-in mother (user 5) of a baby (user 9) with a watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchDeviceScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private UserInfo.Member baby;

    @Before
    public void signIn() {
        Host.start(); // the app's requests stay on this machine
        // what the sign-in answer leaves (http/JsonPackHttpResPonseHandler)
        baby = new UserInfo.Member();
        baby.user_id = "9";
        baby.name = "Kiki";
        baby.role_type = 1;
        baby.timo_code = "http://bind.example/q?c=9";
        UserInfo.Member mother = new UserInfo.Member();
        mother.user_id = "5";
        mother.name = "Ann";
        mother.role_name = "Mother";
        Constants.aui.userId = "5";
        Constants.aui.members.add(baby);
        Constants.aui.members.add(mother);
        LocalVariable.getInstance().saveStrSP("userid", "5");
        DeviceBean watch = new DeviceBean();
        watch.user_id = "9";
        watch.product_version = 4;
        watch.version = "1.0.0";
        watch.phone = "13800138000";
        watch.deviceauth = "000000000000";
        Constants.aui.deviceBeans.add(watch);
    }

    @After
    public void signOut() {
        Constants.aui = new AllUserInfo();
    }

    @Test
    public void autoAnswerShowsTheWatchSettingAndFlipsItAtOnce() {
        Activity activity = open(AutoAnswerActivity.class, intentFor(AutoAnswerActivity.class).putExtra("user_id", "9"));
        ImageView toggle = activity.findViewById(R.id.iv_switch);
        assertEquals(R.drawable.off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        Finger.tap(toggle);
        assertEquals(R.drawable.on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firmwareVersionShowsTheWatchVersion() {
        Activity activity = open(FirmwareVersionActivity.class, intentFor(FirmwareVersionActivity.class)
                .putExtra("UserId", "9").putExtra("member", baby));
        assertEquals("当前版本1.0.0", text(activity, R.id.tv_empty));
    }

    @Test
    public void firmwareUpdateOfflineSaysTheNetworkFailed() {
        LocalVariable.getInstance().saveFirmwareVersion("{\"version\":\"1.1.0\",\"state\":0}", "9");
        Activity activity = open(FirmwareVersionActivity.class, intentFor(FirmwareVersionActivity.class)
                .putExtra("UserId", "9").putExtra("member", baby));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_updateversion).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Finger.tap(activity.findViewById(R.id.btn_update));
        assertEquals(activity.getString(R.string.netfail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchDataVolumeRowOpensTheVolumeSetting() {
        Constants.aui.deviceBeans.get(0).online = 1; // an offline watch's volume row takes no tap
        Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
        tapBelow(activity, R.id.volumelayout);
        Intent next = next(activity);
        assertEquals(VolumeBrightSetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("flag", false));
        assertEquals("9", next.getStringExtra("userid"));
    }

    @Test
    public void watchDataShowsTheWatchAndOpensItsQrCode() {
        Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
        assertEquals("Kiki的糖猫", text(activity, R.id.activity_base_title_tv));
        assertEquals("软件版本：1.0.0", text(activity, R.id.firmversion));
        tapBelow(activity, R.id.timocodelayout);
        Intent next = next(activity);
        assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://bind.example/q?c=9", next.getStringExtra("timocode"));
    }

    @Test
    public void sceneRepeatReturnsTheDaysChosen() {
        Activity activity = open(SceneRepeatActivity.class, intentFor(SceneRepeatActivity.class).putExtra("scenedays", "1100000"));
        Finger.tap(activity.findViewById(R.id.day3));
        Finger.tap(activity.findViewById(R.id.day1));
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertEquals(20, shadowOf(activity).getResultCode());
        assertEquals("0110000", shadowOf(activity).getResultIntent().getStringExtra("repeat"));
    }

    @Test
    public void sceneRepeatTakesADayPastAShortDayString() {
        Activity activity = open(SceneRepeatActivity.class, intentFor(SceneRepeatActivity.class).putExtra("scenedays", "11"));
        Finger.tap(activity.findViewById(R.id.day7));
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertEquals("1100001", shadowOf(activity).getResultIntent().getStringExtra("repeat"));
    }

    @Test
    public void sceneListShowsTheDefaultScenesAndAddsOne() {
        Activity activity = open(SceneSetAListViewActivity.class, intentFor(SceneSetAListViewActivity.class).putExtra("userid", "9"));
        assertEquals("08:00 - 11:30", text(activity, R.id.tv_period));
        tap(activity, R.id.btn_add_scene);
        Intent next = next(activity);
        assertEquals(SceneSetDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("userid"));
    }

    @Test
    public void manageShowsTheUserAndOpensTheirData() {
        Activity activity = open(MoreOperateActivity.class, intentFor(MoreOperateActivity.class));
        assertEquals("Ann", text(activity, R.id.tv_name));
        tap(activity, R.id.rl_myself);
        Intent next = next(activity);
        assertEquals(MyDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", ((UserInfo.Member) next.getSerializableExtra("member")).name);
    }

    @Test
    public void oldBabyDataShowsTheBaby() {
        Activity activity = open(BabyDataActivityOld.class, intentFor(BabyDataActivityOld.class).putExtra("member", baby));
        assertEquals("Kiki", text(activity, R.id.nickname));
    }

    @Test
    public void oldBabyDataNicknameOpensTheNicknameEditor() {
        Activity activity = open(BabyDataActivityOld.class, intentFor(BabyDataActivityOld.class).putExtra("member", baby));
        Finger.tap(activity.findViewById(R.id.nickname));
        Intent next = next(activity);
        assertEquals(UpdateNickNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kiki", next.getStringExtra("nickname"));
    }

    private ArrayList<UserInfo.Member> babies() {
        ArrayList<UserInfo.Member> babies = new ArrayList<>();
        babies.add(baby);
        return babies;
    }

    private static ArrayList<ScheduleStoryBean> newsAt7And8() {
        ScheduleStoryBean news = new ScheduleStoryBean();
        news.user_id = 9;
        news.workday_time = 7 * 60;
        news.weekend_time = 8 * 60;
        ArrayList<ScheduleStoryBean> schedules = new ArrayList<>();
        schedules.add(news);
        return schedules;
    }

    @Test
    public void morningNewsShowsItsTimesAndTurnsOn() {
        Activity activity = open(ScheduleSetKnowActivity.class, intentFor(ScheduleSetKnowActivity.class)
                .putExtra("members", babies()).putExtra("scheduleBeans", newsAt7And8()));
        assertEquals("07:00", text(activity, R.id.tv_on));
        assertEquals("08:00", text(activity, R.id.tv_off));
        tap(activity, R.id.iv_switch);
        assertEquals(R.drawable.on, shadowOf(((ImageView) activity.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId());
    }

    /** The watch's news (type 1) opens named as the news. */
    @Test
    public void watchNewsOpensNamed() {
        ArrayList<ScheduleStoryBean> news = newsAt7And8();
        news.get(0).type = 1;
        Activity activity = open(ScheduleSetKnowActivity.class, intentFor(ScheduleSetKnowActivity.class)
                .putExtra("members", babies()).putExtra("scheduleBeans", news));
        assertEquals(activity.getString(R.string.tv_timo_news), text(activity, R.id.tv_name));
    }

    /** The days ticked on the repeat page (Saturday added) show on the class mode page. */
    @Test
    public void classModeShowsTheRepeatDaysTicked() {
        SceneBean scene = new SceneBean();
        scene.setScenestate(1);
        scene.setScenedays("1111100");
        LocalVariable.getInstance().saveScene("9", scene);
        Activity activity = open(SceneSetActivity.class, intentFor(SceneSetActivity.class).putExtra("userid", "9"));
        tapBelow(activity, R.id.repeatlayout);
        Intent started = next(activity);
        Activity repeat = open(SceneRepeatActivity.class, started);
        tap(repeat, R.id.day6);
        tap(repeat, R.id.activity_base_title_left_iv);
        shadowOf(activity).receiveResult(started, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals(R.drawable.m_s_green_week,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_week_6)).getDrawable()).getCreatedFromResId());
    }

    /** A day chosen on the class mode page shows its name on its picture, in the colour set for that picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classModeShowsAChosenDaysNameOnItsPicture() {
        SceneBean scene = new SceneBean();
        scene.setScenestate(1);
        LocalVariable.getInstance().saveScene("9", scene);
        Activity activity = open(SceneSetActivity.class, intentFor(SceneSetActivity.class).putExtra("userid", "9"));
        tap(activity, R.id.iv_week_6); // Saturday chosen
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        TextView name = activity.findViewById(R.id.tv_week_6);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        int ground = shot.getPixel(at[0] + 1, at[1] + 1); // inside the name, where no stroke lies
        ImageView picture = activity.findViewById(R.id.iv_week_6);
        assertEquals(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0), ground);
        assertNotEquals(name.getCurrentTextColor(), ground);
    }

    /** The hand page is titled with what it sets, as its entry on the more page is named. */
    @Test
    public void handPageIsTitledWithItsSetting() {
        Activity activity = open(HandsSetActivity.class, intentFor(HandsSetActivity.class).putExtra("userid", "9"));
        assertEquals(activity.getString(R.string.handsset), text(activity, R.id.activity_base_title_tv));
    }

    @Test
    public void scheduleShowsTheNewsTimes() {
        Activity activity = open(ScheduleSetActivity.class, intentFor(ScheduleSetActivity.class)
                .putExtra("members", babies()).putExtra("scheduleBeans", newsAt7And8()));
        assertEquals("07:00", text(activity, R.id.tv_on));
    }

    /** The morning news and bedtime story pages opened with no child show the schedule given. */
    @Test
    public void schedulePagesOpenWithoutChildren() {
        Activity news = open(ScheduleSetKnowActivity.class, intentFor(ScheduleSetKnowActivity.class)
                .putExtra("members", new ArrayList<UserInfo.Member>()).putExtra("scheduleBeans", newsAt7And8()));
        assertEquals("07:00", text(news, R.id.tv_on));
        Activity stories = open(ScheduleSetActivity.class, intentFor(ScheduleSetActivity.class)
                .putExtra("members", new ArrayList<UserInfo.Member>()).putExtra("scheduleBeans", newsAt7And8()));
        assertEquals("07:00", text(stories, R.id.tv_on));
    }

    /** Bedtime stories told in a recorded voice (sub type 2, voice 7), turned off, still send that voice. */
    @Test
    public void bedtimeStoriesTurnedOffKeepTheirVoice() throws Exception {
        ArrayList<ScheduleStoryBean> stories = newsAt7And8();
        stories.get(0).type = 2;
        stories.get(0).state = 1;
        stories.get(0).sub_type = 2;
        stories.get(0).voice_id = 7;
        stories.get(0).voice_name = "Mum";
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(ScheduleSetActivity.class, intentFor(ScheduleSetActivity.class)
                    .putExtra("members", babies()).putExtra("scheduleBeans", stories));
            tap(activity, R.id.iv_switch);
            String sent = Host.sent(data.getRoot(), "/schedule/everyday/control.do");
            assertTrue(sent, sent.contains("state=0") && sent.contains("sub_type=2") && sent.contains("magic_voice_id=7"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The auto-shut switch turned on shows on the watch data as its page returns. */
    @Test
    public void watchDataShowsTheAutoShutSwitchReturned() {
        Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
        tapBelow(activity, R.id.layout_auto_shut);
        shadowOf(activity).receiveResult(next(activity), 11, new Intent().putExtra("Switch", 1));
        assertEquals("开启", text(activity, R.id.tv_status_auto_shut));
    }

    @Test
    public void newSceneStartsFromClassTime() {
        Activity activity = open(SceneSetDetailActivity.class, intentFor(SceneSetDetailActivity.class)
                .putExtra("userid", "9").putExtra("sceneBean", new SceneBean()).putExtra("position", -1));
        assertEquals("08:00", text(activity, R.id.tv_scene_start));
        assertEquals("16:30", text(activity, R.id.tv_scene_end));
    }

    @Test
    public void chargeQueryIsStoredAndListed() {
        Activity activity = open(QueryChargeActivity.class, intentFor(QueryChargeActivity.class)
                .putExtra("user_id", "9").putExtra("from", "home"));
        tap(activity, R.id.query_charge);
        List<QueryChargeBean> rows = QueryChargeDao.getInstance().getQueryList("5", "9");
        assertEquals(1, rows.size());
        assertEquals("查询话费指令已发送，请稍后查收", rows.get(0).content);
    }

    @Test
    public void watchShutdownNoticeShowsOnTheWatchData() {
        Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
        activity.sendBroadcast(new Intent("com.evrovan.x1.tcp.action.SHUTDOWN").putExtra("DATA", "{\"user_id\":9}")
                .setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("糖猫已关机", text(activity, R.id.remoteshutdown));
    }

    @Test
    public void watchDataRemoteShutdownAsksAndItsOkSendsTheShutdown() throws Exception {
        baby.binded = "1";
        Constants.aui.deviceBeans.get(0).online = 1; // an offline watch's shutdown row takes no tap
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
            tapBelow(activity, R.id.remoteshutdownlayout);
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"); // the OK the user reads
            String sent = Host.sent(data.getRoot(), "/timo/shutdown.do");
            assertTrue(sent, sent.contains("user_id=9"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void watchUnbindNoticeClosesTheWatchDataAndMarksTheBabyUnbound() {
        Activity activity = open(TimoDataActivity.class, intentFor(TimoDataActivity.class).putExtra("member", baby));
        activity.sendBroadcast(new Intent("com.evrovan.x1.tcp.action.UNBIND").putExtra("DATA", "{\"user_id\":9}")
                .setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("0", baby.binded);
    }

    @Test
    public void otherParentSettingsShowTheirRightAndAskBeforeRemoving() {
        UserInfo.Member father = new UserInfo.Member();
        father.user_id = "6";
        father.permission = "1,2";
        Activity activity = open(ParentsInfoSetActivity.class, intentFor(ParentsInfoSetActivity.class)
                .putExtra("member", father).putExtra("RoleType", 1));
        assertEquals(R.drawable.on, shadowOf(((ImageView) activity.findViewById(R.id.iv_choose)).getDrawable()).getCreatedFromResId());
        tap(activity, R.id.activity_base_title_right_iv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.delotherparents),
                ((TextView) dialog.getWindow().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void classModeOffersDoNotDisturbOnlyToANewerWatch() {
        Activity activity = open(SceneSetActivity.class, intentFor(SceneSetActivity.class).putExtra("userid", "9"));
        tap(activity, R.id.scenemodelbtn); // the mode rows show once class mode is on
        tap(activity, R.id.layout_no_disturb);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        Finger.tap(upgrade.getWindow().findViewById(R.id.mbtnDisAgree)); // "ignore" closes it
        tap(activity, R.id.layout_mute);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_choice_1).getVisibility());
    }

    @Test
    public void classModeRepeatOpensTheDaysChosen() {
        Activity activity = open(SceneSetActivity.class, intentFor(SceneSetActivity.class).putExtra("userid", "9"));
        tap(activity, R.id.scenemodelbtn); // the repeat row shows once class mode is on
        tap(activity, R.id.repeatlayout);
        assertEquals(SceneRepeatActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void flowMoreShowsTheBabysFlowAndBackCloses() {
        Activity activity = open(FlowMoreActivity.class, intentFor(FlowMoreActivity.class).putExtra(FlowMoreActivity.BABY_ID, "9"));
        android.support.v4.app.Fragment flow = ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("9", flow.getArguments().getString("baby_id"));
        Finger.tap(activity.findViewById(R.id.btn_title_left));
        assertTrue(activity.isFinishing());
    }
}
