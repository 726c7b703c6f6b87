package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.GameBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameControlActivityTest {

    /** A bound T1 watch in the game list gets a row; the title and game picture follow the extras. */
    @Test
    public void listsBoundT1WatchesForTheGame() {
        Host.start();
        UserInfo.Member member = new UserInfo.Member();
        member.user_id = "7";
        member.role_type = 1;
        member.binded = "1";
        member.name = "Tom";
        Constants.aui.members.clear();
        Constants.aui.members.add(member);
        DeviceBean device = new DeviceBean();
        device.user_id = "7";
        device.product_version = Constants.ProductionVersionType.T1.getValue();
        Constants.aui.deviceBeans.clear();
        Constants.aui.deviceBeans.add(device);
        Constants.aui.gameBeans.clear();
        Constants.aui.gameBeans.add(new Gson().fromJson("{\"userid\":\"7\",\"gameName\":\"drum\"}", GameBean.class));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameControlActivity.class)
                .putExtra("title", "Drum").putExtra("flag", "drum");
        GameControlActivity activity = Robolectric.buildActivity(GameControlActivity.class, intent).setup().get();
        assertEquals("Drum", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(R.drawable.game_drum,
                shadowOf(((ImageView) activity.findViewById(R.id.gameimg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
    }
}
