/*
 * Draws a step-by-step guide overlay on a transparent SurfaceView. For each step, a highlight
 * bitmap is centered on a point read from a JSON array, a semi-transparent bitmap is stretched
 * over the four rectangles around it, and a hint image chosen by type and step is drawn next to
 * it. setArrayPoint picks the highlight bitmap by type, resets step and sets flag. After that,
 * surfaceCreated draws the current step and each touch-down draws the next one; a touch after the
 * last point hides the view and recycles both bitmaps.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * These are the sizes from the measure specs. They form the right and bottom edges of the
     * shaded rectangles.
     */
    private int widthSize;
    private int heightSize;
    private Context mContext;
    /**
     * bg is stretched from its full source rectangle into each of the four shaded rectangles.
     */
    private Bitmap bg;
    /**
     * The size of focus is used to center it on the point and to place the hint image.
     */
    private float focusW;
    private float focusH;
    private Bitmap focus;
    /**
     * Holds the current step's coordinates; they stay 0, 0 if reading from the JSON fails.
     */
    class Point {
        int x;
        int y;

    }

    /**
     * The index of the next point to draw. doDraw sets it to the drawn index plus one.
     */
    private int step = 0;
    /**
     * Each entry is an object with integer "x" and "y" keys, in view coordinates.
     */
    private JSONArray arrayPoints;
    /**
     * Until setArrayPoint sets this flag, touches are consumed without drawing and surfaceCreated
     * draws nothing.
     */
    private boolean flag = false;
    /**
     * The type selects both the highlight and the hint images: 1, 2, 3, 31 and 11 have their own
     * images, and any other value uses mask03 with no hint image.
     */
    private int type;
    private SurfaceHolder holder;

    public GuideView(Context context) {
        super(context);
        this.mContext = context;
        bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_transparency70);
        holder = getHolder();
        holder.addCallback(this);
        // Together with the TRANSLUCENT format, this lets areas cleared with CLEAR mode show the
        // views underneath.
        setZOrderOnTop(true);//设置画布 背景透明
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_transparency70);
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);//设置画布 背景透明
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthSize = MeasureSpec.getSize(widthMeasureSpec);
        this.heightSize = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Restarts the guide at the first point with a highlight bitmap chosen by type.
     */
    public void setArrayPoint(int type, JSONArray arrayPoint) {
        this.type = type;
        this.arrayPoints = arrayPoint;
        step = 0;
        if (type == 1) {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask01);
        } else if (type == 2) {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask02);
        } else if (type == 3) {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask04);
        } else if (type == 31) {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask05);
        } else if (type == 11) {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_transparency70);
        } else {
            focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask03);
        }

        // Both bitmaps are reloaded because finishing an earlier run recycles them.
        bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_transparency70);
        focusH = focus.getHeight();
        focusW = focus.getWidth();
        this.setVisibility(View.VISIBLE);
        flag = true;
        invalidate();

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (flag) {
            doDraw(step);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * doDraw has already advanced step, so moving it back makes a recreated surface redraw the
     * same point. For example, if point 2 was shown, step is 3; this sets it to 2, and
     * surfaceCreated then calls doDraw(2).
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        step--;
        step = step < 0 ? 0 : step;
    }

    /**
     * 控制什么时候隐藏
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every event, so touches do not reach views behind the overlay.
        if (!flag) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (step < arrayPoints.length()) {
                    // For types 2 and 11, the second point swaps in a different highlight bitmap
                    // before it is drawn.
                    if(type == 2 && step == 1){
                        focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_mask03);
                        focusH = focus.getHeight();
                        focusW = focus.getWidth();
                    }
                    if(type == 11 && step == 1){
                        focus = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj_transparency70);
                        focusH = focus.getHeight();
                        focusW = focus.getWidth();
                    }

                    doDraw(step);
                } else {
                    // Once hidden, the guide can be shown again only through setArrayPoint, which
                    // reloads both bitmaps.
                    setVisibility(GONE);
                    focus.recycle();
                    bg.recycle();
                }

                break;
        }
        return true;
    }

    /**
     * Locks the surface canvas, clears it, draws the highlight, the four shaded rectangles and the
     * hint image for the given index, then advances step and posts the frame.
     */
    private void doDraw(int step) {
        Canvas canvas = getHolder().lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空画布
        Rect bgSRC = new Rect(0, 0, bg.getWidth(), bg.getHeight());//设置半透明图
        if (step < arrayPoints.length()) {
            Point entry = new Point();
            try {
                JSONObject jsonObject = arrayPoints.getJSONObject(step);
                entry.x = jsonObject.getInt("x");
                entry.y = jsonObject.getInt("y");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, point (500, 800) with a 200 × 100 focus bitmap gives left 400, top 750,
            // right 600, bottom 850.
            int left = (int) (entry.x - focusW / 2);
            int top = (int) (entry.y - focusH / 2);
            int right = (int) (left + focusW);
            int bottom = (int) (top + focusH);

            if (focus != null && !focus.isRecycled()) {
                canvas.drawBitmap(focus, left, top, null);//画镂空中的圆形背景

            }


            // The four rectangles tile the view around the focus box without overlapping. In a
            // 1080 × 1920 view with the box above, they are top (0,0,1080,750), bottom
            // (0,850,1080,1920), left (0,750,400,850) and right (600,750,1080,850).
            Rect mDstTop = new Rect(0, 0, widthSize, top);
            Rect mDstBottom = new Rect(0, bottom, widthSize, heightSize);
            Rect mDstLeft = new Rect(0, top, left, bottom);
            Rect mDstRight = new Rect(right, top, widthSize, bottom);


            canvas.drawBitmap(bg, bgSRC, mDstTop, null);
            canvas.drawBitmap(bg, bgSRC, mDstBottom, null);
            canvas.drawBitmap(bg, bgSRC, mDstLeft, null);
            canvas.drawBitmap(bg, bgSRC, mDstRight, null);

            // The hint image goes below the box for types 1, 2, 3 and 31, and above it for type
            // 11. Types 1 and 3 center it on x, type 31 puts its right edge at x, and type 2 at
            // step 0 aligns it to the box's right edge.
            switch (step) {
                default:

                    if (type == 1) {
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask01);
                        canvas.drawBitmap(bitmap, entry.x - (bitmap.getWidth() / 2), bottom, null);//画提示图标中的背景
                    } else if (type == 2) {
                        if (step == 0) {
                            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask02);
                            canvas.drawBitmap(bitmap, entry.x + focusW / 2 - bitmap.getWidth(), bottom, null);//画提示图标中的背景
                        } else if (step == 1) {
                            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask03);
                            canvas.drawBitmap(bitmap, entry.x + focusW / 4 - bitmap.getWidth(), bottom, null);//画提示图标中的背景
                        }

                    } else if (type == 3) {
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask04);
                        canvas.drawBitmap(bitmap, entry.x - (bitmap.getWidth() / 2), bottom, null);//画提示图标中的背景
                    } else if (type == 31) {
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask05);
                        canvas.drawBitmap(bitmap, entry.x - (bitmap.getWidth()), bottom, null);//画提示图标中的背景
                    } else if (type == 11) {
                        if(step == 1){
                            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask011);
                            // For type 11, step 1 places the hint well to the left of the point
                            // and overlapping the box's top edge by 15 dp.
                            canvas.drawBitmap(bitmap, entry.x - 5 * focusW - DensityUtil.dip2px(25), top - bitmap.getHeight() + DensityUtil.dip2px(15), null);//画提示图标中的背景

                        }else if(step == 0){
                            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask012);
                            canvas.drawBitmap(bitmap, entry.x + 2 * focusW - bitmap.getWidth(), top-50, null);//画提示图标中的背景

                        }
                    }


                    break;

            }

        }
        // This runs even when the index was past the end, so step counts every frame that doDraw
        // posts.
        this.step = step + 1;
        getHolder().unlockCanvasAndPost(canvas);
    }
}
