package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.FlowMoreActivity;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pages of the home screen: the watch's recent events and its more-functions page. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /** With a child chosen, the events card offers "more", which opens that child's event list. */
    @Test
    public void flowMoreOpensTheChildsEvents() {
        Host.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFlowFragment fragment = HomeFlowFragment.empty();
        Bundle args = new Bundle();
        args.putString(HomeFlowFragment.BABY_ID, "b1");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View more = fragment.getView().findViewById(R.id.flow_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        Finger.tap(more);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowMoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("baby"));
    }

    /** The more-functions page of a watch shows its child; a TCP shutdown of the watch greys the shutdown row;
     * unbinding the only bound watch asks first, with the warning for the last watch; back closes. */
    @Test
    public void moreFunctionsPageShowsChildAndShutdown() {
        Host.start();
        UserInfo.Member member = new UserInfo.Member();
        member.user_id = "b1";
        member.name = "Tom";
        member.gender = "1";
        member.phone = "13800000000";
        member.timo_code = "T-1";
        member.role_type = 1;
        member.binded = "1";
        DeviceBean device = new DeviceBean();
        device.user_id = "b1";
        device.online = 1;
        device.bind_date = "2020-01-01";
        device.deviceauth = "00000000000000000000";
        Constants.aui = new AllUserInfo();
        Constants.aui.members.add(member);
        Constants.aui.deviceBeans.add(device);

        Bundle args = new Bundle();
        args.putSerializable("Device", device);
        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, new Intent()
                .putExtra("BUNDLE_KEY_NAME", EasyPageManager.homeMoreFunction.name())
                .putExtra("BUNDLE_KEY_ARGS", args)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tom", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.tvPhone)).getText().toString());

        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.evrovan.x1.tcp.action.SHUTDOWN").putExtra("DATA", "{\"user_id\":\"b1\"}"));
        assertEquals(activity.getString(R.string.tv_timo_shutdown),
                ((TextView) activity.findViewById(R.id.tv_shutdown)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bar1).getVisibility());

        Finger.tap(activity.findViewById(R.id.unbound));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.onlyteemounbind),
                ((TextView) dialog.getWindow().findViewById(R.id.content)).getText().toString());
        dialog.dismiss();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Constants.aui = new AllUserInfo();
    }
}
