package com.evrovan.upd.x1.activity;

import static com.evrovan.upd.x1.activity.Screens.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.google.gson.Gson;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens of the app, the family and the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void startApp() {
        Host.start(); // the app's requests stay on this machine; no one signed in
    }

    @Test
    public void autoShutShowsTheDefaultTimesAndReturnsItsSwitch() {
        Activity activity = open(AutoShutActivity.class, intentFor(AutoShutActivity.class).putExtra("UserId", "9"));
        assertEquals("06:00", text(activity, R.id.tv_on));
        assertEquals("23:00", text(activity, R.id.tv_off));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_bottom).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("Switch", -1));
    }

    @Test
    public void autoShutSwitchTurnsTheScheduleOnAndShowsItsTimes() throws Exception {
        Host.answer(data.getRoot(), "autoswitch/set.do", "{\"code\":200}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(AutoShutActivity.class, intentFor(AutoShutActivity.class).putExtra("UserId", "9"));
            ImageView toggle = activity.findViewById(R.id.scenemodelbtn);
            Finger.tap(toggle);
            Host.sent(data.getRoot(), "/autoswitch/set.do");
            assertEquals(R.drawable.on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom).getVisibility());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A power-on time refused for being the power-off time is not kept: the next change sends the shown one. */
    @Test
    public void autoShutSendsNoRefusedTime() throws Exception {
        Host.answer(data.getRoot(), "autoswitch/get.do", "{\"code\":200,\"data\":{\"on\":1320,\"off\":1380,\"open\":1}}");
        Host.answer(data.getRoot(), "autoswitch/set.do", "{\"code\":200}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(AutoShutActivity.class, intentFor(AutoShutActivity.class).putExtra("UserId", "9"));
            for (int i = 0; i < 50 && !"22:00".equals(text(activity, R.id.tv_on)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            pickHour(activity, R.id.tv_on, 23); // the power-off time
            Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
            pickHour(activity, R.id.tv_off, 0);
            String sent = Host.sent(data.getRoot(), "/autoswitch/set.do");
            assertTrue(sent, sent.contains("on=1320") && sent.contains("off=0"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** Taps the time, turns the picker's hour wheel up to the hour, as a finger swipes it, and taps OK. */
    private static void pickHour(Activity activity, int time, int hour) {
        Finger.tap(activity.findViewById(time));
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 30 && wheel.getValue() != hour; i++) {
            Finger.swipe(wheel);
        }
        Finger.tap(picker.getWindow().getDecorView(), activity.getString(android.R.string.ok));
    }

    @Test
    public void systemVolumeSetsTheMediaVolume() {
        Activity activity = open(SystemVolumeActivity.class, intentFor(SystemVolumeActivity.class));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.sb_sound);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeSetShowsOnlyTheVolumeAndReturnsOk() {
        Activity activity = open(VolumeBrightSetActivity.class, intentFor(VolumeBrightSetActivity.class)
                .putExtra("userid", "9").putExtra("title", "Volume").putExtra("volumenum", 2).putExtra("flag", true));
        assertEquals("Volume", text(activity, R.id.activity_base_title_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.brighttextlayout).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The volume the watch refuses (the server's answer is not 200) ends the progress and says why. */
    @Test
    public void refusedVolumeEndsTheProgressAndSaysWhy() throws Exception {
        Host.answer(data.getRoot(), "volume/control.do", "{\"code\":500,\"message\":\"手表不在线\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(VolumeBrightSetActivity.class, intentFor(VolumeBrightSetActivity.class)
                    .putExtra("userid", "9").putExtra("title", "Volume").putExtra("volumenum", 2).putExtra("flag", true));
            ViewGroup volume = activity.findViewById(R.id.volumeSeekbarView);
            Finger.tap(volume.getChildAt(0)); // the bar, let go at its middle
            Host.sent(data.getRoot(), "/volume/control.do");
            for (int i = 0; i < 50 && !"手表不在线".equals(ShadowToast.getTextOfLatestToast()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("手表不在线", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, volume.getChildAt(1).getVisibility()); // the progress
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void appSettingsOpenTheVolumeAndTheAgreement() {
        LocalVariable.getInstance().setLocalPermission("1,2"); // the volume row is a manager's
        Activity activity = open(SetActivity.class, intentFor(SetActivity.class));
        assertTrue(text(activity, R.id.versionnum).startsWith("Version "));
        tap(activity, R.id.layout_set_volume);
        assertEquals(SystemVolumeActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(activity, R.id.versiontitle);
        assertEquals("http://x1.vendor.example/web/agreement.html", next(activity).getStringExtra("url"));
    }

    @Test
    public void familyManagerInvitesTheRoleTapped() {
        Activity activity = open(FamilyManagerActivity.class, intentFor(FamilyManagerActivity.class));
        String grandfather = activity.getString(R.string.tv_grandfather);
        Finger.tap(activity.getWindow().getDecorView(), activity.getString(R.string.tv_invite, grandfather));
        Intent next = next(activity);
        assertEquals(InviteOtherMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(grandfather, next.getStringExtra("RoleName"));
    }

    @Test
    public void myDataNicknameOpensTheNicknameEditor() {
        Activity activity = open(MyDataActivity.class, intentFor(MyDataActivity.class));
        tap(activity, R.id.nickname);
        Intent next = next(activity);
        assertEquals(UpdateNickNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("babyset", true));
    }

    @Test
    public void firstLoginDataNeedsANicknameAndChoosesTheRole() {
        Activity activity = open(FirstLoginEditDataActivity.class, intentFor(FirstLoginEditDataActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.relationshiplayout).getVisibility());
        tap(activity, R.id.btn_next);
        assertEquals(activity.getString(R.string.prompt), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.relname);
        assertEquals(RoleChoiceActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void otherMemberDeleteAsksAManagerFirst() {
        LocalVariable.getInstance().setLocalPermission("1,2");
        Activity activity = open(OtherFamilyMemberActivity.class, intentFor(OtherFamilyMemberActivity.class));
        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Finger.showing(dialog.getWindow().getDecorView(), activity.getString(R.string.dialog_delete_member)));
    }

    /** A member without manage rights taps the title's right icon: no delete dialog opens. */
    @Test
    public void otherMemberDeleteIsNotOfferedWithoutManageRights() {
        LocalVariable.getInstance().setLocalPermission("2");
        Activity activity = open(OtherFamilyMemberActivity.class, intentFor(OtherFamilyMemberActivity.class));
        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void babyPhoneRefusesABadNumber() {
        Activity activity = open(BabySetPhoneActivity.class, intentFor(BabySetPhoneActivity.class));
        ((TextViewWithClean) activity.findViewById(R.id.tv_phone)).getEditText().setText("123");
        tap(activity, R.id.btn_save);
        assertEquals(activity.getString(R.string.tv_input_correct_phone_num), text(activity, R.id.tv_error));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void babyPhoneWhileBindingOnlyHandsTheNumberBack() {
        Activity activity = open(BabySetPhoneActivity.class, intentFor(BabySetPhoneActivity.class).putExtra("fromBindInit", true));
        ((TextViewWithClean) activity.findViewById(R.id.tv_phone)).getEditText().setText("13800138000");
        tap(activity, R.id.btn_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800138000", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void passwordForgottenOpensTheFindPasswordPage() {
        Activity activity = open(InputPswActivity.class, intentFor(InputPswActivity.class).putExtra("PhoneNumber", "13800138000"));
        Finger.tap(activity.findViewById(R.id.page_input_psw_forget_tv));
        Intent next = next(activity);
        assertEquals(HowDownAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("password", next.getStringExtra("source"));
    }

    @Test
    public void pushSettingsWithoutAKnownPhoneOfferQqThenPhoneBinding() {
        Activity activity = open(SetPushActivity.class, intentFor(SetPushActivity.class));
        assertEquals(activity.getString(R.string.check_push_text_only_qq), text(activity, R.id.tv_check_push));
        assertEquals("1", text(activity, R.id.tv_step_qq));
        assertEquals("2", text(activity, R.id.tv_step_phone));
        Finger.tap(activity.findViewById(R.id.layout_bind_qq));
        assertEquals(QQBindActivity.class.getName(), next(activity).getComponent().getClassName());
        Finger.tap(activity.findViewById(R.id.layout_bind_phone));
        assertEquals(com.evrovan.upd.x1.activity.phone.PhoneBindActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void qqBindingOfflineSaysTheNetworkIsDown() {
        Activity activity = open(QQBindActivity.class, intentFor(QQBindActivity.class));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Finger.tap(activity.findViewById(R.id.qqbindbtn));
        assertEquals(activity.getString(R.string.toast_network_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqStopReceivingCanBeCancelledKeepingTheSwitchOn() {
        SaveOrReadUtil.saveQQBindData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"binded\":1,\"open\":1}", BindStatusBean.class), LocalVariable.getInstance().getLocalUserId());
        Activity activity = open(QQBindActivity.class, intentFor(QQBindActivity.class));
        Finger.tap(activity.findViewById(R.id.associationbtn));
        Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.dialog_btn_no));
        assertEquals(R.drawable.on, shadowOf(((ImageView) activity.findViewById(R.id.associationbtn)).getDrawable()).getCreatedFromResId());
    }

    /** Receiving switched on but refused by the server: the switch goes back off. */
    @Test
    public void qqReceivingRefusedByTheServerTurnsTheSwitchBackOff() throws Exception {
        Host.answer(data.getRoot(), "qq/bind/set.do", "{\"code\":500,\"message\":\"refused\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            SaveOrReadUtil.saveQQBindData(RuntimeEnvironment.getApplication(),
                    new Gson().fromJson("{\"binded\":1,\"open\":0}", BindStatusBean.class), LocalVariable.getInstance().getLocalUserId());
            Activity activity = open(QQBindActivity.class, intentFor(QQBindActivity.class));
            ImageView toggle = activity.findViewById(R.id.associationbtn);
            Finger.tap(toggle);
            Host.sent(data.getRoot(), "/qq/bind/set.do");
            for (int i = 0; i < 30 && shadowOf(toggle.getDrawable()).getCreatedFromResId() != R.drawable.off; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(R.drawable.off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void firstLoginHeadPictureOffersAlbumAndCamera() {
        Activity activity = open(FirstLoginEditDataActivity.class, intentFor(FirstLoginEditDataActivity.class));
        Finger.tap(activity.findViewById(R.id.headpic));
        assertNotNull(Finger.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.pic_choose_camera)));
    }

    /** Clearing the cache before the app has a config from the server clears it. */
    @Test
    public void appSettingsClearTheCacheWithNoConfig() {
        Activity activity = open(SetActivity.class, intentFor(SetActivity.class));
        tapBelow(activity, R.id.clearlayout);
        Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.cleardata));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearpopup).getVisibility());
    }

    @Test
    public void appSettingsSignOutAsksFirst() {
        Activity activity = open(SetActivity.class, intentFor(SetActivity.class));
        Finger.tap(activity.findViewById(R.id.logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Finger.showing(dialog.getWindow().getDecorView(), activity.getString(R.string.quitlogin)));
    }

    @Test
    public void familyManagerNewMemberOpensTheInvitation() {
        Activity activity = open(FamilyManagerActivity.class, intentFor(FamilyManagerActivity.class));
        tapBelow(activity, R.id.newmemberlayout);
        assertEquals(InviteOtherMemberActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
