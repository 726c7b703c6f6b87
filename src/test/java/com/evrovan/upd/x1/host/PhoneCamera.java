package com.evrovan.upd.x1.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the phone's camera hardware (robolectric.properties): a picture it takes is the
 * picture the run gives (DATA/camera.jpg or DATA/camera.png, DATA the system property phone.data), as a JPEG of the sensor's
 * frame (a phone's sensor lies a quarter turn from the phone held upright), handed to the JPEG
 * callback on the main looper as a phone's camera hands it. With no picture it does as
 * Robolectric's camera (empty data).
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        String data = System.getProperty("phone.data");
        File jpg = new File(String.valueOf(data), "camera.jpg");
        File png = new File(String.valueOf(data), "camera.png");
        if (data == null || !jpg.exists() && !png.exists()) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        byte[] picture;
        try {
            BufferedImage image = ImageIO.read(jpg.exists() ? jpg : png);
            // as the sensor sees a scene held upright: turned a quarter to the left (the app turns it back)
            BufferedImage frame = new BufferedImage(image.getHeight(), image.getWidth(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.translate(0, image.getWidth());
            g.rotate(-Math.PI / 2);
            g.drawImage(image, 0, 0, Color.WHITE, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(frame, "jpg", out);
            picture = out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
        }
    }
}
