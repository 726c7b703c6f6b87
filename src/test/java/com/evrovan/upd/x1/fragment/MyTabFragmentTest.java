package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.ParentsInfoActivity;
import com.evrovan.upd.x1.activity.SetActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import com.evrovan.upd.x1.host.Finger;

@RunWith(RobolectricTestRunner.class)
public class MyTabFragmentTest {

    @After
    public void signOut() {
        Constants.aui = new AllUserInfo();
    }

    /** The "i" tab of home shows the signed-in parent's name and role; its card row opens that parent's info screen. */
    @Test
    public void meTabShowsTheUserAndOpensTheirCard() throws Exception {
        Family.startApp();
        // home opens on the watch tab first: its empty page (no watch) with its map, whose engine
        // the app loads as it starts (AppContext, DataManager.init)
        Constants.aui.members.clear();
        Constants.aui.deviceBeans.clear();
        System.loadLibrary("map");
        UserInfo.Member mother = new UserInfo.Member();
        mother.user_id = Constants.aui.userId;
        mother.name = "Ann";
        mother.role_name = "Mother";
        Constants.aui.members.add(mother);
        LocalVariable.getInstance().saveStrSP("userid", mother.user_id);
        LocalVariable.getInstance().setToken("tok");
        LocalVariable.getInstance().saveStrSP("Permission", "2");
        LocalVariable.getInstance().saveShowGuide2(true); // the tab guides were seen before
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Finger.tap(activity.findViewById(R.id.indicator_i));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_FRAGMENT_I);
        assertTrue(me instanceof MyTabFragment && me.isResumed());
        assertEquals("Ann", ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Mother", ((TextView) me.getView().findViewById(R.id.tv_role)).getText().toString());

        // the row's android:onClick reaches HomeActivity.onClick, which hands it to the current tab
        Finger.tap(me.getView().findViewById(R.id.rl_myself));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", ((UserInfo.Member) next.getSerializableExtra("member")).name);

        // the settings row, below the fold, is scrolled to; it opens the settings and marks their notice as seen
        assertFalse(LocalVariable.getInstance().getSetUpNotify());
        View settings = me.getView().findViewById(R.id.setlayout);
        Finger.scrollTo(settings);
        Finger.tap(settings);
        assertEquals(SetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LocalVariable.getInstance().getSetUpNotify());
    }
}
