/*
 * Wraps a native map camera for Java callers. Almost every accessor first checks that the owning
 * MapView exists and has a nonzero mapViewId, then forwards to a static native method keyed by
 * that id. Otherwise it returns a neutral default such as 0, an empty Coordinate or a new Pixel.
 * The onNative* methods go the other way: each packs a changed value into a Triger and hands it to
 * the inherited trigerEvent so ICameraListener implementations hear about it. Because of the
 * guard, calls made before the native view exists, or after its id is zero, do nothing instead of
 * reaching native code with id 0.
 */
package com.evrovan.map.mobile.engine.core;

public class Camera extends EventSource<Camera.ICameraListener> {

    private static final String TAG = "ENGINEJNI_Camera";
    /**
     * Back-reference read on every call for its mapViewId; it is set once by the constructor and
     * never reassigned here.
     */
    private MapView mapView;

    /**
     * Package-private, so cameras are only created inside this package, paired with the MapView
     * that supplies the native id.
     */
    Camera(MapView mapView) {
        this.mapView = mapView;
    }
    
    /**
     * Casts a ray from the middle of the screen to the ground; integer halving means a 1081x721
     * view uses pixel (540, 360). With no native view both sizes are 0, and rayGround returns an
     * empty Coordinate anyway.
     */
    public Coordinate getScreenCenter(){
    	return rayGround(getWidthByPixel()/2,getHeightByPixel()/2);
    }

