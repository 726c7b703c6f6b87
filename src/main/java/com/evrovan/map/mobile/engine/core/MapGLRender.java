/*
 * Drives the map's OpenGL ES 2 drawing on a GLSurfaceView that renders only on request. The
 * constructors configure the view and install an EGL config chooser that tries looser and looser
 * attribute lists. Each frame runs on the GL thread in a fixed order: reset the viewport, draw
 * natively, call the optional listener, serve pending screenshots, notify draw listeners, then
 * throttle to the target frame rate. Screenshots cross threads: captureInternal queues a callback
 * under captureLock and waits, and onDrawFrame fills the queue and signals the waiting caller.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图OpenGL渲染器
 */
public class MapGLRender implements GLSurfaceView.Renderer {
    static{
        // Loads the native library named map once, when the class is initialized.
        System.loadLibrary("map");

    }

    private MapView mapView;

    /**
     * Stays true until the first onDrawFrame completes, so _firstFrameInit runs exactly once per
     * renderer.
     */
    private boolean _firstFrame = true;
    /**
     * Wall-clock milliseconds at the end of the previous frame; _fpsControl measures elapsed time
     * from here.
     */
    private long _lastDrawTime = 0;
    /**
     * Target frame rate. setFPS keeps it in 1..60, and above 50 no throttling happens.
     */
    private int _fps = 60;

    /**
     * Holds the EGL14 context found in onSurfaceCreated. It stays null before that, or if the
     * reflective lookup fails.
     */
    private Object _glContext = null;

    private boolean drawMapInGLDrawFrame = true; //是否在（每次）GLRENDER的onGLDrawFrame回调中绘制地图
    /**
     * Defaults apply until onSurfaceChanged stores the real size, which is then reapplied as the
     * viewport on every frame that draws the map.
     */
    private int _width = 800; //记录view尺寸，必要时在onGLDrawFrame中再次设置一次
    private int _height = 600;

    //截图结束回调
    interface CaptureCallback {
        /**
         * Invoked on the GL thread while captureLock is held.
         */
        public void onCaptured(Bitmap bitmap);
    }

    //截图回调
    private ReentrantLock captureLock = new ReentrantLock();
    /**
     * Signalled by onDrawFrame once a capture has served every queued request; captureInternal
     * waits on it.
     */
    private Condition captureReadyCondition = captureLock.newCondition();
    /**
     * Pending screenshot callbacks, guarded by captureLock. They are cleared only when
     * nativeCapture returns data.
     */
    private ArrayList<CaptureCallback> captureRequests = new ArrayList<CaptureCallback>();

