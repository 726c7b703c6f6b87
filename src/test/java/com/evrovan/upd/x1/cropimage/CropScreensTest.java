package com.evrovan.upd.x1.cropimage;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropScreensTest {

    /** The portrait crop: confirming saves icon.jpg and hands its uri back under "data". */
    @Test
    public void headerCropSavesTheIconAndReturnsItsUri() throws Exception {
        confirmSavesTheIconAndReturnsItsUri(CropHeaderActivity.class, R.id.crop_sure);
    }

    /** The picture crop: confirming saves icon.jpg and hands its uri back under "data". */
    @Test
    public void newCropSavesTheIconAndReturnsItsUri() throws Exception {
        confirmSavesTheIconAndReturnsItsUri(CropNewActivity.class, R.id.save);
    }

    private static void confirmSavesTheIconAndReturnsItsUri(Class<? extends Activity> screen, int confirm)
            throws Exception {
        Host.start();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("image_uri", Uri.fromFile(png));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Finger.tap(activity.findViewById(confirm));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(saved.getPath().endsWith("/files/icon.jpg"));
        assertTrue(new File(saved.getPath()).length() > 0);
        assertTrue(activity.isFinishing());
    }
}
