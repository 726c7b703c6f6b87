package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** The cached players appear on their game's tile; tapping the drum opens its control screen. */
    @Test
    public void showsPlayersAndOpensTheGame() {
        Host.start();
        GameBean gun = new GameBean();
        gun.setGameName("gun");
        Constants.aui.gameBeans.clear();
        Constants.aui.gameBeans.add(gun);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.babygunlayout)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.babydrumlayout)).getChildCount());

        Finger.tap(activity.findViewById(R.id.drumlayout));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("drum", next.getStringExtra("flag"));
    }
}