    /**
     * Blocks the caller for at most 400 ms and returns null on timeout. If called on the GL thread
     * it cannot be served, because onDrawFrame cannot run while that thread waits, so it times
     * out.
     */
    public Bitmap captureInternal() throws InterruptedException {
        // A mutable holder lets the anonymous callback pass the bitmap back, since captured locals
        // must be effectively final.
        class BitmapHolder {
            public Bitmap bitmap = null;
        }
        final BitmapHolder res = new BitmapHolder();

        captureLock.lock();
        try {
        captureRequests.add(new CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                res.bitmap = bitmap;
            }
        });
        // The render is requested while the lock is held. The GL thread blocks at
        // captureLock.lock() until await releases the lock, so the signal cannot fire before this
        // thread is waiting.
        mapView.requestRenderInternal();
        // The await result is ignored: on timeout res.bitmap is still null and null is returned.
        captureReadyCondition.await(400, TimeUnit.MILLISECONDS);
        } finally {
            captureLock.unlock();
        }

        return res.bitmap;
    }

    /**
     * Defaults to no multisampling, RGB565 colour, a 24-bit depth buffer and no stencil. The
     * client version and config chooser must be set before setRenderer, and the render mode after
     * it, or GLSurfaceView rejects the call.
     */
    public MapGLRender(MapView view) {
        mapView = view;

        mapView.getGLSurfaceView().setEGLContextClientVersion(2);
        mapView.getGLSurfaceView().setEGLConfigChooser(new SgMapSdkConfigChooser(0, 5, 6, 5, 0, 24, 0));
        mapView.getGLSurfaceView().setRenderer(this);
        // Frames are drawn only when requested, which is why onDrawFrame asks for another frame
        // while native drawing reports work left.
        mapView.getGLSurfaceView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // 通过反射调用，暂停时保留opengl上下文
        try {
            // Looked up by reflection. If the method is missing or the call fails, the exception
            // is only logged and the context may be lost on pause.
            java.lang.reflect.Method preserveEGLContextOnPause =
                mapView.getGLSurfaceView().getClass().getDeclaredMethod("setPreserveEGLContextOnPause",
                new Class[]{boolean.class});
            preserveEGLContextOnPause.invoke(mapView.getGLSurfaceView(), true);
        }
        catch (Exception e) {
            Log.i("MapSdk","MapGLRender(nativeView) :  "  +e.getMessage());
        }
    }

    /**
     * aMsaaType takes the MSAAType values; the chooser clamps out-of-range values to 0..2.
     */
    public MapGLRender(MapView view, int aMsaaType) {
        mapView = view;

        mapView.getGLSurfaceView().setEGLContextClientVersion(2);
        mapView.getGLSurfaceView().setEGLConfigChooser(new SgMapSdkConfigChooser(aMsaaType, 5, 6, 5, 0, 24, 0));
        mapView.getGLSurfaceView().setRenderer(this);
        mapView.getGLSurfaceView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // 通过反射调用，暂停时保留opengl上下文
        try {
            java.lang.reflect.Method preserveEGLContextOnPause =
                mapView.getGLSurfaceView().getClass().getDeclaredMethod("setPreserveEGLContextOnPause",
                new Class[]{boolean.class});
            preserveEGLContextOnPause.invoke(mapView.getGLSurfaceView(), true);
        }
        catch (Exception e) {
            Log.i("MapSdk","MapGLRender(nativeView,aMsaaType) :  "  +e.getMessage());
        }
    }

    /**
     * getConfigCnt picks an attribute list and counts its matches. chooseConfig then fetches those
     * configs using the same list, and chooseClosestConfig keeps the one nearest the requested
     * sizes.
     */
    private static class SgMapSdkConfigChooser implements GLSurfaceView.EGLConfigChooser {

        // Subclasses can adjust these values:
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
        /**
         * The EGL renderable-type bit for OpenGL ES 2, placed in every attribute list.
         */
        private static int EGL_OPENGL_ES2_BIT = 4;
        // NV coverage sampling attributes
        private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
        private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;
        /**
         * The sample count requested: 0, 2 or 4.
         */
        private int mMsaaSamples = 0;
        /**
         * Set only when the NV coverage attempt succeeds with samples requested; usesCoverageAa
         * reports it.
         */
        private boolean mUsesCoverageAa = false;
        /**
         * Holds the last attribute list getConfigCnt tried. chooseConfig reuses it, so
         * getConfigCnt must run first.
         */
        protected int[]  mConfigSpec;
        /**
         * Shared out-parameter for config counts and attribute queries. Each eglChooseConfig or
         * findConfigAttrib call overwrites element 0.
         */
        protected int[] mNumConfig = new int[1];

        public SgMapSdkConfigChooser(int aMsaaType, int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
            if(aMsaaType < 0){
                aMsaaType = 0;
            }
            else if(aMsaaType > 2){
                aMsaaType = 2;
            }
            // MSAA_2X (1) becomes 1<<1 = 2 samples and MSAA_4X (2) becomes 4. An input of 5 is
            // clamped to 2, giving 4; -1 is clamped to 0, giving none.
            mMsaaSamples = (aMsaaType==0) ? 0 : (1<<aMsaaType);
        }

        /**
         * Returns null if fetching the configs fails. An exception escapes if no attribute list
         * matches or if no closest config is found.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig result = null;
            int cnt = 0;
            cnt = getConfigCnt(egl, display);
            if (cnt > 0) {
                EGLConfig[] configArr = new EGLConfig[cnt];
                if(egl.eglChooseConfig(display, mConfigSpec, configArr, cnt,mNumConfig)){
                    result = chooseClosestConfig(egl,display,configArr);
                    if(result == null)
                        throw new IllegalArgumentException("chooseConfig(): chooseClosestConfig() failed");
                }
                else{
                    Log.i("MapSdk","chooseConfig(egl,display): eglChooseConfig() failed."  );
                }
            }
            return  result;
        }

        //失败返回null
        EGLConfig getDefaultEglConfig(EGL10 egl,EGLDisplay display){
            EGLConfig result = null;
            // Get the number of available EGL configurations
            int[] num_config = mNumConfig;
            if (!egl.eglGetConfigs(display, null, 0, num_config))
                return result;
            // Any pending EGL error is also treated as failure, even though the call itself
            // succeeded.
            int error = egl.eglGetError();
            if (EGL10.EGL_SUCCESS != error)
                return result;
            int numConfigs = num_config[0];

            if (numConfigs <= 0)
                return result;
            // Get all the matching EGL configurations
            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (!egl.eglGetConfigs(display, configs, numConfigs, num_config))
                return result;
            error = egl.eglGetError();
            if (EGL10.EGL_SUCCESS != error)
                return result;
            // Select the first EGL configuration with a depth buffer
            result=configs[0];
            for (int i=0;i<numConfigs;++i){
                if(findConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE, 0) > 0){
                    result=configs[i];
                    break;
                }
            }
            Log.i("MapSdk","getDefaultEglConfig()  rgbads(" + findConfigAttrib(egl, display,result, EGL10.EGL_RED_SIZE, 0)+ "+" +
              findConfigAttrib(egl, display, result, EGL10.EGL_GREEN_SIZE, 0) + "+" +
              findConfigAttrib(egl, display, result, EGL10.EGL_BLUE_SIZE, 0) + "+" +
              findConfigAttrib(egl, display, result, EGL10.EGL_ALPHA_SIZE, 0) + "+" +
              findConfigAttrib(egl, display, result, EGL10.EGL_DEPTH_SIZE, 0) + "+" +
              findConfigAttrib(egl, display, result, EGL10.EGL_STENCIL_SIZE, 0)
            );
            return  result;
        }

        /**
         * 返回合法的EglConfig个数
         */
        @SuppressWarnings("deprecation")
        private int getConfigCnt(EGL10 egl, EGLDisplay display) {
            int r = mRedSize;
            int g = mGreenSize;
            int b = mBlueSize;
            int a = mAlphaSize;
            int d = mDepthSize;
            int s = mStencilSize;
            int sb = mMsaaSamples > 0 ? 1 : 0;
            int samples = mMsaaSamples;
            Log.i("MapSdk","mapsdk getConfigCnt()-1: try MSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
            // Try tightly to find an EGL configuration with exact match.
            mConfigSpec = new int[] {
                    EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                    EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, d, EGL10.EGL_STENCIL_SIZE, s,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SAMPLE_BUFFERS, sb,
                    EGL10.EGL_SAMPLES, samples,
                    EGL10.EGL_NONE
            };
            // Null configs and a size of 0 ask only for the count. A failed call sets the count to
            // -1, so the count check below falls through.
            if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, mNumConfig)) {
                mNumConfig[0] = -1;
            }
            int configsCnt = mNumConfig[0];
            if (configsCnt > 0) {
                Log.i("MapSdk","mapsdk getConfigCnt()-1: succeed in MSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
                return  configsCnt;
            }
            // (2) Try tightly to find an EGL configuration with EGL_COVERAGE_BUFFERS_NV
            Log.i("MapSdk","mapsdk getConfigCnt()-2: try MSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
            mConfigSpec = new int[] {
                    EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                    EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, d, EGL10.EGL_STENCIL_SIZE, s,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_COVERAGE_BUFFERS_NV, sb,
                    EGL_COVERAGE_SAMPLES_NV, mMsaaSamples,
                    EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, mNumConfig)) {
                mNumConfig[0] = -1;
            }
            configsCnt = mNumConfig[0];
            if (configsCnt > 0) {
                Log.i("MapSdk","mapsdk getConfigCnt()-2: succeed ins MSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
                // Records coverage AA only if multisampling was actually asked for.
                mUsesCoverageAa = mMsaaSamples > 0;
                return configsCnt;
            }
            // The plain non-multisampled retry is only worthwhile when samples were requested;
            // otherwise attempt 1 already asked for that.
            if (samples > 0) {
                Log.i("MapSdk","mapsdk getConfigCnt()-3: try noMSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+0+ " samples="+0 );
                samples = 0;
                sb = 0;
                mConfigSpec = new int[] {
                        EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                        EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, d, EGL10.EGL_STENCIL_SIZE, s,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, mNumConfig)) {
                    mNumConfig[0] = -1;
                }
                configsCnt = mNumConfig[0];
                if (configsCnt > 0) {
                    Log.i("MapSdk","mapsdk getConfigCnt()-3: succeed in noMSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
                    return configsCnt;
                }
            }
            // (4) Try just about any EGL configuration for RGB565 configs.
            r = 5;
            g = 6;
            b = 5;
            a = 0;
            d = 16;
            s = 0;
            samples = 0;
            Log.i("MapSdk","mapsdk getConfigCnt()-4: try noMSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );

            mConfigSpec = new int[]{
                    EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                    EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, d, EGL10.EGL_STENCIL_SIZE, s,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, mNumConfig)) {
                mNumConfig[0] = -1;
            }
            configsCnt = mNumConfig[0];
            if (configsCnt > 0) {
                Log.i("MapSdk","mapsdk getConfigCnt()-4: succeed in noMSAA-rgbads("+" r="+r + " g="+g +" b="+b+" a="+a+" d="+d+" s="+s + " sb="+sb+ " samples="+samples );
                return  configsCnt;
            }
            else{
                // Propagates out of chooseConfig to GLSurfaceView.
                throw new IllegalArgumentException("getConfigCnt()-4: No configs match configSpec");
            }
        }


        /**
         * The cost is the sum of absolute size differences. For a request of 5/6/5/0/24/0, an
         * 8/8/8/8/24/8 config costs 3+2+3+8+0+8 = 24 and a 5/6/5/0/16/0 config costs 8, so the
         * latter wins. Ties keep the earlier config, and an empty array returns null.
         */
        public EGLConfig chooseClosestConfig(EGL10 egl, EGLDisplay display,
                                             EGLConfig[] configs) {

            EGLConfig result = null;
            int minCostVal = 1000;
            for (EGLConfig config : configs) {
                // A failed attribute query counts as size 0.
                int d = findConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);

                int r = findConfigAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);
                int costVal=Math.abs(r - mRedSize)+Math.abs(g -  mGreenSize)+ Math.abs(b - mBlueSize)+
                        Math.abs(a - mAlphaSize)+ Math.abs(d - mDepthSize)+
                        Math.abs(s - mStencilSize);
                if(costVal<minCostVal){
                    minCostVal=costVal;
                    result=config;
                }
            }
            return result;
        }

        /**
         * Returns defaultValue when the query fails; otherwise it returns the value written into
         * the shared mNumConfig.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                                     EGLConfig config, int attribute, int defaultValue) {

            if (egl.eglGetConfigAttrib(display, config, attribute, mNumConfig)) {
                return mNumConfig[0];
            }
            return defaultValue;
        }

        /**
         * True only when the NV coverage attribute list was the one that matched and samples were
         * requested.
         */
        public boolean usesCoverageAa(){
            return  mUsesCoverageAa;
        }
    }

    /**
     * Runs on the GL thread. The order matters: capture reads the frame after the native and
     * listener drawing, and throttling sleeps last so it adds no delay to the current frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        if (drawMapInGLDrawFrame) {
            // Restores the stored surface size on every frame so the native draw starts from the
            // full-surface viewport.
            GLES20.glViewport(0, 0, _width, _height); //确保重设viewport

            //绘制地图
            boolean drawn = mapView.nativeDraw(mapView.mapViewId);
            // Under on-demand rendering, asking for the next frame here keeps frames coming for as
            // long as native drawing returns true.
            if (drawn) {
                //若内部绘制完成后，还需要重新绘制，则主动触发下次绘制事件
                mapView.requestRenderInternal();
            }
        }

        if(mMapGLRenderListener !=null) {
            mMapGLRenderListener.onDrawFrame(gl);
        }

        //调用截图回调，若有
        captureLock.lock();
        if(!captureRequests.isEmpty()){
            // When nativeCapture returns null, requests stay queued for a later frame and no
            // waiter is woken.
            BitmapData data = mapView.nativeCapture(mapView.mapViewId);
            if (data != null) {
                ByteBuffer buf = ByteBuffer.wrap(data.getData());
                // RGB_565 uses 2 bytes per pixel, so the data must hold at least width*height*2
                // bytes or copyPixelsFromBuffer throws.
                Bitmap bitmap = Bitmap.createBitmap(data.getWidth(), data.getHeight(), Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(buf);
                // Every queued caller receives the same Bitmap instance.
                for (CaptureCallback callback : captureRequests) {
                    callback.onCaptured(bitmap);
                }
                captureRequests.clear();
                captureReadyCondition.signalAll();
            }
        }
        captureLock.unlock();

        //绘制地图成功之后，通知图层进行View的绘制
        //NS: 所有元素绘制完成之后，触发图层的绘制事件
        mapView.drawListeners.trigerEvent(new EventSource.Triger<MapView.DrawListener>(){
            public void triger(MapView.DrawListener listener) {
                listener.onPostDraw();
            }
        });

        if (_firstFrame) {
            _firstFrameInit();
            _firstFrame = false;
        }

        _fpsControl();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept so onDrawFrame can reapply the viewport each frame.
        _width = width;
        _height = height;

        //NC: 设置view的宽和高
        MapView.nativeSetSize(mapView.mapViewId, width, height);

        if(mMapGLRenderListener !=null) {
            mMapGLRenderListener.onSurfaceChanged(gl, width, height);
        }
    }

    /**
     * EGL14 is reached by reflection. If the class or method is absent, the stack trace is printed
     * and _glContext stays null.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // get opengl context of current render thread
        try {
            Class clazz = Class.forName("android.opengl.EGL14");
            java.lang.reflect.Method method = clazz.getMethod("eglGetCurrentContext");
            // eglGetCurrentContext is static, so the receiver passed to invoke is ignored.
            _glContext = method.invoke(clazz);
        }
        catch (Exception e) {e.printStackTrace();}

        if(mMapGLRenderListener !=null) {
            mMapGLRenderListener.onSurfaceCreated(gl, config);
        }
    }

    public Object getGLContext() {
        return _glContext;
    }

    /**
     * Clamped into 1..60: 0 becomes 1 and 120 becomes 60.
     */
    public void setFPS(int fps) {
        if (fps < 1) {
            fps = 1;
        }
        if(fps > 60) {
            fps = 60;
        }
        _fps = fps;
    }

    public int getFPS() {
        return _fps;
    }

    /**
     * The background colour is posted to the UI thread because view properties are changed there,
     * and its alpha of 1 out of 255 makes it almost transparent. Setting _lastDrawTime gives the
     * first throttle a starting point.
     */
    private void _firstFrameInit() {
        mapView.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mapView.getGLSurfaceView().setBackgroundColor(android.graphics.Color.argb(1, 242, 239, 233));
            }
        });
        _lastDrawTime = System.currentTimeMillis();
    }

    /**
     * At _fps 30 the frame duration is 1000/30 = 33 ms; if 10 ms have passed, it sleeps 23 ms.
     * Elapsed times of 0 or at least the duration cause no sleep. Integer division rounds down, so
     * 7 fps gives 142 ms.
     */
    private void _fpsControl() {
        //帧率高于50时不做限制
        if(_fps > 50){
            _lastDrawTime = System.currentTimeMillis();
            return;
        }
        long duration = 1000 / _fps;
        long interval = System.currentTimeMillis() - _lastDrawTime;
        if (interval > 0 && interval < duration) {
            try {
                Thread.sleep(duration - interval);
            } catch (InterruptedException e) {e.printStackTrace();}
        }
        _lastDrawTime = System.currentTimeMillis();
    }

    /**
     * Optional hook called on the GL thread from the surface callbacks and after native drawing
     * each frame; null means no listener.
     */
    private MapGLRenderListener mMapGLRenderListener;
    public void setGLRenderListener( MapGLRenderListener aMapGLRenderListener) {
        mMapGLRenderListener=aMapGLRenderListener;
    }

    /**
     * 设置是否在（每次）地图onGLDrawFrame回调中绘制地图
     */
    public void setDrawMapInGLDrawFrame(boolean state) {
        drawMapInGLDrawFrame = state;
    }

    /**
     * 返回设置状态
     */
    public boolean getDrawMapInGLDrawFrame() {
        return drawMapInGLDrawFrame;
    }

    /**
     * Each value v maps to 1<<v samples in the chooser, with 0 meaning none.
     */
    public static class MSAAType {
        public static final int MSAA_NONE=0;
        public static final int MSAA_2X=1;
        public static final int MSAA_4X=2;
    }
}
