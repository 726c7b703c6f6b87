/*
 * Stand-in for BGAQRCode's QRCodeView (the camera scanning view). The camera sees the picture the
 * run gives: PHONE_DATA/camera.png or camera.jpg (system property phone.data, set by the host's start
 * to its data folder, or by a test). startCamera with no picture reports a failed camera to the
 * delegate; startSpotAndShowRect decodes the QR code in the picture with ZXing and hands its text to the
 * delegate's onScanQRCodeSuccess on the main thread, as the library does (a picture without a code
 * gives nothing). The scan box keeps its tip text.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private final ScanBoxView mScanBoxView = new ScanBoxView();
    private File mPicture; // what the open camera sees

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        File data = new File(System.getProperty("phone.data", "-"));
        mPicture = new File(data, "camera.png").exists() ? new File(data, "camera.png") : new File(data, "camera.jpg");
        if (!mPicture.exists()) {
            mPicture = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void startSpotAndShowRect() {
        if (mPicture == null) {
            return;
        }
        try {
            BufferedImage image = ImageIO.read(mPicture);
            int w = image.getWidth();
            int h = image.getHeight();
            final String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText();
            post(() -> {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(text);
                }
            });
        } catch (IOException | NotFoundException e) {
            // no code in sight: nothing is reported
        }
    }

    public void stopCamera() {
        mPicture = null;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }
}
