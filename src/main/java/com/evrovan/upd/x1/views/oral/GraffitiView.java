/*
 * Shows an image file and paints correction marks over it in a mode chosen by setDrawType: mode 0
 * joins the previous point to the current one as freehand strokes, and mode 2 outlines each result
 * box. setFilePath must run first, because it loads the mutable bitmap that both modes draw on and
 * reads the screen size used for scaling. finalBitmap starts as the same object as originalBitmap,
 * so boxes drawn in mode 2 are part of what saveBitmap writes until handWriting replaces it with a
 * scaled copy. saveBitmap writes finalBitmap back to the same path as PNG and then messages the
 * handler.
 */
package com.evrovan.upd.x1.views.oral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.oral.oral.OralCalResultBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class GraffitiView extends ImageView {
    private int mScreenWidth, mScreenHeight;
    private Paint paint;
    private float clickX = 0F;
    private float clickY = 0F;
    private float startX = 0F;
    private float startY = 0F;
    private String text;
    private boolean isEdit = false;
    private boolean isMove = true;
    private boolean isClear = false;
    /**
     * Any other value, including the initial -1, makes onDraw show only the ImageView's own
     * content.
     */
    private int drawType = -1;//0为手写批改   2为判断对错批改
    private int color = Color.RED;
    private float strokeWidth = 4;
    private Bitmap originalBitmap, finalBitmap;
    private String filePath;
    private List<OralCalResultBean> resultBeans = new ArrayList<>();

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        //获取屏幕分辨率
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 先不加载到内存，只获取图片信息存储到opts中
        opts.inJustDecodeBounds = true;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        this.originalBitmap = BitmapFactory.decodeFile(this.filePath, opts);
        opts.inJustDecodeBounds = false;
        // decodeFile returns an immutable bitmap, so a mutable ARGB_8888 copy is made for a Canvas
        // to draw on; an unreadable file makes decodeFile return null, and the copy call then
        // throws.
        this.originalBitmap = BitmapFactory.decodeFile(this.filePath).copy(Bitmap.Config.ARGB_8888, true);
        this.finalBitmap = this.originalBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mark bitmap is drawn at the view's top-left corner over what super.onDraw drew, with
        // no scaling to the view's bounds.
        switch (drawType) {
            case 0:
                canvas.drawBitmap(handWriting(), 0F, 0F, null);
                break;
            case 2:
                canvas.drawBitmap(drawRightOrWrong(), 0F, 0F, null);
                break;
        }
    }

    /**
     * Each call scales finalBitmap to the screen size, draws one segment onto it and keeps the
     * result as the new finalBitmap, so strokes build up across redraws.
     */
    public Bitmap handWriting() {
        // A pending clear skips drawing once and returns the current bitmap unchanged; the flag
        // resets so that the next draw works normally.
        if (isClear) {
            isClear = false;
            return this.finalBitmap;
        }
        Bitmap alteredBitmap = Bitmap.createScaledBitmap(this.finalBitmap, mScreenWidth, mScreenHeight, true);
        Canvas canvas = new Canvas(alteredBitmap);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        if (isMove) {
            canvas.drawLine(startX, startY, clickX, clickY, paint);
        }

        // The current point becomes the start of the next segment, so successive calls join into
        // one polyline; when isMove is false, the pen moves without drawing.
        startX = clickX;
        startY = clickY;

        this.finalBitmap = alteredBitmap;
        return this.finalBitmap;
    }

    /**
     * Boxes go straight onto originalBitmap, so every redraw paints the same rectangles again over
     * the earlier ones.
     */
    public Bitmap drawRightOrWrong() {
        if (isClear) {
            isClear = false;
            return this.finalBitmap;
        }
        if (this.originalBitmap != null) {
            Canvas canvas = new Canvas(this.originalBitmap);
            if (resultBeans != null && resultBeans.size() > 0) {
                for (OralCalResultBean oralCalResultBean : resultBeans) {
                    paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    // Flag 0 uses the chosen color (red by default) and flag 1 uses green; any
                    // other flag keeps a new Paint's default black.
                    if (oralCalResultBean.getFlag() == 0) {
                        paint.setColor(color);
                    } else if (oralCalResultBean.getFlag() == 1) {
                        paint.setColor(Color.parseColor("#0CBA38"));
                    }
                    paint.setStrokeWidth(strokeWidth);
                    // Each rectangle runs from getX(0), getY(0) to getBX and getBY at index
                    // getFrame().
                    canvas.drawRect(oralCalResultBean.getX(0), oralCalResultBean.getY(0), oralCalResultBean.getBX(oralCalResultBean.getFrame()), oralCalResultBean.getBY(oralCalResultBean.getFrame()), paint);
                }
            }
        }

        return this.originalBitmap;
    }

    public void setDrawType(List<OralCalResultBean> list, int drawType) {
        this.drawType = drawType;
        // A null or empty list still changes the mode, but it keeps the old boxes and does not
        // invalidate, so the view shows the change only on its next redraw.
        if (list != null && list.size() > 0) {
            resultBeans.clear();
            resultBeans.addAll(list);
            invalidate();
        }
    }

    /**
     * The paint is rebuilt on every draw, so a new color or stroke width applies from the next
     * segment or box onward.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void saveBitmap(Handler handler) {
        // Unless the path is the camera capture file, finalBitmap is scaled back to the original
        // image size; oHeight holds the width and oWidth the height, and they are passed in
        // width-then-height order.
        if (!this.filePath.equals(AppContext.getInstance().getDirFile().getPath() + "/Camera/image.jpeg")) {
            int oHeight = originalBitmap.getWidth();
            int oWidth = originalBitmap.getHeight();
            this.finalBitmap = Bitmap.createScaledBitmap(this.finalBitmap, oHeight, oWidth, true);
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(this.filePath);
            // PNG is lossless, so the quality argument 90 is ignored.
            this.finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The handler gets an empty message inside finally, so the caller is notified whether
            // or not the write succeeded.
            handler.sendMessage(Message.obtain());
        }
    }
}
