package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumActivityTest {

    /** "Select" on a filled album switches to choosing photos: new title, delete/save buttons. */
    @Test
    public void selectSwitchesToChoosingPhotos() {
        Host.start();
        TimoFeatureSupportBean support = new TimoFeatureSupportBean(); // as the server sends for a watch with the album
        support.setCloud_image(1);
        LocalVariable.getInstance().saveTimoFeatureSupport("7", support);
        LocalVariable.getInstance().setBabyCloudAlbum("7", "{\"switch\":1,\"medias\":[{\"type\":\"image\","
                + "\"tiny_url\":\"http://127.0.0.1/t.jpg\",\"large_url\":\"http://127.0.0.1/l.jpg\",\"id\":\"1\",\"time\":1}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudAlbumActivity.class).putExtra("baby_id", "7");
        CloudAlbumActivity activity = Robolectric.buildActivity(CloudAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_buttons).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_tv));
        assertEquals(activity.getString(R.string.tv_select_photo),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_buttons).getVisibility());
    }
}
