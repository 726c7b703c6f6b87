/*
 * Abstract base for a marker view placed on an X1MapView. It stores the attached Android view, its
 * geographic position and its offsets, while subclasses supply adding, visibility and flashing.
 * getAnnotationView picks the implementation from the map's mapType. Until show() is called,
 * getView returns null and the position and size getters return defaults; movePop later updates
 * only the position.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public abstract class X1AnnotationView {

    protected  X1MapView mapView;
    protected  boolean enable;
    protected  double lon;
    protected  double lat;
    protected  int width;
    protected  int height;
    /**
     * Static, so setOffsetY changes the offset for every annotation view, not just this one.
     */
    protected  static int OFFSET_Y = 50;
    protected  Handler handler;
    protected  Context context;
    protected  View _view;

    public X1AnnotationView(X1MapView mapView,Context context){
        // Bound to the main looper, so work posted through it from any thread runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        this.mapView = mapView;
        this.context = context;
    }
    
    public void setOffsetY(int y){
        OFFSET_Y = y;
    }
    
    public int getOffsetY(){
        return OFFSET_Y;
    }
    
    public double getLat(){
        return lat;
    }
    
    public double getLon(){
        return lon;
    }
    
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }

    public static X1AnnotationView getAnnotationView(X1MapView mapView,Context context){
        // TYPE_SOGOU gives the Sogou view; any other value gives the Tencent one.
        if(mapView.mapType == MapViewFactory.TYPE_SOGOU){
            return  new SogouAnnotationView(mapView,context);
        }
        return new TencentAnnotationView(mapView,context);
    }
    
    public View getView(){
        return _view;
    }

    public abstract int getLevel();

    public void show(View view,int xOffset, int yOffset, final double lon, final double lat){
        // xOffset and yOffset are stored as width and height, which getWidth and getHeight return.
        this._view = view;
        this.width = xOffset;
        this.height = yOffset;
        this.lon = lon;
        this.lat = lat;
    }
    
    public void showAccuracy(double range){
        
    }
    
    public void showLocationAnim(){
        
    }

    /**
     * The base version only records the new position; updateground is not used here.
     */
    public void movePop(double lon, double lat, boolean updateground){
        this.lon = lon;
        this.lat = lat;
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public abstract ViewGroup getAnno();

    public abstract void startFlash(int flashspeed);

    public abstract void startFlash(float cx, float cy, int flashspeed);

    public abstract void startFlashByTcp(int max, int flashTime);

    public abstract void startFlashByHttp(boolean isNaviMode, int max, int time);

    public abstract  void startFlash(int flashMax,int interval);

    public abstract void stopFlash();

    public void updateContent(){

    }

    public abstract boolean isAddOnMap();

    public abstract int getVisibility();

    public abstract  void bringToFront(int type);

    public abstract void setVisibility(int type);

    public abstract void showAccuracy(boolean flag);



}
