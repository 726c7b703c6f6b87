package com.evrovan.upd.x1.fragment.cloudalbum;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.CloudAlbumActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumEmptyFragmentTest {

    /** A closed album with no photos says so and links to the help page on turning backup on. */
    @Test
    public void closedEmptyAlbumLinksToTheHelp() {
        Host.start();
        TimoFeatureSupportBean support = new TimoFeatureSupportBean(); // as the server sends for a watch with the album
        support.setCloud_image(1);
        LocalVariable.getInstance().saveTimoFeatureSupport("7", support);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudAlbumActivity.class).putExtra("baby_id", "7");
        CloudAlbumActivity activity = Robolectric.buildActivity(CloudAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.cloudAlbum_close_empty),
                ((TextView) activity.findViewById(R.id.tv_empty_tips)).getText().toString());
        View helper = activity.findViewById(R.id.tv_cloudAlbum_helper);
        assertEquals(View.VISIBLE, helper.getVisibility());

        Finger.tap(helper);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowDownAppActivity.class.getName(), next.getComponent().getClassName());
    }
}
