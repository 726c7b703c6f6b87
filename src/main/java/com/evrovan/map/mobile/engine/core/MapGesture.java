/*
 * Bridges map touch input between Java listeners and a native gesture engine keyed by the owning
 * MapView's mapViewId. The touch methods forward a raw pointer event to the native side when a
 * view id is set, then notify listeners; the setters and isTouching only reach the native side.
 * The onNative methods loop over the registered listeners, and most return true when at least one
 * listener returns true, so every listener is still called after one has claimed the event.
 * onNativeClick instead posts its listener loop to the UI thread and returns false at once.
 */
package com.evrovan.map.mobile.engine.core;

public class MapGesture extends EventSource<MapGesture.IListener> {
	/**
	 * Gesture type codes; onNativeMapGestureChange passes its gt argument through unchanged, so
	 * listeners can compare the type against these values.
	 */
	public final static int kGT_None = 0;
	public final static int kGT_MultiDrag_ZoomIn = 1;
	public final static int kGT_MultiDrag_ZoomOut = 2;
	public final static int kGT_SingleDrag_ZoomIn = 3;
	public final static int kGT_SingleDrag_ZoomOut = 4;
	public final static int kGT_DoubleClick_ZoomIn = 5;
	public final static int kGT_MultiTouch_ZoomOut = 6;
	public final static int kGT_Others = 7;
	
	/**
	 * Package-private, so only code in this package creates one; a null mapView is tolerated
	 * because every native call in this class checks it first.
	 */
	MapGesture(MapView mapView){
		this.mapView = mapView;
	}
	private MapView mapView;
	
