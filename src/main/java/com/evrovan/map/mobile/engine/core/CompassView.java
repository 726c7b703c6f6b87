package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * @note class to achieve the compass view
 * it shows the angle by rotate a picture include the compass
 */
public class CompassView extends View {
    
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_3D = 1;

    /**
     * compass rotation
     */
    private android.graphics.Camera mCamera = new android.graphics.Camera();
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private Bitmap mBmp = null;
    

    float mEcityAngleOffset = 0;
    
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    
    /**
     * @brief constructor of compass view, with custom image to show compass
     *
     * @param context: context of the compass view
     * @param bmp : customer image to show compass
     * @param attrs - attribute set
     */
    public CompassView(Context context, Bitmap bmp, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mBmp = bmp;
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeOutAnim.setInterpolator(new LinearInterpolator());
        
    }
    
    /**
     * @brief constructor of compass view,use default image to show compass
     *
     * @param context: context of the compass view
     * @param attrs - attribute set
     */
    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeOutAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * @brief set compass bitmap to CompassView
     *
     * @param bmp - bitmap of the compass picture
     */
    public void setCompassBitmap(Bitmap bmp) {
        mBmp = bmp;
        postInvalidate();
    }

    /**
     * Only rotateZ is applied; rotateX is ignored. Java's % keeps the sign, so -370 gives -10
     * before the value is negated.
     */
    synchronized void updateRotate(float rotateX, float rotateZ) {
        // Without a bitmap the matrix keeps its last value and no redraw is requested.
        if (mBmp == null) {

            return;
        }
        
        mCamera.save();
        mCamera.rotateZ(-(rotateZ % 360));
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // Half the bitmap size is the pivot; a 64x64 bitmap rotates about (32, 32).
        int hw  = mBmp.getWidth() >> 1;
        int hh  = mBmp.getHeight() >> 1;

        // The translations around the rotation move its pivot from the origin to the bitmap
        // centre.
        mMatrix.preTranslate(-hw, -hh);
        mMatrix.postTranslate(hw, hh);

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBmp == null) {

            return;
        }

        synchronized (this) {
            canvas.drawBitmap(mBmp, mMatrix, mPaint);
        }
    }
    
    /**
     * @brief set visibility of the compass view
     *
     * @param visibility - new visibility for the compass view
     * @param anim - true animation, otherwise false
     */
    public void setVisibility(int visibility, boolean anim) {
        // The fade is started before the visibility changes. When anim is false, visibility is set
        // directly with no animation.
        if (visibility == View.VISIBLE && anim) {
            startAnimation(fadeInAnim);
        } else if (visibility != View.VISIBLE && anim) {
            startAnimation(fadeOutAnim);
        }
        setVisibility(visibility);
    }
}
