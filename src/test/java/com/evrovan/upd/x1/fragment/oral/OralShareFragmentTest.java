package com.evrovan.upd.x1.fragment.oral;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OralShareFragmentTest {

    /** The share page hides the title bar and shows the checked sums picture. */
    @Test
    public void showsTheAnswerPicture() throws Exception {
        Host.start();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answers.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle args = new Bundle();
        args.putString("imgurl", png.getPath());
        BasePageFragActivity activity = Host.openPage("oralShare", args);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_base_title).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.answers_iv)).getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(20, shown.getWidth());
    }
}
