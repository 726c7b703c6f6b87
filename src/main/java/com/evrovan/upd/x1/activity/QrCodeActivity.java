/*
 * Shows a QR code for a string passed in by intent, with the device serial under it. onCreate
 * reads the "timocode" and "deviceid" extras and copies the code into Constants.timocodeurl. It
 * then fixes the size at 300 by 300 and calls createQRImage, which encodes the string with ZXing
 * and paints it pixel by pixel into a bitmap for the ImageView. The title bar's left icon closes
 * the screen through onClick.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;

import java.util.Hashtable;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private int QR_WIDTH;
    private int QR_HEIGHT;
    private ImageView qrcodeview;
    private TextView deviceid;
    private String timocode;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        Intent intent = getIntent();
        if (intent != null) {
            timocode = intent.getStringExtra("timocode");
            // Stores the code on Constants as well, so it is readable outside this activity; it is
            // stored even when the extra is null.
            Constants.timocodeurl=timocode;
            deviceId = intent.getStringExtra("deviceid");
        }
        // Must be set before createQRImage runs, because the same values are the encode size, the
        // pixel array length and the bitmap size.
        QR_WIDTH = 300;
        QR_HEIGHT = 300;
        qrcodeview = (ImageView) findViewById(R.id.qrcodeview);
        deviceid = (TextView) findViewById(R.id.deviceid);
        deviceid.setText(getString(R.string.tv_device_sn) + " " + deviceId);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_teemo_qr_code));
        createQRImage(timocode);
    }

    /**
     * Returns without touching the ImageView for a null or empty string; if ZXing throws
     * WriterException, the stack trace is printed and the view is also left unchanged.
     */
    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // The array is laid out row by row: with a width of 300, the module at x=5,
                    // y=2 lands at index 2*300+5 = 605. Set modules become opaque black and the
                    // rest opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap,具体参考api
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrcodeview.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_base_title_left_iv) {
            finish();
            return;
        }
    }
}