    public double getPixelGeoLength() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetPixelGeoLength(mapView.mapViewId);
        }

        return 0.0;
    }

    public double getPixelGeoWidthForLevel(double level) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetPixelGeoWidthForLevel(mapView.mapViewId, level);
        }

        return 0.0;
    }

    public double getTileGeoWidthForLevel(double level) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetTileGeoWidthForLevel(mapView.mapViewId, level);
        }

        return 0.0;
    }

    public Coordinate getLocation() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetLocation(mapView.mapViewId);
        }

        return new Coordinate();
    }

    public void setRotateZ(double rotate) {
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetRotateZ(mapView.mapViewId, rotate);
        }
    }

    public void setRotateX(double rotate) {
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetRotateX(mapView.mapViewId, rotate);
        }
    }
    
    public double getRotateXMax() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetRotateXMax(mapView.mapViewId);
        }

        return 0.0;
    }
    
    /**
     * The level is passed as a long here, while the other per-level queries take a double.
     */
    public double getRotateXMaxByLevel(long level){
    	if (mapView != null && mapView.mapViewId != 0) {
    		return nativeGetRotateXMaxByLevel(mapView.mapViewId, level);
    	}
    	
    	return 0.0;
    }

    public double getRotateZ() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetRotateZ(mapView.mapViewId);
        }

        return 0.0;
    }

    public double getRotateX() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetRotateX(mapView.mapViewId);
        }

        return 0.0;
    }

    /**
     * Converts a screen pixel to the ground coordinate under it through the native camera; returns
     * a fresh empty Coordinate when unbound.
     */
    public Coordinate rayGround(double px, double py) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeRayGround(mapView.mapViewId, px, py);
        }

        return new Coordinate();
    }

    /**
     * Same as the double overload; pixel is only dereferenced after the guard passes, so a null
     * pixel only fails while the view is bound.
     */
    public Coordinate rayGround(Pixel pixel) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeRayGround(mapView.mapViewId, pixel.getX(), pixel.getY());
        }

        return new Coordinate();
    }

    /**
     * Inverse of rayGround, projecting a 3D coordinate (z included) to a screen Pixel. The native
     * result may be null, which AnnotationView.doLayout checks before using it; coord is only read
     * when the view is bound.
     */
    public Pixel rayScreen(Coordinate coord) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeRayScreen(mapView.mapViewId,
                    coord.getX(), coord.getY(), coord.getZ());
        }

        return new Pixel();
    }

    public Pixel rayScreen(double x, double y, double z) {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeRayScreen(mapView.mapViewId,
                    x, y, z);
        }

        return new Pixel();
    }

    public double getCurrentLayer() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetCurrentLayer(mapView.mapViewId);
        }

        return 0.0;
    }

    public int getWidthByPixel() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetWidthByPixel(mapView.mapViewId);
        }

        return 0;
    }

    public int getHeightByPixel() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetHeightByPixel(mapView.mapViewId);
        }

        return 0;
    }

    public void setZoomMax(double zoom) {
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetZoomMax(mapView.mapViewId, zoom);
        }
    }

    public double getZoomMax() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetZoomMax(mapView.mapViewId);
        }

        return 0;
    }
    
    /**
     *
     * @return the current layer of the camera
     */
    public double getZoom() {
        // Reads the same native value as getCurrentLayer, so zoom and current layer are one
        // quantity here.
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetCurrentLayer(mapView.mapViewId);
        }

        return 0;
    }

    public void setZoomMin(double zoom) {
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetZoomMin(mapView.mapViewId, zoom);
        }
    }

    public double getZoomMin() {
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetZoomMin(mapView.mapViewId);
        }

        return 0;
    }

    /**
     * Fans an XY location change out to listeners; the values are captured as finals so every
     * triger call sees the same pair.
     */
    public void onNativeLocationXYChanged(final double x, final double y) {
        trigerEvent(new Triger<Camera.ICameraListener>() {

            @Override
            public void triger(ICameraListener t) {
                t.onLocationXYChanged(x, y);
            }
        });
    }

    public void onNativeLocationZChanged(final double z) {
        trigerEvent(new Triger<Camera.ICameraListener>() {

            @Override
            public void triger(ICameraListener t) {
                t.onLocationZChanged(z);
            }
        });
    }

    public void onNativeRotateZChanged(final double rotateZ) {
        trigerEvent(new Triger<Camera.ICameraListener>() {

            @Override
            public void triger(ICameraListener t) {
                t.onRotateZChanged(rotateZ);
            }
        });
    }

    public void onNativeRotateXChanged(final double rotateX) {
        trigerEvent(new Triger<Camera.ICameraListener>() {

            @Override
            public void triger(ICameraListener t) {
                t.onRotateXChanged(rotateX);
            }
        });
    }
    
    /**
     * Screen height in pixels taken by the sky box; AnnotationView hides any annotation whose
     * projected y is not greater than this value.
     */
    public int getSkyBoxHeight(){
        if (mapView != null && mapView.mapViewId != 0) {
            return nativeGetSkyBoxHeight(mapView.mapViewId);
        }
        
        return 0;
    }
    
    public void setVisibleOffsetT(float topOffset){
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetVisibleOffsetT(mapView.mapViewId, topOffset);
        }
    }
    
    public void setVisibleOffsetB(float bottomOffset){
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetVisibleOffsetB(mapView.mapViewId, bottomOffset);
        }
        
    }
    
    public void setVisibleOffsetL(float leftOffset){
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetVisibleOffsetL(mapView.mapViewId, leftOffset);
        }
    }
    
    public void setVisibleOffsetR(float rightOffset){
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetVisibleOffsetR(mapView.mapViewId, rightOffset);
        }
    }
    
    /**
     * Sets all four visible-area offsets in one native call instead of four; the argument order is
     * top, bottom, left, right.
     */
    public void setVisibleOffset(float topOffset, float bottomOffset, 
            float leftOffset, float rightOffset){
        if (mapView != null && mapView.mapViewId != 0) {
            nativeSetVisibleOffset(mapView.mapViewId, topOffset, 
                    bottomOffset, leftOffset, rightOffset);
        }
    }
    
    /**
     * Callbacks driven by the onNative* methods, one for each camera property that reports
     * changes.
     */
    public interface ICameraListener {

        void onLocationXYChanged(double x, double y);

        void onLocationZChanged(double z);

        void onRotateZChanged(double rotateZ);

        void onRotateXChanged(double rotateX);
    }

    /**
     * No-op adapter implementing every callback, so a listener can override only the ones it
     * needs.
     */
    public static class CameraListener implements ICameraListener {

        public void onLocationXYChanged(double x, double y) {
        }

        public void onLocationZChanged(double z) {
        }

        public void onRotateZChanged(double rotateZ) {
        }
        public void onRotateXChanged(double rotateX) {
        }
    }

    /**
     * Each native takes the owning MapView's mapViewId as objId; the wrappers above pass it only
     * after checking it is nonzero.
     */
    static native void nativeSetLocation(long objId, double x, double y, double z);
    
    static native double nativeGetPixelGeoLength(long objId);

    static native double nativeGetPixelGeoWidthForLevel(long objId, double level);
    
    static native double nativeGetTileGeoWidthForLevel(long objId, double level);

    static native Coordinate nativeGetLocation(long objId);

    static native void nativeSetRotateZ(long objId, double rotate);
    
    static native void nativeSetRotateX(long objId, double rotate);
    
    static native double nativeGetRotateXMax(long objId);
    
    static native double nativeGetRotateXMaxByLevel(long objId,long level);

    static native double nativeGetRotateZ(long objId);
    
    static native double nativeGetRotateX(long objId);

    static native Coordinate nativeRayGround(long objId, double px, double py);

    static native Pixel nativeRayScreen(long objId, double x, double y, double z);

    static native double nativeGetCurrentLayer(long objId);

    static native int nativeGetWidthByPixel(long objId);

    static native int nativeGetHeightByPixel(long objId);

    static native void nativeSetZoomMax(long objId, double value);

    static native void nativeSetZoomMin(long objId, double value);

    static native double nativeGetZoomMax(long objId);

    static native double nativeGetZoomMin(long objId);
    
    static native int nativeGetSkyBoxHeight(long objId);
    
    static native void nativeSetVisibleOffsetT(long objId, float topOffset);
    
    static native void nativeSetVisibleOffsetB(long objId, float bottomOffset);
    
    static native void nativeSetVisibleOffsetL(long objId, float leftOffset);
    
    static native void nativeSetVisibleOffsetR(long objId, float rightOffset);
    
    static native void nativeSetVisibleOffset(long objId,float topOffset,
            float bottomOffset, float leftOffset, float rightOffset);
}
