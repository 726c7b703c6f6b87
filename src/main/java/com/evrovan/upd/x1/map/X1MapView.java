/*
 * Abstract base for a map widget that hides the map engine underneath. It holds the zoom bounds,
 * current zoom, screen centre pixel and the gesture and state listeners, and leaves drawing,
 * camera moves, layers and lifecycle to subclasses. Optional features such as indoor floors,
 * polylines and the self marker do nothing here. It also keeps a lookup from id strings to
 * TencentMapLocation records, filled by updateTencentMapLocation and read by getTencentLocation.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.bean.TencentMapLocation;

import java.util.HashMap;

public abstract class X1MapView {
    protected MapGestureListener mapGestureListener;
    protected MapStateChangeListener _mapStateChangeListener;
    protected int mapViewHeight;
    protected MapPoint centerPixel;
    protected double currentz;
    /**
     * Not set in this class, so it reads 0.0 until a subclass assigns it.
     */
    protected  double maxZoom;
    protected double minZoom;
    /**
     * Read by X1AnnotationView.getAnnotationView to choose the annotation view implementation.
     */
    protected  int mapType;
    protected  Context mContext;
    protected boolean firstSetZoomAndPosition = true;
    /**
     * Keyed by getTimo_id(); a later record with the same id replaces the earlier one.
     */
    private HashMap<String, TencentMapLocation> tencentMapLocationMap = new HashMap<String, TencentMapLocation>();

    public void setMapViewHeight(int mapViewHeight) {
        this.mapViewHeight = mapViewHeight;
    }

    public X1MapView() {
        currentz = 8.0;//默认等级为8
        minZoom = 3.0;//默认最小层级为3
    }

    public void initMapSettings(MapGestureListener mapGestureListener) {
        this.mapGestureListener = mapGestureListener;
    }

    public void addMapStateListener(MapStateChangeListener listener) {
        // Holds a single listener, so a second call replaces the first rather than adding to it.
        _mapStateChangeListener = listener;
    }

    public boolean locationFromNet(int type) {
        return type == 5;
    }

    public void setCenterPixel(MapPoint centerPixel) {
        this.centerPixel = centerPixel;
    }

    public abstract void showSatelliteLayer();

    public abstract void showGeoLayer();

    public abstract boolean isSatelliteLayer();

    public abstract ViewGroup getMapView();

    public void setIndoorFloor(String floorName) {

    }

    public View getIndoorFloorView() {
        return null;
    }


    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();


    public abstract void clearMaker();

    public abstract void clearAnnotationView();

    public abstract void addAnnotationView(X1AnnotationView view);

    public abstract void removeAnnotationView(X1AnnotationView view);

    public void showSelfMarker() {

    }

    public double getCurrentZoomLevel() {
        return currentz;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void removePolyline() {

    }

    public abstract double showFollowOverlay(MapPoint screamCenter);

    public abstract double showOverAll(MapPoint mapPoint, MapPoint carPixel);

    public abstract MapPoint getScreenCenter();

    public abstract void moveTo(double mapCenterX, double mapCenterY);

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void drawMarker(int type, MapPoint to);

    public abstract MapPoint rayScreen(double x, double y);

    public abstract void startLocationWatch();

    public abstract void stopLocationWatch();

    public abstract  double getPixelGeoLength();

    public  void drawPolyline(double toLon, double toLat, double fromLon, double fromLat){

    }

    /**
     * 更新腾讯映射关系
     */
    public void updateTencentMapLocation(TencentMapLocation tencentMapLocation) {
        if (tencentMapLocation != null) {
            // A null record is ignored; a record whose id is null is stored under the null key,
            // which HashMap allows.
            tencentMapLocationMap.put(tencentMapLocation.getTimo_id(), tencentMapLocation);
        }
    }

    public TencentMapLocation getTencentLocation(String timoId){
        // Returns null when no record has been stored for the id.
        return tencentMapLocationMap.get(timoId);
    }

}
