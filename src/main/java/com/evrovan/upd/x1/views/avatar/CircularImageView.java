package com.evrovan.upd.x1.views.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round head icon; for a group it shows up to four members' bitmaps in a grid inside the circle.
 */
public class CircularImageView extends ImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Combines the given bitmaps (null entries skipped) into one round icon. */
    public void setImageBitmaps(List<Bitmap> bitmaps) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        for (Bitmap b : bitmaps) {
            if (b != null && list.size() < 4) list.add(b);
        }
        if (list.isEmpty()) return;
        int size = Math.max(Math.max(getWidth(), getHeight()), 96);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int cols = list.size() == 1 ? 1 : 2;
        int rows = list.size() <= 2 ? 1 : 2;
        int cellW = size / cols;
        int cellH = size / rows;
        int top = (size - cellH * rows) / 2;
        for (int i = 0; i < list.size(); i++) {
            int row = i / cols;
            int col = i % cols;
            // A lone bitmap in the last row of three is centred.
            int left = (list.size() == 3 && i == 2) ? cellW / 2 : col * cellW;
            canvas.drawBitmap(list.get(i), null, new Rect(left, top + row * cellH, left + cellW, top + (row + 1) * cellH), paint);
        }
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas rc = new Canvas(round);
        Paint rp = new Paint(Paint.ANTI_ALIAS_FLAG);
        rc.drawCircle(size / 2f, size / 2f, size / 2f, rp);
        rp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        rc.drawBitmap(out, 0, 0, rp);
        setImageBitmap(round);
    }
}