	/**
	 * The native call is skipped while mapViewId is 0, but listeners still get onTouchDown, so
	 * notification does not depend on the native view existing; the parameters are final so the
	 * anonymous Triger can capture them.
	 */
	public void touchDown(final int pointerId, final int ix, final int iy){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeTouchDown(mapView.mapViewId, pointerId, ix, iy);
		}
		trigerEvent(new Triger<IListener>(){
				@Override
				public void triger(IListener l) {
				l.onTouchDown(pointerId, ix, iy);
				}
				});
	}
	/**
	 * Same pattern as touchDown: native forwarding only with a live view id, listener notification
	 * always.
	 */
	public void touchMove(final int pointerId, final int ix, final int iy){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeTouchMove(mapView.mapViewId, pointerId, ix, iy);
		}
		trigerEvent(new Triger<IListener>(){
				@Override
				public void triger(IListener l) {
				l.onTouchMove(pointerId, ix, iy);
				}
				});
	}
	/**
	 * Same pattern as touchDown for the end of a pointer's contact.
	 */
	public void touchUp(final int pointerId, final int ix, final int iy){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeTouchUp(mapView.mapViewId, pointerId, ix, iy);
		}
		trigerEvent(new Triger<IListener>(){
				@Override
				public void triger(IListener l) {
				l.onTouchUp(pointerId, ix, iy);
				}
				});
	}

	/**
	 * These setters store nothing in Java: while mapViewId is 0 the value is simply dropped, so it
	 * has to be set again once a native view exists.
	 */
	public void setRotateXMax(double rotateXMax){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetRotateXMax(mapView.mapViewId, rotateXMax);
		}
	}
	public void setEnableRotateZ(boolean enable){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetEnableRotateZ(mapView.mapViewId, enable);
		}
	}
	public void setEnableRotateX(boolean enable){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetEnableRotateX(mapView.mapViewId, enable);
		}
	}
	public void setEnableZoomCenter(boolean enable){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetEnableZoomCenter(mapView.mapViewId, enable);
		}
	}
	public void setEnableZoom(boolean enable){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetEnableZoom(mapView.mapViewId, enable);
		}
	}
	public void setZoomCenter(int x, int y){
		if(mapView != null && 0 != mapView.mapViewId) {
			nativeSetZoomCenter(mapView.mapViewId, x, y);
		}
	}

	/**
	 * Returns false when there is no native view; otherwise the answer comes from the native side.
	 */
	public boolean isTouching(){
		if(mapView != null && 0 != mapView.mapViewId) {
			return nativeIsTouching(mapView.mapViewId);
		}
		return false;
	}

	/**
	 * The loop does not stop early: with listener A returning true and B returning false, both run
	 * and the result is true; with no listeners the result is false.
	 */
	public boolean onNativeFling(double x, double y){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onFling(x, y)){
				has = true;
			}
		}
		return has;
	}

	public void onNativeFlingOver(){
		for(IListener l : listeners) {
			l.onFlingOver();
		}
	}

	/**
	 * Listeners run later on the UI thread, so their onClick return values cannot reach the
	 * caller, which always gets false.
	 */
	public boolean onNativeClick(final int x, final int y){
		MapView.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				for(IListener l : listeners) {
					l.onClick(x, y);
				}
			}
		});
		return false;
	}

	/**
	 * times is passed to each listener unchanged; the result is true if any listener returns true.
	 */
	public boolean onNativeMutiTimeClick(int x, int y, int times){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onMutiTimeClick(x, y, times)){
				has = true;
			}
		}
		return has;
	}			

	public boolean onNativeMutiFingerClick(int x, int y, int times){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onMutiFingerClick(x, y, times)){
				has = true;
			}
		}
		return has;
	}

	public boolean onNativeLongClick(int x, int y){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onLongClick(x, y)){
				has = true;
			}
		}
		return has;
	}

	/**
	 * Results are combined as in onNativeFling, so one listener claiming the drag start makes the
	 * whole call return true.
	 */
	public boolean onNativeDragInit(int x, int y, int pointerId){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onDragInit(x, y, pointerId)){
				has = true;
			}
		}
		return has;
	}

	public boolean onNativeDrag(int x, int y, int pointerId, double dx, double dy){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onDrag(x, y, pointerId, dx, dy)){
				has = true;
			} 
		}
		return has;
	}

	public boolean onNativeDragOver(){
		boolean has = false;
		for(IListener l : listeners) {
			if(l.onDragOver()){
				has = true;
			} 
		}
		return has;
	}

	/**
	 * gt and state reach every listener unchanged, with no check against the kGT_ constants.
	 */
	public void onNativeMapGestureChange(final int gt, final int state) {
		for(IListener l : listeners) {
			l.onMapGestureChange(gt, state);
		}
	}

	/**
	 * Native entry points take the view id as a long handle; every Java caller above guards
	 * against a 0 id before calling.
	 */
	static native void nativeTouchDown(long mapViewId, int pointerId, int ix, int iy);
	static native void nativeTouchMove(long mapViewId, int pointerId, int ix, int iy);
	static native void nativeTouchUp(long mapViewId, int pointerId, int ix, int iy);

	static native void nativeSetRotateXMax(long mapViewId, double rotateXMax);
	static native void nativeSetEnableZoomCenter(long mapViewId, boolean enable);
	static native void nativeSetEnableZoom(long mapViewId, boolean enable);
	static native void nativeSetEnableRotateZ(long mapViewId, boolean enable);
	static native void nativeSetEnableRotateX(long mapViewId, boolean enable);
	static native void nativeSetZoomCenter(long mapViewId, int x, int y);

	static native boolean nativeIsTouching(long mapViewId);
	/**
	 * 事件监听器
	 *
	 */
	public interface IListener {
		/**
		 * Touch callbacks return nothing; the boolean callbacks feed the combined results of the
		 * onNative methods, except onClick, whose result is discarded because it runs on the UI
		 * thread.
		 */
		public void onTouchUp(int pointerId, int x, int y);
		public void onTouchMove(int pointerId, int x, int y); 
		public void onTouchDown(int pointerId, int x, int y);			

		public boolean onFling(double velocityX, double velocityY);
		public void onFlingOver();

		public boolean onClick(int x, int y);

		public boolean onMutiTimeClick(int x, int y, int times);
		public boolean onMutiFingerClick(int x, int y, int nFinger);

		public boolean onLongClick(int x, int y);

		public boolean onDragInit(int x, int y, int pointerId);
		public boolean onDrag(int x, int y, int pointerId, double dx, double dy);
		public boolean onDragOver();

		public void onMapGestureChange(int type, int state);	
	}

	/**
	 * No-op adapter: each void callback does nothing and each boolean callback returns false, so a
	 * subclass overrides only what it needs and leaves all other events unclaimed.
	 */
	public static class Listener implements IListener{
		@Override
		public void onTouchUp(int pointerId, int x, int y) {
		}
		@Override
		public void onTouchMove(int pointerId, int x, int y) {
		}
		@Override
		public void onTouchDown(int pointerId, int x, int y) {
		}
		@Override
		public boolean onFling(double velocityX, double velocityY) {
			return false;
		}
		@Override
		public void onFlingOver() {
		}
		@Override
		public boolean onClick(int x, int y) {
			return false;
		}
		@Override
		public boolean onMutiTimeClick(int x, int y, int times) {
			return false;
		}
		@Override
		public boolean onMutiFingerClick(int x, int y, int nFinger) {
			return false;
		}
		@Override
		public boolean onLongClick(int x, int y) {
			return false;
		}
		@Override
		public boolean onDragInit(int x, int y, int pointerId) {
			return false;
		}
		@Override
		public boolean onDrag(int x, int y, int pointerId, double dx, double dy) {
			return false;
		}
		@Override
		public boolean onDragOver() {
			return false;
		}

		@Override
		public void onMapGestureChange(int type, int state) {			
		}

	}
}
