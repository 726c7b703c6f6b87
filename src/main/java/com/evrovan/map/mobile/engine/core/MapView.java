/*
 * Hosts a map drawn by a native engine inside an Android RelativeLayout, stacking a GLSurfaceView,
 * a scale bar and a compass as child views. Construction builds the Camera, MapGesture,
 * MapController, UISettings and GpsView helpers, creates the native map with them, then adds the
 * GL surface and its renderer and starts native worker threads. Many public methods forward to
 * static native calls keyed by mapViewId, and most of them return early while that handle is zero.
 * The native side calls back through the onNative* methods; some post to the main thread through a
 * shared static Handler, and all fan out to listeners held in EventSource lists. Touch events are
 * converted into MapGesture touchDown, touchMove and touchUp calls, and destory() releases the
 * handle.
 */
package com.evrovan.map.mobile.engine.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evrovan.map.mobile.engine.core.EventSource.Triger;
import com.evrovan.map.mobile.engine.utils.BitmapUtils;
import com.evrovan.map.mobile.engine.utils.MotionUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MapView extends RelativeLayout {
    private static final String LOG_TAG = "MapView";
    /**
     * Created in createMapView only after the native map exists, so it is still null while
     * createNativeMapView runs.
     */
    private GLSurfaceView glSurfaceView;

    Camera camera;
    MapController mapController;
    MapGesture mapGesture;
    GpsView gpsView;
    OverlayLayer overlayLayer;
    UISettings mUISettings;
    EventSource<DrawListener> drawListeners = new EventSource<MapView.DrawListener>();
    EventSource<MapViewListener> mapViewListeners = new EventSource<>();

    /**
     * Renderer bound to this view and the FPS given at construction; setFPS, capture and the
     * draw-in-frame switch all delegate to it.
     */
    private MapGLRender render;
    /**
     * Set on the first onLayout so onMapInitOver fires once per instance.
     */
    private boolean inited = false;

    public MapView(Context context, AttributeSet attrs, String resPath) {
        super(context, attrs);
        createMapView(resPath);
    }

    public MapView(Context context, AttributeSet attrs, String resPath, int fps) {
        super(context, attrs);
        createMapView(resPath, fps);
    }

    public MapView(Context context, String resPath) {
        super(context);
        createMapView(resPath);
    }

    public Object getGLContext() {
        if (render == null) {
            return null;
        }
        return render.getGLContext();
    }

    public static float getStandardPPI() {
        return nativeGetStandardPPI();
    }

    public long mapViewId = 0;// 存储c++指针

    private void createNativeMapView(String resPath) {
        // Runs only once per handle; the cast below requires the view's context to be an Activity,
        // or it throws ClassCastException.
        if (mapViewId == 0) {
            DisplayMetrics dm = ((Activity) getContext()).getResources().getDisplayMetrics();

            float ratio;
            // Uses the larger of densityDpi and xdpi, divided by the engine's standard PPI. For
            // example, xdpi 403 and densityDpi 440 give 440 / nativeGetStandardPPI().
            if (dm.densityDpi < dm.xdpi) {
                ratio = dm.xdpi / getStandardPPI();
            } else {
                ratio = dm.densityDpi / getStandardPPI();
            }

            // The camera, gesture and controller objects passed here must already exist, which is
            // why createMapView builds them before calling this method.
            mapViewId = nativeCreate(this, mapGesture, camera, mapController, resPath, ratio);
            // Seeds the native size with the full display size before any layout has happened;
            // mapViewId is already non-zero here, so setSize does not skip.
            setSize(dm.widthPixels, dm.heightPixels);
            Log.i("sgmapkit-trace", "ppiRatio: " + ratio + " xdpi: " + dm.xdpi + " densityDpi: " + dm.densityDpi);
        }
    }

    public float getPixelRatio() {
        return nativeGetPixelRatio(mapViewId);
    }

    public void setPixelRatio(float pixelRatio) {
        nativeSetPixelRatio(mapViewId, pixelRatio);
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    public static String getVersion() {
        return nativeGetVersion();
    }

    public void destory() {
        // Zeroing the handle turns every guarded method into a no-op, and clearing the thread flag
        // lets a later init() start worker threads again.
        if (mapViewId != 0) {
            nativeDestory(mapViewId);
            mapViewId = 0;
            nativeThreadStarted = false;
        }
    }

    ScaleBar mScaleBar;

    ScaleBar getScaleBar() {
        return this.mScaleBar;
    }

    public void setSkyBoxImage(Bitmap skyBoxBitmap) {
        if (mapViewId == 0) {
            return;
        }
        if (skyBoxBitmap != null) {
            // After conversion to ARGB_8888 each pixel takes 4 bytes, so the buffer must be w*h*4;
            // a 256x128 image needs 131072 bytes.
            skyBoxBitmap = BitmapUtils.convertToARGB8888(skyBoxBitmap);
            int w = skyBoxBitmap.getWidth();
            int h = skyBoxBitmap.getHeight();
            ByteBuffer data = ByteBuffer.allocate(w * h * 4);
            skyBoxBitmap.copyPixelsToBuffer(data);
            // Passes the heap buffer's backing array directly, so copyPixelsToBuffer must have
            // filled it first.
            nativeSetSkyBoxImage(mapViewId, data.array(), w, h);
        } else {
            // A null bitmap is sent as null data with zero size.
            nativeSetSkyBoxImage(mapViewId, null, 0, 0);
        }
    }

    public void setSize(int w, int h) {
        if (mapViewId == 0) {
            return;
        }
        nativeSetSize(mapViewId, w, h);
    }

    public void setZoom(int zoom) {
        if (mapViewId == 0) {
            return;
        }
        nativeSetZoom(mapViewId, zoom);
    }

    public double getZoom() {
        if (mapViewId == 0) {
            return 0;
        }
        return nativeGetZoom(mapViewId);
    }

    public void setCenter(double x, double y) {
        Log.d("EngineMapView", "setCenter:" + x + "," + y);
        if (mapViewId == 0) {
            return;
        }
        nativeSetCenter(mapViewId, x, y);
    }

    // Maps public layer bit flags to native layer ids; ids of unset flags go to exceptions when it is given.
    private static void toNativeLayerTypes(int layer, List<Integer> list, List<Integer> exceptions) {
        // Each public bit maps to a fixed native id: 1→2, 2→3, 4→4, 8→8, 0x10→5, 0x20→6, 0x40→10.
        // For example, layer 0x05 fills list with [2, 4] and exceptions with [3, 8, 5, 6, 10];
        // bits above 0x40 are ignored.
        if ((layer & 1) != 0) {
            list.add(2);
        } else if (exceptions != null) {
            exceptions.add(2);
        }
        if ((layer & 2) != 0) {
            list.add(3);
        } else if (exceptions != null) {
            exceptions.add(3);
        }
        if ((layer & 4) != 0) {
            list.add(4);
        } else if (exceptions != null) {
            exceptions.add(4);
        }
        if ((layer & 8) != 0) {
            list.add(8);
        } else if (exceptions != null) {
            exceptions.add(8);
        }
        if ((layer & 0x10) != 0) {
            list.add(5);
        } else if (exceptions != null) {
            exceptions.add(5);
        }
        if ((layer & 0x20) != 0) {
            list.add(6);
        } else if (exceptions != null) {
            exceptions.add(6);
        }
        if ((layer & 0x40) != 0) {
            list.add(10);
        } else if (exceptions != null) {
            exceptions.add(10);
        }
    }

    public void setLayerVisable(int layer, boolean visable) {
        // The exact value 128 with a live handle goes straight to native layer 1 and skips the
        // compass update. A combined value such as 128|1 takes the other branch, where bit 128 is
        // dropped.
        if (layer == 128 && mapViewId != 0) {
            nativeSetLayerVisable(mapViewId, 1, visable);
        } else {
            List<Integer> list = new ArrayList<Integer>();
            // The exceptions list is filled but never read here.
            toNativeLayerTypes(layer, list, new ArrayList<Integer>());
            for (int i = 0; i < list.size(); i++) {
                layer = list.get(i);
                // With no handle this returns before updateCompass, but only when at least one bit
                // matched; an empty list falls through to updateCompass.
                if (mapViewId == 0) {
                    return;
                }
                nativeSetLayerVisable(mapViewId, layer, visable);
            }
            updateCompass();
        }
    }

    public void onLayerVisableStateChange() {
        // The state is read once before the event fires, so every listener receives the same
        // value; listeners run on the caller's thread.
        final int state = getLayerVisableState();
        mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
            @Override
            public void triger(MapViewListener obj) {
                obj.onLayerVisableStateChange(state);
            }
        });
    }

    public int getLayerVisableState() {
        if (mapViewId == 0) {
            return 0;
        }
        int result = 0;
        // Rebuilds public bits from native ids, the reverse of toNativeLayerTypes. Native 10 (bit
        // 0x40) and native 1 are not queried, so those bits never appear in the result. For
        // example, native 2 and 5 visible give 0x11.
        if (nativeIsLayerVisable(mapViewId, 6)) {
            result = 0x20;
        }
        if (nativeIsLayerVisable(mapViewId, 2)) {
            result |= 1;
        }
        if (nativeIsLayerVisable(mapViewId, 3)) {
            result |= 2;
        }
        if (nativeIsLayerVisable(mapViewId, 4)) {
            result |= 4;
        }
        if (nativeIsLayerVisable(mapViewId, 8)) {
            result |= 8;
        }
        if (nativeIsLayerVisable(mapViewId, 5)) {
            result |= 0x10;
        }
        return result;
    }

    public boolean isLayerVisable(int layer) {
        List<Integer> list = new ArrayList<Integer>();
        // Only the ids of set bits are needed, so no exceptions list is passed.
        toNativeLayerTypes(layer, list, null);
        for (int item : list) {
            if (mapViewId == 0) {
                return false;
            }
            // Answers true if any requested layer is visible; for example, 0x03 is true when
            // either native 2 or 3 is shown. A value with no low bits set, such as 128, yields
            // false.
            if (nativeIsLayerVisable(mapViewId, item)) {
                return true;
            }
        }
        return false;
    }

    public OverlayLayer getOverlayLayer() {
        return overlayLayer;
    }

    public MapController getController() {
        return mapController;
    }

    public MapGesture getGesture() {
        return mapGesture;
    }

    public Camera getCamera() {
        return camera;
    }

    public GpsView getGpsView() {
        return gpsView;
    }

    public void enabledStreetMap(boolean enabled) {
        // Sends native map type 1 when enabled and 0 otherwise, without checking for a zero
        // handle.
        if (enabled) {
            nativeSetGeoMapType(mapViewId, 1);
        } else {
            nativeSetGeoMapType(mapViewId, 0);
        }
    }

    public UISettings getUISettings() {
        return this.mUISettings;
    }

    protected void updateScaleBar() {
        if (mScaleBar != null) {
            mScaleBar.updateScaleBar();
        }
    }

    private void createMapView(String resPath) {
        createMapView(resPath, 0);
    }

    private void createMapView(String resPath, int fps) {
        // These helpers receive this view and are passed to nativeCreate, so they must be created
        // before createNativeMapView.
        camera = new Camera(this);
        mapGesture = new MapGesture(this);
        mapController = new MapController(this);
        mUISettings = new UISettings(this);
        gpsView = new GpsView(this);
        createNativeMapView(resPath);
        glSurfaceView = new GLSurfaceView(getContext());
        render = new MapGLRender(this, fps);
        // Created after the renderer and the native handle.
        overlayLayer = new OverlayLayer(this);
        glSurfaceView.setBackgroundColor(Color.rgb(242, 239, 233));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The GL surface is added first, so the compass and scale bar added later are drawn above
        // it.
        this.addView(glSurfaceView, layoutParams);

        mScaleBar = new ScaleBar(getContext(), this);
        LayoutParams logoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCompass = new CompassView(getContext(), null);
        addView(mCompass);
        addView(mScaleBar, logoLayoutParams);

        // Zoom changes refresh the scale bar and rotation changes refresh the compass, keeping
        // both overlays in step with the camera.
        camera.addListener(new Camera.CameraListener() {
            public void onLocationZChanged(double zoom) {
                updateScaleBar();
            }

            public void onRotateZChanged(double zSettings) {
                updateCompass();
            }
        });
        // Runs last so that nativeInit and the worker threads see a fully built view.
        init();
    }

    CompassView mCompass;

    void updateCompass() {
        // Projects the screen centre to the ground, steps 10 ground-pixel lengths along +y in map
        // coordinates, and projects that point back to the screen.
        Coordinate p = camera.rayGround(new Pixel(getWidth() / 2, getHeight() / 2));
        Coordinate c = new Coordinate(p.getX(), p.getY() + camera.getPixelGeoLength() * 10);
        Pixel p2 = camera.rayScreen(c);
        // The angle is measured clockwise from screen up: a point straight above centre gives
        // atan2(0, positive) = 0°, and one directly to the right gives 90°. The half sizes use
        // integer division.
        double radian = Math.atan2(p2.getX() - getWidth() / 2, getHeight() / 2 - p2.getY());
        mCompass.updateRotate(0, (float) Math.toDegrees(radian));
    }

    public void setScaleBarPadding(int left, int right, int top, int bottom) {
        this.mScaleBar.setLogoPadding(left, right, top, bottom);
    }

    public void setScaleBarLayoutParam(LayoutParams params, boolean isBackup) {
        this.mScaleBar.setLogoLayoutParam(params, isBackup);
    }

    public void setFPS(int fps) {
        render.setFPS(fps);
    }

    public int getFPS() {
        return render.getFPS();
    }

    /**
     * Guards init() so the two native worker threads are started at most once per handle.
     */
    boolean nativeThreadStarted = false;

    public void setECity(String districtId) {
        // A null id is ignored, as is any id while no handle exists.
        if (districtId != null) {
            if (mapViewId == 0) {
                return;
            }
            nativeSetECity(mapViewId, districtId);
        }
    }

    public void requestRenderInternal() {
        requestRenderInternal(false);
    }

    public void requestRenderInternal(boolean force) {
        if (glSurfaceView == null) {
            return;
        }
        // Without force, a render is requested only when the renderer draws the map inside its GL
        // draw frame.
        if (force || render.getDrawMapInGLDrawFrame()) {
            glSurfaceView.requestRender();
        }
    }

    EventSource<MapViewStatusChangeListener> animationListeners = new EventSource<MapViewStatusChangeListener>();

    public void addMapStatusChangeListener(MapViewStatusChangeListener animationListener) {
        animationListeners.addListener(animationListener);
    }

    public void removeMapStatusChangeListener(MapViewStatusChangeListener animationListener) {
        animationListeners.removeListener(animationListener);
    }

    private MapStatus currentMapStatus() {
        // A new snapshot is built on each call, so every listener gets a separate MapStatus read
        // from the camera at that moment.
        MapStatus status = new MapStatus();
        status.zoomLevel = getCamera().getZoom();
        status.rotateAngle = getCamera().getRotateZ();
        status.tiltAngle = getCamera().getRotateX();
        status.center = getCamera().getScreenCenter();
        return status;
    }

    void onNativeAnimationBegin() {
        Log.d("EngineMapView", "onNativeAnimationBegin");
        // Unlike the launch, traffic and POI callbacks, the animation events fire on whichever
        // thread calls them, without a hop to the main thread.
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            @Override
            public void triger(MapViewStatusChangeListener obj) {
                obj.onMapStatusChangeStart(currentMapStatus());
            }
        });
    }

    void onNativeCameraPostionChanging() {
        Log.d("EngineMapView", "onNativeCameraPostionChanging");
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            @Override
            public void triger(MapViewStatusChangeListener obj) {
                obj.onMapStatusChanging(currentMapStatus());
            }
        });
    }

    void onNativeAnimationEnd() {
        Log.d("EngineMapView", "onNativeAnimationEnd");
        animationListeners.trigerEvent(new Triger<MapViewStatusChangeListener>() {
            @Override
            public void triger(MapViewStatusChangeListener obj) {
                obj.onMapStatusChangeFinished(currentMapStatus());
            }
        });
    }

    public void onNativeRequestRender() {
        requestRenderInternal();
    }

    public void onNativeLaunchFinished() {
        // Posted to the main thread, so listeners are notified there even when the engine calls
        // from a worker thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    @Override
                    public void triger(MapViewListener obj) {
                        obj.onLaunchFinished();
                    }
                });
            }
        });
    }

    public void onNativeTrafficDidRefreshed() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    @Override
                    public void triger(MapViewListener obj) {
                        obj.onTrafficDidRefreshed();
                    }
                });
            }
        });
    }

    public void onNaticePOIClicked(final double logicX, final double logicY, final double logicZ, final String poiDesc, final String uuid, final boolean isLabelAnnot, final long annotClazz) {
        // Every '|' is stripped from the description before posting; a null poiDesc throws here on
        // the calling thread.
        final String desc = poiDesc.replace("|", "");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final Coordinate coor = new Coordinate(logicX, logicY, logicZ);
                mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                    @Override
                    public void triger(MapViewListener obj) {
                        obj.onPOIClick(coor, desc, uuid, isLabelAnnot, annotClazz);
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The low byte holds the action, and the pointer-index bits identify which finger went
        // down or up. For example, a second finger down gives ACTION_POINTER_DOWN with
        // pointerIndex 1.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The returned pointer id is discarded.
        MotionUtils.getPointerId(event, pointerIndex);
        int pointerCount = MotionUtils.getPointerCount(event);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // With several pointers, the changed pointer's coordinates are used; otherwise the
            // primary coordinates are used. Either way the gesture receives the current pointer
            // count.
            if (pointerCount > 1) {
                int x = (int) MotionUtils.getPointerX(event, pointerIndex);
                int y = (int) MotionUtils.getPointerY(event, pointerIndex);
                mapGesture.touchDown(pointerCount, x, y);
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchDown(pointerCount, x, y);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            if (pointerCount > 1) {
                int x = (int) MotionUtils.getPointerX(event, pointerIndex);
                int y = (int) MotionUtils.getPointerY(event, pointerIndex);
                mapGesture.touchUp(pointerCount, x, y);
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchUp(pointerCount, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (pointerCount > 1) {
                // touchMove is called once per pointer, each time with the full count; two fingers
                // give two calls per event.
                for (int i = 0; i < pointerCount; i++) {
                    MotionUtils.getPointerId(event, i);
                    int x = (int) MotionUtils.getPointerX(event, i);
                    int y = (int) MotionUtils.getPointerY(event, i);
                    mapGesture.touchMove(pointerCount, x, y);
                }
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mapGesture.touchMove(pointerCount, x, y);
            }
        }
        // Always consumes the event, so touches never pass to views behind the map.
        return true;
    }

    static native BitmapData nativeCapture(long mapViewId);

    public static native boolean nativeDraw(long mapViewId);

    public class kResourceId {
        public static final int BGBitmap = 0;
        public static final int LightBitmap = 1;
    }

    static native int nativeGetZoom(long mapViewId);

    static native void nativeSetRouteLine(long mapViewId, int style, long overLine, RouteSegment[] segments);

    static native void nativeSetLayerVisable(long mapViewId, int layer, boolean visable);

    static native void nativeSetZoom(long mapViewId, int zoom);

    static native void nativeSetSize(long mapViewId, int w, int h);

    static native boolean nativeIsLayerVisable(long mapViewId, int layer);

    static native long nativeCreate(MapView that, MapGesture mapGesture, Camera camera, MapController mapController, String resPath, float pixelRatio);

    static native void nativeInit(long mapViewId);

    static native void nativeDestory(long mapViewId);

    static native int nativeGetClearColor(long mapViewId);

    static native void nativeSetClearColor(long mapViewId, long color);

    static native int nativeGetGridColor(long mapViewId);

    static native void nativeSetGridColor(long mapViewId, long color);

    static native void nativeSetECity(long mapViewId, String districtId);

    static native void nativeSetCenter(long mapViewId, double x, double y);

    static native float nativeGetPixelRatio(long mapViewId);

    static native void nativeSetPixelRatio(long mapViewId, float pixelRatio);

    static native void nativeSetSkyBoxImage(long mapViewId, byte[] imageData, int w, int h);

    static native void nativeSetResourceBitmap(long mapViewId, int resourceId, byte[] imageData, int w, int h, int bg, int light);

    static native void nativeThreadRun(long mapViewId, long lockIndex);

    static native String nativeGetVersion();

    public static class RouteSegment {
        public int startIndex;
        public String name;
    }

    public static class DrawListener {
        public void onPostDraw() {
        }
    }

    public static class MapViewListener {
        public void onLayerVisableStateChange(int state) { }
        public void onTilesInScreenRenderd(long nSecond) { }
        public void onMapInitOver() { }
        /**
         * Package-private, so only subclasses in this package can override this callback.
         */
        void onTrafficDidRefreshed() { }
        public void onLaunchFinished() { }
        public void onPOIClick(Coordinate mousePoint, String poiDesc, String uuid, boolean isLabelAnnot, long annotClazz) { }
    }

    static native void nativeSetStyleDir(String styleDir);

    public static class Config {
        public enum ConfigIndex {
            UVID,
            PDTID,
            SWVER,
            MANUFACTURE,
            MOBLOG
        }

        public static void setItem(ConfigIndex index, String val) {
            // Sends the enum ordinal as the native index, so reordering or inserting constants
            // changes which native slot each item sets.
            nativeSetSysInfo(index.ordinal(), val);
        }

        static native void nativeSetSysInfo(int index, String val);
    }

    public void setRouteLine(OverLine overLine, RouteSegment[] segments) {
    }

    public static void runOnUIThreadAndWait(final Runnable run) throws Throwable {
        // On the main thread the task runs inline, so its exceptions propagate directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            run.run();
        } else {
            // A local holder object is needed because the anonymous Runnable can only capture
            // effectively final variables, yet it must hand back the thrown value.
            class ExceptionHolder {
                public Throwable e = null;
            }
            final ExceptionHolder eholder = new ExceptionHolder();
            final CountDownLatch latch = new CountDownLatch(1);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        run.run();
                    } catch (Throwable e) {
                        eholder.e = e;
                    } finally {
                        // Counting down in finally releases the waiting thread even when the task
                        // throws.
                        latch.countDown();
                    }
                }
            });
            // Blocks the calling thread until the main thread has run the task; any Throwable it
            // raised is then rethrown here.
            latch.await();
            if (eholder.e != null) {
                throw eholder.e;
            }
        }
    }

    public static void runOnUIThread(Runnable run) {
        // Runs synchronously when already on the main thread; from any other thread it is queued
        // and runs later, in posting order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            run.run();
        } else {
            Message msg = uiThreadHandler.obtainMessage();
            msg.obj = run;
            uiThreadHandler.sendMessage(msg);
        }
    }

    static native void nativeSetOverlayMaskColor(long mapViewId, int color);

    public void setOverlayMaskColor(int color) {
        if (mapViewId == 0) {
            return;
        }
        nativeSetOverlayMaskColor(mapViewId, color);
    }

    void init() {
        if (mapViewId == 0) {
            return;
        }
        // nativeInit runs on every call, but the worker threads are started only on the first call
        // after creation or destruction.
        nativeInit(mapViewId);
        // 启动原生线程
        if (!nativeThreadStarted) {
            nativeThreadStarted = true;
            // Starts two threads with indexes 0 and 1; each reads the mapViewId field when it
            // begins running.
            for (int i = 0; i < 2; ++i) {
                final long index = i;
                new Thread("MapEngineNativeThread" + i) {
                    public void run() {
                        nativeThreadRun(mapViewId, index);
                    }
                }.start();
            }
        }
    }

    public void addDrawListener(DrawListener drawListener) {
        drawListeners.addListener(drawListener);
    }

    public void removeDrawListener(DrawListener drawListener) {
        drawListeners.removeListener(drawListener);
    }

    public void addMapViewListener(MapViewListener mapViewListener) {
        mapViewListeners.addListener(mapViewListener);
    }

    public void removeMapViewListener(MapViewListener mapViewListener) {
        mapViewListeners.removeListener(mapViewListener);
    }

    public Bitmap capture() throws InterruptedException {
        return render.captureInternal();
    }

    /**
     * Bound explicitly to the main Looper, so it can be created during class loading on any thread
     * and still deliver runnables on the main thread.
     */
    private static Handler uiThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Runnable run = (Runnable) msg.obj;
            // A message without a Runnable is ignored.
            if (run != null) {
                run.run();
            }
        }
    };

    public static void setDefaultGeometryLayer(GeometryUrl geoUrl) {
        nativeSetDefaultGeometryLayer(geoUrl.getGeometryUrl(), geoUrl.getStyleUrl(), geoUrl.getLayerType());
    }

    public static void setDataUrl(int dataType, GeometryUrl geoUrl) {
        List<Integer> list = new ArrayList<Integer>();
        // Uses the same bit mapping as layer visibility; for example, dataType 0x03 sets identical
        // URLs on native layers 2 and 3.
        toNativeLayerTypes(dataType, list, new ArrayList<Integer>());
        for (int layer : list) {
            nativeSetGeoDataUrl(layer, geoUrl.getGeometryUrl(), geoUrl.getStyleUrl(), geoUrl.getLayerType());
        }
    }

    public static void setSatelliteSourceUrl(String satelliteSourceUrl, String styleUrl) {
        // Targets native layer 3, the id that public bit 2 maps to, with an empty layer name.
        nativeSetGeoDataUrl(3, satelliteSourceUrl, styleUrl, "");
    }

    public boolean setGeoStyleDataSource(String filePath) {
        // Returns false without calling native code when no handle exists.
        return mapViewId != 0 && nativeSetGeoStylePath(mapViewId, filePath);
    }

    public void setAnnotInterval(int meters) {
        if (mapViewId != 0) {
            nativeSetAnnotInterval(mapViewId, meters);
        }
    }

    public void setAnnotFontScale(float fontScale) {
        if (mapViewId != 0) {
            nativeSetAnnotFontScale(mapViewId, fontScale);
        }
    }

    public static Coordinate fromLongitudeLatitude(double longitude, double latitude) {
        return nativeFromLongitudeLatitude(longitude, latitude);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Because onLayout runs on the main thread, the runnable executes inline here, and only on
        // the first layout.
        if (!inited) {
            inited = true;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mapViewListeners.trigerEvent(new Triger<MapViewListener>() {
                        @Override
                        public void triger(MapViewListener obj) {
                            obj.onMapInitOver();
                        }
                    });
                }
            });
        }
    }

    public boolean getBuildingVisible() {
        return nativeGetBuildingVisible(mapViewId);
    }

    public void setBuildingVisible(boolean visible) {
        nativeSetBuildingVisible(mapViewId, visible);
    }

    public void setMapClearColor(int color) {
        if (mapViewId != 0) {
            nativeSetClearColor(mapViewId, color);
        }
    }

    public int getMapClearColor() {
        // Without a handle, fixed default colours are returned instead of the engine's.
        return mapViewId != 0 ? nativeGetClearColor(mapViewId) : 0xFFFFFFFF;
    }

    public void setGridColor(int color) {
        if (mapViewId != 0) {
            nativeSetGridColor(mapViewId, color);
        }
    }

    public int getGridColor() {
        return mapViewId != 0 ? nativeGetGridColor(mapViewId) : 0xFFC8C8C8;
    }

    public boolean isTrafficEventVisible() {
        return mapViewId != 0 && nativeGetTrafficEventVisible(mapViewId);
    }

    public void setTrafficEventVisible(boolean visible) {
        if (mapViewId != 0) {
            nativeSetTrafficEventVisible(mapViewId, visible);
        }
    }

    public void stopRender() {
        if (mapViewId == 0) {
            return;
        }
        nativeStopRender(mapViewId);
    }

    public void startRender() {
        if (mapViewId == 0) {
            return;
        }
        nativeStartRender(mapViewId);
    }

    public void setResourceImage(int id, Bitmap bitmap) {
        // Like the sky box, the bitmap is converted to 4 bytes per pixel; there is no zero-handle
        // check, and the bg and light arguments are always 0.
        bitmap = BitmapUtils.convertToARGB8888(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteBuffer data = ByteBuffer.allocate(width * height * 4);
        bitmap.copyPixelsToBuffer(data);
        nativeSetResourceBitmap(mapViewId, id, data.array(), width, height, 0, 0);
    }

    public void setFuzzyBarColor(int color) {
        nativeSetFuzzyBarColor(mapViewId, color);
    }

    public void setVisibleOffsetT(float offset) {
        // Each offset setter updates the camera first and then asks for a redraw, which only
        // happens when the map is drawn in the GL frame.
        camera.setVisibleOffsetT(offset);
        requestRenderInternal();
    }

    public void setVisibleOffsetB(float offset) {
        camera.setVisibleOffsetB(offset);
        requestRenderInternal();
    }

    public void setVisibleOffsetL(float offset) {
        camera.setVisibleOffsetL(offset);
        requestRenderInternal();
    }

    public void setVisibleOffsetR(float offset) {
        camera.setVisibleOffsetR(offset);
        requestRenderInternal();
    }

    public void setVisibleOffset(float l, float r, float t, float b) {
        camera.setVisibleOffset(l, r, t, b);
        requestRenderInternal();
    }

    public void setDrawMapInGLDrawFrame(boolean enable) {
        render.setDrawMapInGLDrawFrame(enable);
    }

    public void setGLRenderListener(MapGLRenderListener renderListener) {
        render.setGLRenderListener(renderListener);
    }

    public static void testCrash() {
        nativeTestCrash();
    }

    public long getMapViewId() {
        return this.mapViewId;
    }

    static native void nativeSetFuzzyBarColor(long id, int color);// 模糊进度条设置

    // 渲染API
    static native void nativeSetDefaultGeometryLayer(String geometryUrl, String styleUrl, String layerName);

    static native void nativeSetGeoDataUrl(int layerType, String geometryUrl, String styleUrl, String layerName);

    static native boolean nativeSetGeoStylePath(long id, String styleVersion);

    static native void nativeSetGeoMapType(long mapViewId, int mapType);

    static native void nativeSetAnnotInterval(long mapViewId, int meters);

    static native void nativeSetAnnotFontScale(long mapViewId, float scale);

    static native float nativeGetStandardPPI();

    static native boolean nativeGetBuildingVisible(long mapViewId);

    static native void nativeSetBuildingVisible(long mapViewId, boolean visible);

    static native boolean nativeGetTrafficEventVisible(long mapViewId);

    static native void nativeSetTrafficEventVisible(long mapViewId, boolean visible);

    static native void nativeStartRender(long mapViewId);

    static native void nativeStopRender(long mapViewId);

    static native void nativeTestCrash();

    static native Coordinate nativeFromLongitudeLatitude(double longitude, double latitude);
}
