/*
 * Shared base for map markers: the constructor takes the context, image loader and local variables
 * and sizes the marker from the screen, while subclasses supply the annotation view annov, the
 * head view and the coordinate pair in loa. Visibility and vertical offset calls go to annov once
 * it exists. overlayContent is only text for log lines, and GroupListener is the callback a
 * subclass uses to fetch head bitmaps.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

/**
 * Map annotations view and corresponding data
 */
public abstract class BaseOverlay {
    /**
     * Contains information related to annotations View objects
     */
    protected X1AnnotationView annov;
    /**
     * Icon width and height
     */
    protected static int w, h;
    /**
     * Static, so each constructor call overwrites it with one dip in pixels for all overlays;
     * getOffsetY falls back to it until annov exists.
     */
    protected static int OFFSET_Y = 50;
    protected int width, height;

    protected boolean enable = true;
    protected GroupListener groupListener;
    protected Context mContext;
    protected X1MapView mMapView;
    protected ImageLoader imageLoader;
    protected LocalVariable localVariables;
    protected View headview;
    protected StringBuilder overlayContent = new StringBuilder();
    //The annotation view displays the latitude and longitude
    protected double[] loa;
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseOverlay(X1MapView mapview2) {
        this.mContext = mapview2.getMapView().getContext();
        this.mMapView = mapview2;
        imageLoader = ImageLoader.getInstance();
        localVariables = LocalVariable.getInstance();
        //Square size derived from the screen width
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowService = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE));
        windowService.getDefaultDisplay().getMetrics(dm);
        // Width and height both become the screen width less 30 pixels, e.g. a 1080-pixel-wide
        // screen gives a 1050 by 1050 square; subclasses may overwrite them.
        this.height = this.width = dm.widthPixels - 30;
        // w and h are static, so each new overlay resets them for every instance to 60 and 150 dip
        // in pixels.
        w = Utils.dip2px(mContext, 60);
        h = Utils.dip2px(mContext, 150);
        OFFSET_Y = Utils.dip2px(mContext, 1);
        loa = new double[2];
        enable = true;
    }


    //No-op by default
    public void setEnable(boolean enable) {
    }


    protected void setGroupListener(GroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setVisibility(int visibility) {
        // Until a subclass creates annov the call is ignored, so no visibility change takes effect
        // before the view exists.
        if (annov != null) {
            // Role overlays log at error level with a Throwable so each change records the calling
            // stack.
            if (this instanceof RoleOverlay) {
                Logu.e("", overlayContent.toString() + ", visibility:[" + annov.getVisibility() + "->" + visibility + "]" + this, new Throwable());
            } else {
                Logu.d(overlayContent.toString() + ", visibility:[" + annov.getVisibility() + "->" + visibility + "]" + this);
            }
            annov.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        // Unlike setVisibility this reads annov directly, so it may only be called once the
        // annotation view has been created.
        return annov.getVisibility();
    }


    public boolean getEnable() {
        return enable;
    }

    public int getOffsetY() {
        if (annov != null) {
            return annov.getOffsetY();
        } else {
            return OFFSET_Y;
        }
    }

    protected interface GroupListener {
        void invalidate();

        Bitmap getBitmapById(String id);

        boolean doGroup(PositionBean role);
    }

}
