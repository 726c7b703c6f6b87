package com.evrovan.upd.x1.fragment.friends;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest {

    private static TMFriendBean friend(String name, long userId) {
        TMFriendBean friend = new TMFriendBean();
        friend.name = name;
        friend.user_id = userId;
        friend.gender = "1";
        return friend;
    }

    /** Watch b1's list page, its saved friends being the given ones. */
    private static BasePageFragActivity openTheListOf(List<TMFriendBean> friends) {
        Context app = Host.start();
        SaveOrReadUtil.saveTMFriendsOrApplys(friends,
                app.getDir("ChatContact", Context.MODE_PRIVATE) + "tm_friends_b1.dat");
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        return Host.openPage("friendList", args);
    }

    /** The watch's saved friends are listed; tapping one opens its info page. */
    @Test
    public void savedFriendsAreListedAndOpen() {
        List<TMFriendBean> friends = new ArrayList<>();
        friends.add(friend("Tom", 77));
        BasePageFragActivity activity = openTheListOf(friends);

        ListView list = activity.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nulllayout).getVisibility());
        Finger.tapItem(list, list.getHeaderViewsCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("friendInfo", next.getStringExtra("BUNDLE_KEY_NAME"));
        TMFriendBean opened = (TMFriendBean) next.getBundleExtra("BUNDLE_KEY_ARGS").getSerializable("TMFriendBean");
        assertEquals(77, opened.user_id);
        assertEquals(1, opened.is_friend);
    }

    /** The add button opens the friend search for the same watch. */
    @Test
    public void addOpensTheFriendSearch() {
        Host.start();
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        BasePageFragActivity activity = Host.openPage("friendList", args);
        Finger.tap(activity.findViewById(R.id.btn_add));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("friendSearch", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals("b1", next.getBundleExtra("BUNDLE_KEY_ARGS").getString("user_id"));
    }

    /** Pending applications show their count in the apply row, which opens them. */
    @Test
    public void applyRowShowsTheCountAndOpensTheApplications() {
        Host.start();
        LocalVariable.getInstance().saveIntSP("b1_httpFrom", 2);
        Bundle args = new Bundle();
        args.putString("user_id", "b1");
        BasePageFragActivity activity = Host.openPage("friendList", args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardApply).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_applynum)).getText().toString());
        Finger.tap(activity.findViewById(R.id.layout_apply_add));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("friendApply", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals("b1", next.getBundleExtra("BUNDLE_KEY_ARGS").getString("user_id"));
    }

    /** With 100 friends the add button shows the limit notice, whose one 我知道了 closes it. */
    @Test
    public void addWithAHundredFriendsShowsTheLimitNotice() {
        List<TMFriendBean> friends = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            friends.add(friend("Friend" + i, 100 + i));
        }
        BasePageFragActivity activity = openTheListOf(friends);
        Finger.tap(activity.findViewById(R.id.btn_add));

        Dialog notice = ShadowDialog.getLatestDialog();
        View window = notice.getWindow().getDecorView();
        assertEquals("最多添加100个糖猫好友",
                ((TextView) window.findViewById(R.id.tv_record_title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_record_content).getVisibility());
        Finger.tap(window, "我知道了");
        assertFalse(notice.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
