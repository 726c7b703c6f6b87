/*
 * Drives animated camera changes of a MapView through static native calls keyed by the view's
 * mapViewId: zooming, moving, rotating around Z and X, and flying. Most animations have a short
 * overload that turns isAnimate into either zero or the given duration, uses Linear easing and
 * delegates to a full overload. The full overload stores an optional AnimationListener and starts
 * the native animation only when a view with a nonzero id is attached. Each animation kind keeps
 * one pending listener, which its finish callback fires and then clears, so a second call of the
 * same kind before completion replaces the earlier listener. Other callbacks forward animation
 * begin, camera change and end to the view, and the is queries report native state.
 */
package com.evrovan.map.mobile.engine.core;

public class MapController {
    /**
     * Integer easing codes passed unchanged as animType to the native calls; DEFALUT_SPEED shares
     * the value 0 with Linear, so both select the same mode.
     */
    public interface AnimationType {
        static final int DEFALUT_SPEED = 0;
        static final int Linear = 0;
        static final int InQuard = 1;
        static final int OutQuard = 2;
        static final int InOutQuard = 3;
        static final int OutInQuard = 4;
        static final int InCubic = 5;
        static final int OutCubic = 6;
        static final int InOutCubic = 7;
        static final int OutInCuibic = 8;
    }

    public interface AnimationListener {
        void notifyAnimationFinished();
    }

    /**
     * A null view or a mapViewId of zero makes every animation method return false without calling
     * native code.
     */
    private MapView mapView;

    /**
     * Package-private, so only code in this package can create a controller for a view.
     */
    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * One slot per animation kind; zoomOut, zoomIn and zoomTo all share zoomToListener, so
     * onNativeZoomToFinish serves all three.
     */
    private AnimationListener moveToListener = null;
    private AnimationListener zoomToListener = null;
    private AnimationListener rotateZToListener = null;
    private AnimationListener rotateXToListener = null;
    private AnimationListener flyToListener = null;

    /**
     * 计算地图在指定点中缩小一个级别的动画
     *
     * @param pixel 以该屏幕点为中心
     * @param isAnimate 是否需要动画
     * @param duration 持续时间
     */
    public boolean zoomOut(Pixel pixel, boolean isAnimate, long duration) {
        // When isAnimate is false the duration argument is ignored and zero is passed on.
        long durationtime = 0;
        if (isAnimate) {
            durationtime = duration;
        }

        return zoomOut(pixel, AnimationType.Linear, durationtime, null);
    }

