package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MathCaptureActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The flash button turns the torch on (its icon then offers to close it); back leaves. */
    @Test
    public void flashTogglesAndBackLeaves() {
        Host.start();
        MathCaptureActivity activity = Robolectric.buildActivity(MathCaptureActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flash);
        Finger.tap(flash);
        assertEquals(R.drawable.btn_flash_close, shadowOf(flash.getDrawable()).getCreatedFromResId());

        Finger.tap(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    /** Taps the shutter; the checking page the camera screen then opens. */
    private static Intent shoot(MathCaptureActivity activity) {
        Finger.tap(activity.findViewById(R.id.btn_takePic));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shutter takes the run's picture, saved as the newest photo; the checking page sends it to
     * ai/exam/judge.do and shows the server's answer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shutterSendsThePictureAndShowsTheAnswer() throws Exception {
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "camera.png"));
        Host.answer(data.getRoot(), "ai/exam/judge.do", "{\"code\":200,\"data\":[{\"result\":5,\"flag\":1,\"frame\":[\"1,1\",\"9,9\"]}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            System.setProperty("phone.data", data.getRoot().getPath());
            shadowOf(Host.start()).grantPermissions(android.Manifest.permission.CAMERA); // a user who allowed the camera
            MathCaptureActivity activity = Robolectric.buildActivity(MathCaptureActivity.class).setup().get();
            Intent page = shoot(activity);
            String photo = page.getBundleExtra("BUNDLE_KEY_ARGS").getString("imgurl");
            assertTrue(photo.contains("/DCIM/Camera/"));
            assertEquals(60, BitmapFactory.decodeFile(photo).getWidth()); // the picture, upright
            BasePageFragActivity checking = Robolectric.buildActivity(BasePageFragActivity.class, page).setup().get();
            assertTrue(Host.sent(data.getRoot(), "/ai/exam/judge.do").contains("multipart"));
            TextView answer = checking.findViewById(R.id.tv_result_desc);
            for (int i = 0; i < 50 && !answer.getText().toString().equals("批改完成"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("批改完成", answer.getText().toString());
        } finally {
            System.clearProperty("phone.data");
            server.destroy();
            server.waitFor();
        }
    }

    /** A second shot checks the second picture: the page is handed the newest photo, the one just taken. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondShotChecksTheSecondPicture() throws Exception {
        File camera = new File(data.getRoot(), "camera.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", camera);
        try {
            System.setProperty("phone.data", data.getRoot().getPath());
            shadowOf(Host.start()).grantPermissions(android.Manifest.permission.CAMERA); // a user who allowed the camera
            MathCaptureActivity activity = Robolectric.buildActivity(MathCaptureActivity.class).setup().get();
            shoot(activity);
            ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", camera);
            Thread.sleep(1000); // a user's second shot comes a while after the first
            String photo = shoot(activity).getBundleExtra("BUNDLE_KEY_ARGS").getString("imgurl");
            assertEquals(50, BitmapFactory.decodeFile(photo).getWidth());
        } finally {
            System.clearProperty("phone.data");
        }
    }
}
