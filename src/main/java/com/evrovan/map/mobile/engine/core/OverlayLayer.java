/*
 * Keeps the Java-side registry of overlays and annotation views for one MapView, grouped by
 * integer layer in concurrent maps whose values are synchronized lists. Adding an overlay sets its
 * layer and owner, runs its addToNative check, appends it to the layer's list and hands the
 * overlay that list, so removal later goes through the overlay's own list reference and then
 * Overlay.delete. Annotation views become children of the MapView, and a camera listener posts a
 * refresh of every annotation view to the UI thread on each camera change. Size and dirty calls go
 * straight to the native side.
 */
package com.evrovan.map.mobile.engine.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayLayer {
    MapView mapView;
    /**
     * Values are Collections.synchronizedList, so single add and remove calls lock the list
     * itself, but iteration needs an explicit synchronized(list) block, as used below.
     */
    private ConcurrentHashMap<Integer, List<Overlay>> mOverlays = new ConcurrentHashMap<Integer, List<Overlay>>();
    private ConcurrentHashMap<Integer,List<AnnotationView>> mAnnotationViews = new ConcurrentHashMap<Integer,List<AnnotationView>>();

    /**
     * Calls refreshLayer on each annotation view of every layer, holding each list's lock while
     * iterating it.
     */
    protected class UpdateAnnatationView implements Runnable{
        @Override
        public void run(){
            for(Integer ly: ((AbstractMap<Integer, List<AnnotationView>>) mAnnotationViews).keySet()){
                List<AnnotationView> views = mAnnotationViews.get(ly);
                if(views == null)
                    break;                
                synchronized(views){
                    for(AnnotationView v: views){
                        v.refreshLayer();
                    }
                }
            }        
        }
    };

    public OverlayLayer(final MapView mapView){
        this.mapView = mapView;
        // Registers for camera changes at construction, so the MapView's camera must exist before
        // this runs; each rotation callback schedules a fresh refresh task.
        mapView.getCamera().addListener(
            new Camera.CameraListener(){
                public void onLocationZChanged(double curRotateZ){
                    MapView.runOnUIThread(new UpdateAnnatationView());
                }
                public void onLocationXYChanged(double curRotateX, double curRotateY){
                    MapView.runOnUIThread(new UpdateAnnatationView());
                }
            }
        );
    }

    public void addAnnotationView(int layer, AnnotationView v){
        if(v == null)
            return;
        mapView.addView(v);

        // putIfAbsent followed by get lets concurrent first adds to the same layer share one list
        // instead of each replacing the other's.
        mAnnotationViews.putIfAbsent(new Integer(layer), Collections.synchronizedList(new ArrayList<AnnotationView>()));
        mAnnotationViews.get(new Integer(layer)).add(v);
    }
    public void removeAnnotationView(int layer, AnnotationView v){
        if(v == null)
            return;
        // The view leaves the MapView even when its layer has no list.
        mapView.removeView(v);
        List<AnnotationView> views = mAnnotationViews.get(new Integer(layer));
        if(views == null)
            return;
        views.remove(v);
    }

    public void removeAnnotationView(){
        Set<Integer> layers = ((AbstractMap<Integer, List<AnnotationView>>) mAnnotationViews).keySet();
        for(Integer layer: layers){
            List<AnnotationView> views = mAnnotationViews.get(layer);
            if(views == null)
                break;
            synchronized(views){
                // Removing through the iterator while holding the list lock empties the list in
                // place without a ConcurrentModificationException.
                Iterator it = views.iterator();                
                while(it.hasNext()){
                    AnnotationView v = (AnnotationView)it.next();
                    mapView.removeView(v);
                    it.remove();
                }
            }
        }
    }

    /**
     * layer and overlayLayer are set before addToNative runs, so they are visible to it; if it
     * throws, the overlay keeps those fields but is not added to any list.
     */
    public void addOverlay(final int layer, final Overlay overlay){
        overlay.layer = layer;
        overlay.overlayLayer = this;
        try{
            overlay.addToNative();
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        mOverlays.putIfAbsent(new Integer(layer), Collections.synchronizedList(new ArrayList<Overlay>()));
        List<Overlay> list = mOverlays.get(new Integer(layer));
        list.add(overlay);
        // The overlay keeps the shared list so removeFromOverlayList can find it without knowing
        // the layer.
        overlay.setList(list);
    }
    /**
     * Only overlays that still hold a list are removed and deleted; a second removal finds null
     * and does nothing.
     */
    private void removeFromOverlayList(final Overlay overlay){
        List<Overlay> list = overlay.getList();
        if(list != null){
            list.remove(overlay);
            overlay.setList(null);
            overlay.delete();
        }
    }

    public void removeOverlay(final int layer, final Overlay overlay){
        if(overlay == null)
            return;
        removeFromOverlayList(overlay);
    }
    /**
     * Does nothing when there is no native view, unlike removeOverlay, which does not check the
     * view.
     */
    public void removeOverlays(final LinkedList<Overlay> overlays){
        if(mapView == null || 0 == mapView.mapViewId)
            return;
        for(Overlay overlay: overlays){
            removeFromOverlayList(overlay);
        }
    }

    /**
     * Clears a whole layer under its list lock; each overlay's list reference is cleared first, so
     * later removeOverlay calls on it do nothing. The empty list stays mapped for reuse.
     */
    public void removeOverlays(final int layer){       
        List<Overlay> list = mOverlays.get(new Integer(layer));
        if(list == null){
            return;
        }
        synchronized(list){
            Iterator it = list.iterator();                
            while(it.hasNext()){
                Overlay overlay = (Overlay)it.next();
                overlay.setList(null);
                overlay.delete();
                it.remove();
            }
        }
    }    

    /**
     * Works on a copied snapshot so removeOverlay can change the real list during the loop; an
     * overlay is removed when its bound intersects the rectangle built from the four limits.
     */
    public void removeOverlays(final int layer, double minX, double minY, double maxX, double maxY){
        ArrayList<Overlay> list = new ArrayList<Overlay>();
        getOverlays(layer, list);
        Bound bound = new Bound(minX, minY, maxX, maxY);
        for(Overlay ol: list){
            Bound b = ol.getBound();
            if(b.intersets(bound))
                removeOverlay(layer, ol);
        }
    }

    /**
     * Empties every layer's list; the layer keys themselves stay in the map.
     */
    public void removeOverlays(){
        Enumeration<Integer> layers = mOverlays.keys();
        while(layers.hasMoreElements()){
            removeOverlays(layers.nextElement());
        }
    }    

    /**
     * Appends rather than replaces, so resultList keeps whatever it already held; copying under
     * the list lock gives a consistent snapshot of that layer.
     */
    public void getOverlays(int layer, List<Overlay> resultList){
        List<Overlay> overlays = mOverlays.get(new Integer(layer));
        if(overlays == null){
            return;
        }
        synchronized(overlays){
            Iterator it = overlays.iterator();
            while(it.hasNext()){
                Overlay ol = (Overlay)it.next();
                resultList.add(ol);
            }
        }
    }    

    /**
     * Appends each layer's overlays in the map's key order, which ConcurrentHashMap does not
     * define.
     */
    public void getOverlays(List<Overlay> resultList){
        Enumeration<Integer> layers = mOverlays.keys();
        while(layers.hasMoreElements()){
            int layer = layers.nextElement();
            getOverlays(layer, resultList);
        }
    }    

    /**
     * The count is read from the native side, not from mOverlays; it is 0 when there is no native
     * view.
     */
    public int getOverlaySize(){
        if(mapView == null || 0 == mapView.mapViewId)
            return 0;
        return nativeGetOverlaySize(mapView.mapViewId);
    }
    public int getOverlaySize(int layer){
        if(mapView == null || 0 == mapView.mapViewId)
            return 0;
        return nativeGetOverlaySize(mapView.mapViewId, layer);
    }
    public void setDirty(){
        if(mapView == null || 0 == mapView.mapViewId)
            return;
        nativeSetDirty(mapView.mapViewId);
    }

    /**
     * Same steps as addOverlay for each entry, but the layer's list is fetched once, and an
     * overlay whose addToNative throws is skipped while the rest are still added.
     */
    public void addOverlays(final int layer, final LinkedList<Overlay> overlays){

        mOverlays.putIfAbsent(new Integer(layer), Collections.synchronizedList(new ArrayList<Overlay>()));
        List<Overlay> list = mOverlays.get(new Integer(layer));

        for(Overlay overlay: overlays){
            overlay.layer = layer;
            overlay.overlayLayer = this;
            try{
                overlay.addToNative();
            }catch(Exception e){
                e.printStackTrace();
                continue;
            }
            list.add(overlay);
            overlay.setList(list);
        }
    }

    static native void nativeAddoveOverlays(long mapViewId, Overlay[] overlay);
    static native int nativeGetOverlaySize(long mapViewId);
    static native int nativeGetOverlaySize(long mapViewId, int layer);
    static native void nativeSetDirty(long mapViewId);
}
