package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.StudentBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The watch's setting pages that EasyPageManager opens, for the watch of baby 9. */
@RunWith(RobolectricTestRunner.class)
public class WatchPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private DeviceBean watch;

    @Before
    public void signIn() {
        try {
            Host.useServer("127.0.0.1"); // what the screens send stays on this machine
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Host.start();
        Constants.aui = new AllUserInfo();
        UserInfo.Member baby = new UserInfo.Member();
        baby.user_id = "9";
        baby.name = "Kiki";
        baby.role_type = 1;
        Constants.aui.userId = "5";
        Constants.aui.members.add(baby);
        LocalVariable.getInstance().saveStrSP("userid", "5");
        watch = new DeviceBean();
        watch.user_id = "9";
        watch.product_version = 4;
        Constants.aui.deviceBeans.add(watch);
    }

    @After
    public void signOut() {
        Constants.aui = new AllUserInfo();
    }

    private static Activity openPage(EasyPageManager page, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePageFragActivity.class)
                .putExtra("BUNDLE_KEY_NAME", page.name()).putExtra("BUNDLE_KEY_ARGS", args);
        return Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
    }

    private static Bundle forBaby() {
        Bundle args = new Bundle();
        args.putString("user_id", "9");
        return args;
    }

    /** A finger's tap on a view of the page. */
    private static void tap(Activity activity, int id) {
        Finger.tap(activity.findViewById(id));
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void diagnosticsSwitchTurnsTheAppLogOn() {
        LocalVariable.getInstance().saveLogSwitch(0);
        Activity activity = openPage(EasyPageManager.sendLogFileToWX, new Bundle());
        assertEquals(R.drawable.off, imageOf(activity, R.id.iv_choose));
        Finger.tap(activity.findViewById(R.id.iv_choose));
        assertEquals(R.drawable.on, imageOf(activity, R.id.iv_choose));
        assertTrue(LocalVariable.getInstance().getLogSwitch() > 0);
    }

    @Test
    public void qqSwitchShowsTheWatchSettingAndWaitsForTheWatchOnATap() {
        watch.watch_setting.qq_switch = 1;
        Activity activity = openPage(EasyPageManager.qqswitch, forBaby());
        assertEquals(activity.getString(R.string.qq_switch_open), text(activity, R.id.tv_desc));
        tap(activity, R.id.iv_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncing_layout).getVisibility());
    }

    @Test
    public void wifiSearchOffersItsHelpPage() {
        Activity activity = openPage(EasyPageManager.timoSetSaveTrfc, forBaby());
        ListView list = activity.findViewById(R.id.listview);
        View footer = list.getChildAt(list.getAdapter().getCount() - 1 - list.getFirstVisiblePosition());
        Finger.tap(footer.findViewById(R.id.tv_helper));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowDownAppActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://support.example/web/wifi.html", help.getStringExtra("url"));
    }

    @Test
    public void wifiSearchAddsAWifiByHand() {
        Activity activity = openPage(EasyPageManager.timoSetSaveTrfc, forBaby());
        ListView list = activity.findViewById(R.id.listview);
        View footer = list.getChildAt(list.getAdapter().getCount() - 1 - list.getFirstVisiblePosition());
        Finger.tap(footer.findViewById(R.id.rl_footer));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyPageManager.timoSetSaveTrfcAddOrDel.name(), add.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals("add", add.getBundleExtra("BUNDLE_KEY_ARGS").getString("action_type"));
    }

    /** A tap on the list's loading row, before any Wi-Fi is found, leaves the search page as it is. */
    @Test
    public void wifiSearchTakesATapOnItsLoadingRow() {
        Activity activity = openPage(EasyPageManager.timoSetSaveTrfc, forBaby());
        ListView list = activity.findViewById(R.id.listview);
        Finger.tapItem(list, 0);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiAddingChoosesTheSecurityFromItsList() {
        Activity activity = openPage(EasyPageManager.timoSetSaveTrfcAddOrDel, forBaby());
        Finger.tap(activity.findViewById(R.id.safe_layout));
        Intent choice = shadowOf(activity).getNextStartedActivity();
        assertNotNull(choice);
        assertEquals(EasyPageManager.timoSetSaveTrfcSafeList.name(), choice.getStringExtra("BUNDLE_KEY_NAME"));
    }

    @Test
    public void securityListReturnsTheRowTapped() {
        Activity activity = openPage(EasyPageManager.timoSetSaveTrfcSafeList, new Bundle());
        ListView list = activity.findViewById(R.id.listview);
        Finger.tapItem(list, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("choicePoi", -1));
    }

    @Test
    public void callInterceptionOffShowsOnlyItsDescription() {
        Bundle args = forBaby();
        args.putInt("switch_status", 1);
        Activity activity = openPage(EasyPageManager.interceptCall, args);
        assertEquals(R.drawable.off, imageOf(activity, R.id.iv_switch));
        assertEquals(activity.getString(R.string.interceptcalling_desc), text(activity, R.id.tv_desc));
    }

    @Test
    public void smsInterceptionWaitsForTheWatch() {
        Bundle args = forBaby();
        args.putInt("switch_status", 1);
        Activity activity = openPage(EasyPageManager.interceptMessage, args);
        assertEquals(activity.getString(R.string.syncing_timo) + "\n", text(activity, R.id.tv_desc_1));
    }

    @Test
    public void headlineSwitchShowsTheFlipAtOnce() {
        Bundle args = new Bundle();
        args.putString("user_Id", "9");
        Activity activity = openPage(EasyPageManager.headlinefragment, args);
        assertEquals(R.drawable.off, imageOf(activity, R.id.iv_headline_switch));
        Finger.tap(activity.findViewById(R.id.iv_headline_switch));
        assertEquals(R.drawable.on, imageOf(activity, R.id.iv_headline_switch));
    }

    /** The headlines the server gives show in the list (its rows hold Fresco's views). */
    @Test
    public void headlineListShowsTheServersHeadlines() throws Exception {
        Host.answer(data.getRoot(), "story2/headline/index.do", "{\"code\":200,\"data\":{\"colums\":[{\"title\":\"早间新闻\",\"desc\":\"晴\",\"type\":\"image\"}]}}"
                );
        Process server = Host.startServer(data.getRoot());
        try {
            Bundle args = new Bundle();
            args.putString("user_Id", "9");
            Activity activity = openPage(EasyPageManager.headlinefragment, args);
            Host.sent(data.getRoot(), "/story2/headline/index.do");
            ListView list = activity.findViewById(R.id.lv_headline);
            int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
            for (int i = 0; i < 50 && list.getAdapter().getCount() == rows; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertEquals("早间新闻", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void gameControlSendsThePickedCountAndWaitsForTheWatch() {
        Bundle args = forBaby();
        args.putString("type", "game_play_count");
        args.putInt("switch_status", 10);
        Activity activity = openPage(EasyPageManager.timoControlForE1, args);
        Finger.tap(activity.findViewById(R.id.scenemodellayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_game_count).getVisibility());
        Finger.tap(activity.findViewById(R.id.tv_sure));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_game_count).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_controling).getVisibility());
    }

    /** A page no EasyPageManager constant names, in the page host in place of its page. */
    private static Activity host(android.support.v4.app.Fragment page, Bundle args) {
        BasePageFragActivity activity = (BasePageFragActivity) openPage(EasyPageManager.sendLogFileToWX, new Bundle());
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containertabcontent, page).commitNow();
        return activity;
    }

    @Test
    public void gameControlShowsTheDailyGameCount() {
        Bundle args = forBaby();
        args.putString("type", "game_play_count");
        Activity activity = openPage(EasyPageManager.timoControlForE1, args);
        assertEquals(activity.getString(TimoConfigInfoBean.GameControlView.title), text(activity, R.id.activity_base_title_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_change).getVisibility());
    }

    @Test
    public void sosControlFlipsItsSwitchAtOnce() {
        Bundle args = new Bundle();
        args.putInt("switch_status", 0);
        SosMsgControlFragment page = new SosMsgControlFragment();
        Activity activity = host(page, args);
        assertEquals(activity.getString(TimoConfigInfoBean.SOSControl.name), text(activity, R.id.tv_name));
        assertEquals(R.drawable.off, imageOf(activity, R.id.iv_switch));
        page.onClick(activity.findViewById(R.id.iv_switch));
        assertEquals(R.drawable.on, imageOf(activity, R.id.iv_switch));
    }

    @Test
    public void identityDialogShowsTheStudentAndModifyClosesIt() {
        StudentBean student = new StudentBean();
        ReflectionHelpers.setField(student, "name", "Kiki");
        ReflectionHelpers.setField(student, "schoolName", "North School");
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        SetIdentifierDialogFragment dialog = SetIdentifierDialogFragment.newInstance(student);
        dialog.show(host.getSupportFragmentManager(), "identity", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Kiki", ((TextView) content.findViewById(R.id.mrlName).findViewById(R.id.etSubTitle)).getText().toString());
        assertEquals("North School", ((TextView) content.findViewById(R.id.mrlSchool).findViewById(R.id.etSubTitle)).getText().toString());

        Finger.tap(content.findViewById(R.id.mbtnModify));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void strangerSmsBlockingShowsTheOperatorRowOnlyWhenOn() {
        Bundle args = forBaby();
        args.putInt("switch_status", 0);
        com.evrovan.upd.x1.fragment.mainmore.BlockSmsFragment page = new com.evrovan.upd.x1.fragment.mainmore.BlockSmsFragment();
        Activity activity = host(page, args);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_allow_operator_message).getVisibility());
        page.onClick(activity.findViewById(R.id.iv_switch_intercept_strange_ms));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_allow_operator_message).getVisibility());
        assertEquals(R.drawable.on, imageOf(activity, R.id.iv_switch_intercept_strange_ms));
    }

    /** The watch's feature string: a '1' at 24 offers the pong friends row, at 27 the radar row. */
    @Test
    public void privacyOffersOnlyTheFriendRowsTheWatchSupports() {
        watch.deviceauth = "0000000000000000000000001";
        Activity activity = openPage(EasyPageManager.timoSetPrivacy, forBaby());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pong_makefriend).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_radar_makefriend).getVisibility());
    }

    /** The privacy switch shows its flip at a tap, before the server answers. */
    @Test
    public void privacySwitchTurnsOnAtATap() {
        watch.deviceauth = "0000000000000000000000000";
        Activity activity = openPage(EasyPageManager.timoSetPrivacy, forBaby());
        assertEquals(R.drawable.off, imageOf(activity, R.id.btn_switch));
        Finger.tap(activity.findViewById(R.id.btn_switch));
        assertEquals(R.drawable.on, imageOf(activity, R.id.btn_switch));
    }
}
