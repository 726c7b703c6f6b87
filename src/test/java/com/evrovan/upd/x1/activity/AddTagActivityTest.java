package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddTagActivityTest {

    /** The picture from the uri is shown; the text-tag button opens the text tag page. */
    @Test
    public void showsThePictureAndOpensTheTextTagPage() throws Exception {
        Host.start();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tag.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTagActivity.class)
                .putExtra("key_uri", Uri.fromFile(png));
        AddTagActivity activity = Robolectric.buildActivity(AddTagActivity.class, intent).setup().get();
        assertNotNull(activity.imageOverlay.getDrawable());

        Finger.tap(activity.findViewById(R.id.text_tag));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_basefull_content).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("text_tag"));
    }
}
