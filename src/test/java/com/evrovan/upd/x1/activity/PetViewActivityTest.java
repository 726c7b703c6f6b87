package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PetViewActivityTest {

    /** The switch shows the status it was given; a tap shows the syncing overlay. */
    @Test
    public void showsTheSwitchAndSyncsOnTap() {
        Host.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetViewActivity.class)
                .putExtra("type", "pet_switch").putExtra("user_id", "7").putExtra("switch_status", 1);
        PetViewActivity activity = Robolectric.buildActivity(PetViewActivity.class, intent).setup().get();
        ImageView sw = activity.findViewById(R.id.iv_switch);
        assertEquals(R.drawable.on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_syncing).getVisibility());

        Finger.tap(sw);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_syncing).getVisibility());
    }
}
