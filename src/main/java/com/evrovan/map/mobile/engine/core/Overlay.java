/*
 * Base class for a map overlay that mirrors a native object referenced by nativeOverlayPtr, where
 * 0 means not attached. OverlayLayer assigns layer, overlayLayer and the owning list; the setters
 * then record a value in Java and push it to the native side only while the pointer is non-zero. A
 * read-write lock guards the pointer and list, and delete resets the pointer to 0. Native clicks
 * become a Coordinate delivered to Listener objects on the UI thread.
 */
package com.evrovan.map.mobile.engine.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Overlay extends EventSource<Overlay.Listener>{
	public static interface Listener{
		void onClick(Overlay overlay, Coordinate coor);	
	}

	/**
	 * Logs and builds the Coordinate on the calling thread, then posts listener delivery through
	 * trigerEvent to the UI thread; coor is final so the nested Runnable and Triger can capture
	 * it.
	 */
	public void onNativeTrigerClick(final double x, final double y, final double p) {
		Log.d("javaOverlay", getClass().getName() + " is clicked at " + x +"," + y+","+p);
		final Coordinate coor = new Coordinate(x, y, p);
		MapView.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				trigerEvent(new Triger<Listener>(){
					@Override
					public void triger(Listener l) {
						l.onClick(Overlay.this, coor);						
					}			
				});	
			}
		});
	}

	/**
	 * Read lock for getList and getBound, write lock for methods that change the list or call
	 * native code with the pointer.
	 */
	private final ReentrantReadWriteLock _rwl = new ReentrantReadWriteLock();
	protected final Lock _r = _rwl.readLock();
	protected final Lock _w = _rwl.writeLock();

	protected long nativeOverlayPtr = 0;
	private Object attach = null;
	private List<Overlay> _list = null;
	/**
	 * Shared by all overlays and only ever raised: setOrder updates it under the class lock, so
	 * orders 3 then 1 leave it at 3; MIN_VALUE means no order has been set yet.
	 */
	private static volatile int maxOrder = Integer.MIN_VALUE;
	private int order = Integer.MIN_VALUE;
	int layer = 0;
	OverlayLayer overlayLayer;
	private boolean _maskable = true;
	
	/**
	 * Default display range is 0 to 18; each bound is kept in Java even when there is no native
	 * pointer.
	 */
	private int minDisplayLevel = 0;
	private int maxDisplayLevel = 18;

	public void setList(List<Overlay> list) {
		_w.lock();
		try {
			_list = list;
		} finally {
			_w.unlock();
		}
	}

	public int annotConflictType;

	public List<Overlay> getList() {
		_r.lock();
		try {
			return _list;
		} finally {
			_r.unlock();
		}
	}

	public void setAttachObject(Object a) {
		attach = a;
	}

	public Object getAttachObject() {
		return attach;
	}

	public int getOrder() {
		return order;
	}


	public static int getMaxOrder() {
		return maxOrder;
	}

	/**
	 * The new order is always recorded and may raise maxOrder; it reaches the native side only
	 * when the overlay has both a pointer and an owning layer.
	 */
	public void setOrder(int o) {
		order = o;
		synchronized (Overlay.class) {
			if (o > maxOrder) {
				Overlay.maxOrder = o;
			}
		}
		_w.lock();
		try {
			if (nativeOverlayPtr != 0 && overlayLayer != null) {
				nativeSetOrder(overlayLayer.mapView.mapViewId, layer, nativeOverlayPtr, order);
			}
		} finally {
			_w.unlock();
		}
	}
	static native void nativeSetOrder(long mapViewId, int layer, long nativeOverlayPtr, int order);

	/**
	 * Copies overlayLayer into a local so one reference serves both the null check and the
	 * mapViewId lookup; returns null when not attached, so callers must handle null.
	 */
	public Bound getBound() {
		OverlayLayer laer = overlayLayer;
		_r.lock();
		try {
			if (nativeOverlayPtr != 0 && laer != null) {
				return nativeGetBound(laer.mapView.mapViewId, layer, nativeOverlayPtr);
			}
			return null;
		} finally {
			_r.unlock();
		}
	}	
	static native Bound nativeGetBound(long mapViewId, int layer, long nativeOverlayPtr);

	public void invalidate() {
		_w.lock();
		try {
			nativeInvalidate(overlayLayer.mapView.mapViewId, layer, nativeOverlayPtr);
		} finally {
			_w.unlock();
		}
	}
	static native void nativeInvalidate(long mapViewId, final int layer, long nativeOverlayPtr);

	/**
	 * Base check only: throws when nativeOverlayPtr is already non-zero, meaning the overlay is
	 * attached; OverlayLayer catches this and does not list the overlay.
	 */
	public void addToNative() throws Exception {
		if (nativeOverlayPtr != 0)
			throw new Exception("wrong status overlay: " + this.hashCode());
	}

	/**
	 * Removes the native object only when attached to a layer, but always clears the pointer, so a
	 * second call makes no native call.
	 */
	public void delete() {
		_w.lock();
		try {
			if (nativeOverlayPtr != 0 && overlayLayer != null) {
				nativeRemoveOverlay(overlayLayer.mapView.mapViewId, layer, nativeOverlayPtr);
			}
			nativeOverlayPtr = 0;
		} finally {
			_w.unlock();
		}
	}
	static native void nativeRemoveOverlay(long mapViewId, int layer, long nativeOverlayPtr);

	public boolean getMaskable() {
		return _maskable;
	}

	public void setMaskable(boolean b) {
		_w.lock();
		_maskable = b;
		try {
			if (nativeOverlayPtr != 0 && overlayLayer != null) {
				nativeSetMaskable(nativeOverlayPtr, b);
			}
		} finally {
			_w.unlock();
		}
	}
	static native void nativeSetMaskable(long nativeOverlayPtr, boolean b);

	public int getMaxDisplayLevel(){
		return maxDisplayLevel;
	}
	public int getMinDisplayLevel(){
		return minDisplayLevel;
	}
	/**
	 * Returning inside try still runs finally, so the write lock is released even when there is no
	 * native pointer.
	 */
	public void setMaxDisplayLevel(int level){
		_w.lock();
		try {
			maxDisplayLevel = level;
			if(nativeOverlayPtr == 0)
				return;
			nativeSetMaxDisplayLevel(nativeOverlayPtr, level);
		} finally {
			_w.unlock();
		}
	}
	public void setMinDisplayLevel(int level){
		_w.lock();
		try {
			minDisplayLevel = level;
			if(nativeOverlayPtr == 0)				
				return;
			nativeSetMinDisplayLevel(nativeOverlayPtr, level);
		} finally {
			_w.unlock();
		}
	}
	static native void nativeSetMinDisplayLevel(long nativeOverlayPtr, int level);
	static native void nativeSetMaxDisplayLevel(long nativeOverlayPtr, int level);
}
