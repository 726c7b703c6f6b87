package com.evrovan.upd.x1.fragment.friends;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.bean.TMFriendBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendEditNameFragmentTest {

    /** An empty name cannot be saved; a new one is returned with the friend. */
    @Test
    public void savesTheNewNickname() {
        Host.start();
        TMFriendBean friend = new TMFriendBean();
        friend.name = "Tom";
        friend.user_id = 77;
        Bundle args = new Bundle();
        args.putSerializable("TMFriendBean", friend);
        BasePageFragActivity activity = Host.openPage("friendNameEdit", args);
        EditText name = activity.findViewById(R.id.et_nickname);
        assertEquals("Tom", name.getText().toString());

        name.setText("");
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_point).getVisibility());
        name.setText("Tommy");
        Finger.tap(activity.findViewById(R.id.btn_save));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TMFriendBean saved = (TMFriendBean) shadowOf(activity).getResultIntent().getSerializableExtra("TMFriendBean");
        assertEquals("Tommy", saved.name);
        assertEquals(77, saved.user_id);
    }
}