    /**
     * 计算地图在指定点中缩小一个级别的动画
     *
     * @param pixel 以该屏幕点为中心
     * @param animType 动画模式
     * @param duration 持续时间
     * @param listener 回调
     */
    public boolean zoomOut(Pixel pixel, int animType, long duration, AnimationListener listener) {
        // The listener is stored before the view check, and a null listener clears any pending
        // one.
        zoomToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            // Rounds one level down to the nearest whole layer, for example current layer 12.6
            // gives 11.6, which rounds to 12; pixel must be non-null here or x and y access
            // throws.
            ret = nativeZoomToAnimation(mapView.mapViewId, Math.round(mapView.getCamera().getCurrentLayer()-1.0), pixel.x, pixel.y,
                    animType, duration);
        }
        return ret;
    }

    /**
     * The field is cleared before notifying, so a listener that starts another zoom from inside
     * its callback keeps the newly stored listener.
     */
    public void onNativeZoomToFinish(boolean result) {
        if (null != zoomToListener) {
            AnimationListener listener = zoomToListener;
            zoomToListener = null;
            listener.notifyAnimationFinished();
        }
    }

    /**
     * 计算地图在指定点中增大一个级别的动画
     *
     * @param pixel 以该屏幕点为中心
     * @param isAnimate 是否需要动画
     * @param duration 持续时间
     */
    public boolean zoomIn(Pixel pixel, boolean isAnimate, long duration) {
        long durationtime = 0;
        if (isAnimate) {
            durationtime = duration;
        }

        return zoomIn(pixel, AnimationType.Linear, durationtime, null);
    }

    /**
     * 计算地图在指定点中增大一个级别的动画
     *
     * @param pixel 以该屏幕点为中心
     * @param animType 动画模式
     * @param duration 持续时间
     * @param listener 回调
     */
    public boolean zoomIn(Pixel pixel, int animType, long duration, AnimationListener listener) {
        zoomToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            // Rounds one level up to a whole layer, for example 12.4 plus 1 is 13.4, which rounds
            // to 13, and 11.5 rounds up to 12.
            ret = nativeZoomToAnimation(mapView.mapViewId, Math.round(mapView.getCamera().getCurrentLayer() + 1.0), pixel.x, pixel.y,
                    animType, duration);
        }
        return ret;
    }

    /**
     * 计算地图从当前级别变换到指定层级的动画
     *
     * @param layer 指定变换到的层级
     * @param pixel 以该屏幕点为中心
     * @param isAnimate 是否需要动画
     * @param duration 持续时间
     */
    public boolean zoomTo(double layer, Pixel pixel, boolean isAnimate, long duration) {
        long durationtime = 0;
        if (isAnimate) {
            durationtime = duration;
        }

        return zoomTo(layer,pixel,AnimationType.Linear, durationtime, null);
    }

    /**
     * 计算地图从当前级别变换到指定层级的动画
     *
     * @param layer 指定变换到的层级
     * @param pixel 以该屏幕点为中心
     * @param animType 动画模式
     * @param duration 持续时间
     * @param listener 回调
     */
    public boolean zoomTo(double layer, Pixel pixel, int animType, long duration, AnimationListener listener) {
        // Unlike zoomIn and zoomOut, the target layer is passed unrounded, so 14.5 reaches native
        // code as 14.5.
        zoomToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            ret = nativeZoomToAnimation(mapView.mapViewId, layer, pixel.x, pixel.y, animType, duration);
        }
        return ret;
    }

    /**
     * 计算以指定经纬度为中心点,移动至指定的屏幕点上的动画.
     *
     * @param coord 指定的经纬度
     * @param pixelPoint 移动至参数中指定的屏幕点
     * @param isAnimate 是否需要动画
     * @param duration 动画时长（ms）
     */
    public boolean moveTo(Coordinate coord, Pixel pixelPoint, boolean isAnimate, long duration) {
        long animationTime = 0;
        if (isAnimate) {
            animationTime = duration;
        }

        return moveTo(coord, pixelPoint, AnimationType.Linear, animationTime, null);
    }

    /**
     * 计算以指定经纬度为中心点,移动至指定的屏幕点上的动画.
     *
     * @param coord 指定的经纬度
     * @param pixelPoint 移动至参数中指定的屏幕点
     * @param animType 动画模式
     * @param moveTime 动画时长（ms）
     * @param listener 回调
     */
    public boolean moveTo(Coordinate coord, Pixel pixelPoint, int animType, long moveTime, AnimationListener listener) {
        // The coordinate's X, Y and Z go as the geographic position and the pixel's X and Y as the
        // screen target; coord and pixelPoint must be non-null when a view is attached.
        moveToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId)
            ret = nativeMoveToAnimation(mapView.mapViewId, coord.getX(), coord.getY(), coord.getZ(),
                    pixelPoint.getX(), pixelPoint.getY(), animType, moveTime);

        return ret;
    }

    /**
     * Here the listener is notified first and the field is cleared afterwards.
     */
    public void onNativeMoveToFinish(boolean result) {
        if (null != moveToListener) {
            moveToListener.notifyAnimationFinished();
            moveToListener = null;
        }
    }

    /**
     * 执行旋转
     *
     * @param angle 旋转到的角度
     * @param pixel 旋转的点
     * @param isAnimate 是否需要动画
     * @param clockwise 是否是顺时针旋转
     * @param duration 动画时长
     */
    public boolean rotateZTo(double angle, Pixel pixel,boolean isAnimate,
            boolean clockwise, long duration) {

        long animationTime = 0;
        if (isAnimate) {
            animationTime = duration;
        }

        // With no usable view this returns false before delegating, so rotateZToListener is left
        // untouched.
        if (null != mapView && 0 != mapView.mapViewId) {

            return rotateZTo(angle,pixel,clockwise,AnimationType.Linear,animationTime, null);
        }
        return false;
    }

    /**
     * Angle is the target angle, and clockwise is passed through to choose the rotation direction.
     */
    public boolean rotateZTo(double angle, Pixel pixel,boolean clockwise, int animType, long duration, AnimationListener listener) {
        rotateZToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            ret = nativeRotateZToAnimation(mapView.mapViewId, angle, pixel.x,
                    pixel.y, clockwise , animType, duration);
        }
        return ret;
    }

    /**
     * Notifies first, then clears rotateZToListener.
     */
    public void onNativeRotateZToFinish(boolean result) {
        if (null != rotateZToListener) {
            rotateZToListener.notifyAnimationFinished();
            rotateZToListener = null;
        }
    }

    /**
     * 绕X轴旋转（俯仰）到指定角度
     *
     * @param angle 旋转到的角度
     * @param pixel 旋转的点
     */
    public boolean rotateXTo(double angle, Pixel pixel, boolean isAnimate,long duration) {

        long animationTime = 0;
        if (isAnimate) {
            animationTime = duration;
        }

        if (null != mapView && 0 != mapView.mapViewId) {

            return rotateXTo(angle,pixel, AnimationType.Linear,animationTime, null);
        }

        return false;
    }

    /**
     * Same flow as rotateZTo but without a direction flag.
     */
    public boolean rotateXTo(double angle, Pixel pixel, int animType, long duration, AnimationListener listener) {
        rotateXToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            ret = nativeRotateXToAnimation(mapView.mapViewId, angle, pixel.x,
                    pixel.y, animType, duration);
        }
        return ret;
    }

    public boolean flyTo(Coordinate coord, Pixel pixel,double layer, long duration) {
        return flyTo(coord,pixel,layer,duration,null);
    }

    /**
     * Combines a move to coord at the pixel with a change to the given layer in one native call;
     * no easing code is passed, and the short overload passes a null listener.
     */
    public boolean flyTo(Coordinate coord, Pixel pixel,double layer, long duration, AnimationListener listener) {
        flyToListener = listener;
        boolean ret = false;
        if (null != mapView && 0 != mapView.mapViewId) {
            ret = nativeFlyToAnimation(mapView.mapViewId, coord.getX(), coord.getY(), coord.getZ(),
                    pixel.getX(), pixel.getY(),layer, duration);
        }
        return ret;
    }

    public void onNativeSlideFinish() {
    }

    /**
     * Notifies first, then clears flyToListener.
     */
    public void onNativeFlyToFinish(boolean result) {
        if (null != flyToListener) {
            flyToListener.notifyAnimationFinished();
            flyToListener = null;
        }
    }

    /**
     * Static and independent of any view; sends state 0 to pause and 1 to resume.
     */
    public static void pauseDefaultTimer() {
        nativeConfigDeafultTimer(0);
    }

    public static void resumeDefaultTimer() {
        nativeConfigDeafultTimer(1);
    }

    /**
     * Notifies first, then clears rotateXToListener.
     */
    public void onNativeRotateXToFinish(boolean result) {
        if (null != rotateXToListener) {
            rotateXToListener.notifyAnimationFinished();
            rotateXToListener = null;
        }
    }

    /**
     * These three callbacks only forward to the view, doing nothing when none is attached.
     */
    public void onNativeAnimationBegin() {
        if (mapView != null) {
            mapView.onNativeAnimationBegin();
        }
    }

    public void onNativeCameraPostionChanging() {
        if (mapView != null) {
            mapView.onNativeCameraPostionChanging();
        }
    }

    public void onNativeAnimationEnd() {
        if (mapView != null) {
            mapView.onNativeAnimationEnd();
        }
    }

    /**
     * Returns false when no MapView is attached.
     */
    public boolean isAnimating() {
        // Queries test only for a null view and pass mapViewId to native code as it is, including
        // zero.
        return null != mapView && nativeIsAnimating(mapView.mapViewId);
    }

    public boolean isMoving() {
        return null != mapView && nativeIsMoving(mapView.mapViewId);
    }

    public boolean isZooming() {
        return null != mapView && nativeIsZooming(mapView.mapViewId);
    }

    public boolean isFlying() {
        return null != mapView && nativeIsFlying(mapView.mapViewId);
    }

    public boolean isRotatingX() {
        return null != mapView && nativeIsRotatingX(mapView.mapViewId);
    }

    public boolean isRotatingZ() {
        return null != mapView && nativeIsRotatingZ(mapView.mapViewId);
    }

    /**
     * Each mapId parameter receives mapView.mapViewId; gx, gy and z take a Coordinate's X, Y and
     * Z, while sx and sy, or x and y, are screen pixel positions.
     */
    static native void nativeConfigDeafultTimer(int state);

    static native boolean nativeZoomToAnimation(long mapId, double layer, double x, double y, int animType,
            long durationtime);

    static native boolean nativeMoveToAnimation(long mapId, double gx, double gy, double z, double sx, double sy,
            int animType, long durationtime);

    static native boolean nativeRotateZToAnimation(long mapId, double angle, double x, double y,
            boolean clockWise, int animType, long durationtime);

    static native boolean nativeRotateXToAnimation(long mapId, double angle, double x, double y,
            int animType, long durationtime);

    static native boolean nativeFlyToAnimation(long mapId, double gx, double gy, double z, double sx, double sy,double layer,
            long durationtime);

    static native boolean nativeIsAnimating(long mapId);

    static native boolean nativeIsMoving(long mapId);

    static native boolean nativeIsZooming(long mapId);

    static native boolean nativeIsFlying(long mapId);

    static native boolean nativeIsRotatingX(long mapId);

    static native boolean nativeIsRotatingZ(long mapId);
}
