package com.evrovan.upd.x1.gallery;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /** Send is off until a picture is tapped; sending hands back that picture's path. */
    @Test
    public void tappingAPictureEnablesSendWhichReturnsItsPath() {
        Host.start();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ImageItem item = new ImageItem();
            item.imagePath = "/sdcard/p" + i + ".jpg";
            items.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putExtra("imagelist", items).putExtra("name", "Camera");
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());

        GridView grid = activity.findViewById(R.id.gridview);
        Finger.tapItem(grid, 1);
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
        Finger.tap(activity.findViewById(R.id.btn_send));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/p1.jpg", shadowOf(activity).getResultIntent().getStringExtra("imagelist"));
    }
}
