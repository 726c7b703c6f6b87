/*
 * Configures the native GPS position marker of a MapView: its images, visibility, location,
 * heading, accuracy circle, indicator arc and an end-point connector line. Every setter checks for
 * a bound MapView with a nonzero mapViewId before calling the matching static native method, so
 * nothing reaches native code until the view is bound. The two visibility setters also notify
 * Listener subclasses through the inherited trigerEvent, and they do so even when the native call
 * was skipped. Image setters funnel into setBmp, which turns a Bitmap into a raw pixel array
 * tagged with a type code.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

import com.evrovan.map.mobile.engine.utils.BitmapUtils;

import java.nio.ByteBuffer;

public class GpsView extends EventSource<GpsView.Listener> {

    private MapView mapView;

    GpsView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Uses type code 0; setDirectionView, setDirectionViewShadow, setArcBmp and setVenderBmp use
     * codes 1 to 4.
     */
    public void setPointView(Bitmap image) {
        setBmp(0, image);
    }

    /**
     * The event fires after the native call whether or not that call ran, so listeners can see a
     * change the native side never received.
     */
    public void setPointViewVisable(final boolean visable) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetPointViewVisable(mapView.mapViewId, visable);
        }
        trigerEvent(new Triger<GpsView.Listener>() {

            @Override
            public void triger(Listener t) {
                t.onPointViewVisableChanged(visable);
            }
        });
    }

    /**
     * Returns false, not an error, when no native view exists.
     */
    public boolean isPointViewVisable() {
        if (null != mapView && 0 != mapView.mapViewId) {
            return nativeGetPointViewVisable(mapView.mapViewId);
        }

        return false;
    }

    public void setDirectionView(Bitmap image) {
        setBmp(1, image);
    }

    public void setDirectionViewShadow(Bitmap image) {
        setBmp(2, image);
    }

    public void setArcBmp(Bitmap image) {
        setBmp(3, image);
    }

    public void setVenderBmp(Bitmap image){
        setBmp(4, image);
    }
    
    /**
     * Flattens the image to four bytes per pixel, so a 48x48 bitmap becomes a 9216-byte array. A
     * null image sends a null array with width and height 0 to the native side for that type code.
     */
    void setBmp(int type, Bitmap image) {
        ByteBuffer buffer = null;
        int width = 0;
        int height = 0;

        if (null != image) {
            Bitmap bitmap = BitmapUtils.convertToARGB8888(image);

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // allocate gives a heap buffer, which is what makes buffer.array() available below.
            buffer = ByteBuffer.allocate(width * height * 4);
            bitmap.copyPixelsToBuffer(buffer);
        }

        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetBmp(mapView.mapViewId, type, null != buffer ? buffer.array() : null,
                    width, height);
        }

    }

    public void setDirectionViewVisable(final boolean visable) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetDirectionViewVisable(mapView.mapViewId, visable);
        }
        trigerEvent(new Triger<GpsView.Listener>() {

            @Override
            public void triger(Listener t) {
                t.onDirectionViewVisableChanged(visable);
            }
        });
    }

    public boolean isDirectionViewVisable() {
        if (null != mapView && 0 != mapView.mapViewId) {
            return nativeGetDirectionViewVisable(mapView.mapViewId);
        }

        return false;
    }

    /**
     * The float argument widens to the double that the native method declares.
     */
    public void setArcImgAngle(float imgWidthDegreeAngle) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetArcImgAngle(mapView.mapViewId, imgWidthDegreeAngle);
        }
    }

    /**
     * Reads coord's x, y and z fields directly, so coord must be non-null whenever the view is
     * bound.
     */
    public void setLocation(Coordinate coord) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetLocation(mapView.mapViewId, coord.x, coord.y, coord.z);
        }
    }

    public void setDirection(double angle) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetDirection(mapView.mapViewId, angle);
        }
    }
    
    public void setCircleRediosGeo(double rediosGeo){
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetCircleRediosGeo(mapView.mapViewId, rediosGeo);
        }
    }
    
    public void setCircleFillColor(int color){
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetCircleFillColor(mapView.mapViewId, color);
        }
    }

    public void setIndicatorArcRadius(float radius){
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetIndicatorArcRadius(mapView.mapViewId, radius);
        }
    }

    public void setIndicatorArcSweepAngle(float angle) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetIndicatorArcSweepAngle(mapView.mapViewId, angle);
        }
    }

    public void setIndicatorArcStartAngle(float angle) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetIndicatorArcStartAngle(mapView.mapViewId, angle);
        }
    }

    public void setIndicatorArcEdgeWidth(int width){
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetIndicatorArcEdgeWidth(mapView.mapViewId, width);
        }
    }

    public void setIndicatorArcEdgeColor(int color){
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeSetIndicatorArcEdgeColor(mapView.mapViewId, color);
        }
    }
    


    /**
     * duration goes to the native msec parameter, so it is in milliseconds.
     */
    public void moveTo(Coordinate coord, long duration) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeMoveTo(mapView.mapViewId, coord.x, coord.y, coord.z, duration);
        }
    }

    /**
     * minPath is passed through unchanged; its effect is decided natively.
     */
    public void rotateTo(double angle, boolean minPath, long duration) {
        if (null != mapView && 0 != mapView.mapViewId) {
            nativeRotateTo(mapView.mapViewId, angle, minPath, duration);
        }
    }
    
    /**
     * Non-null options show the connector to options.endPointPos with its color and width; null
     * options hide it instead. Nothing happens either way when the view is unbound.
     */
    public void setEndPointConnParameter(EndPointConOptions options){
        if (null != mapView && 0 != mapView.mapViewId) {
            if(options != null){
                nativeShowEndPointConnParameter(mapView.mapViewId, options.endPointPos.getX(), 
                        options.endPointPos.getY(), options.endPointPos.getZ(),
                        options.clr, options.width);
            }else{
                nativeHideEndPointConn(mapView.mapViewId);
            }
        }
    }

    /**
     * A concrete class with empty methods rather than an interface, so listeners override only the
     * callbacks they use.
     */
    public static class Listener {

        public void onDirectionViewVisableChanged(boolean visable) {
        }

        public void onPointViewVisableChanged(boolean visable) {
        }
    }

    static native void nativeSetPointViewVisable(long mapViewId, boolean visable);

    static native boolean nativeGetPointViewVisable(long mapViewId);

    static native void nativeSetDirectionViewVisable(long mapViewId, boolean visable);

    static native boolean nativeGetDirectionViewVisable(long mapViewId);

    static native void nativeSetArcImgAngle(long mapViewId, double imgWidthDegreeAngle);

    static native void nativeSetLocation(long mapViewId, double x, double y, double z);

    static native void nativeSetDirection(long mapViewId, double angle);

    static native void nativeSetIndicatorArcSweepAngle(long mapViewId, double sweepAngle);

    static native void nativeSetIndicatorArcStartAngle(long mapViewId, double startAngle);

    static native void nativeSetIndicatorArcRadius(long mapViewId, double radius);

    static native void nativeMoveTo(long mapViewId, double x, double y, double z, long msec);

    static native void nativeRotateTo(long mapViewId, double angle, boolean minPath,
            long msec);

    static native void nativeShowEndPointConnParameter(long mapViewId,double x,
            double y,double z, int color,double width);
    
    static native void nativeHideEndPointConn(long mapViewId);
    
    static native void nativeSetIndicatorArcEdgeWidth(long mapViewId,int width);
    
    static native void nativeSetIndicatorArcEdgeColor(long mapViewId,int color);
    
    /**
     * image is either width*height*4 bytes built by setBmp, or null with zero width and height.
     */
    static native void nativeSetBmp(long mapViewId, int type, byte[] image, int width,
            int height);
    
    static native void nativeSetCircleRediosGeo(long mapViewId, double rediosGeo);
    
    static native void nativeSetCircleFillColor(long mapViewId, int color);
    
}
