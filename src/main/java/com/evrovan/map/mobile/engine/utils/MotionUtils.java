/*
 * Wraps MotionEvent's per-pointer accessors in reflection so the same calls work whether or not
 * the runtime exposes the multi-touch methods. A static initializer probes once for
 * getPointerCount and sets supportMutiTouch. Each accessor then looks up its own Method on first
 * use, caches it in a static field and invokes it. When the probe failed, the lookup failed or the
 * invocation threw, each accessor falls back to a single-pointer answer: one pointer, id 0, or the
 * event's primary X and Y.
 */
package com.evrovan.map.mobile.engine.utils;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * MotionEvent的工具类
 * 多触控相关方法先判断是否存在，再通过反射调用
 */
public class MotionUtils {
    /**
     * These use the same values as MotionEvent's action codes. Example: an action of 0x0105 masked
     * with ACTION_MASK gives 5, ACTION_POINTER_DOWN, and (0x0105 & ACTION_POINTER_INDEX_MASK) >>
     * ACTION_POINTER_INDEX_SHIFT gives pointer index 1.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_MASK = 0x000000ff;
    public static final int ACTION_MOVE        = 2;   
    public static final int ACTION_POINTER_INDEX_MASK  = 0x0000ff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int ACTION_POINTER_UP    = 6;
    
    public static boolean supportMutiTouch;
    
    static {
    	checkSupportMutiTouch();
    }
    
    private static void checkSupportMutiTouch() {
    	Method m;
		try {
			m = MotionEvent.class.getMethod("getPointerCount");
			// Class.getMethod throws rather than returning null when the method is absent, so the
			// catch branch is what sets false.
			supportMutiTouch = m != null;
		} catch (Throwable e) {
			supportMutiTouch = false;
		}
    }
    
    private static Method getPointerCountMethod = null;
    public static int getPointerCount(final MotionEvent ev) {
    	if (supportMutiTouch) {
    		if (getPointerCountMethod == null) {
    			try {
    				getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
				} catch (Throwable e) {
				}
    		}
        	if (getPointerCountMethod != null) {
        		try {
					// Unboxes the Integer result; an invocation that throws lands in the catch and
					// falls through to the single-pointer answer of 1.
					return (Integer)getPointerCountMethod.invoke(ev);
				} catch (Throwable e) {
					e.printStackTrace();
				}
        	}
    	}
    	return 1;
    }
    
    private static Method getPointerIdMethod = null;
    public static int getPointerId(final MotionEvent ev, int pointerIndex) {
    	if (supportMutiTouch) {
    		if (getPointerIdMethod == null) {
    			try {
    				getPointerIdMethod = MotionEvent.class.getMethod("getPointerId", Integer.TYPE);
				} catch (Throwable e) {
				}
    		}
        	if (getPointerIdMethod != null) {
        		try {
					// Any failure here falls through to id 0, the id of the only pointer in the
					// single-touch case.
					return (Integer)getPointerIdMethod.invoke(ev, pointerIndex);
				} catch (Throwable e) {
					e.printStackTrace();
				}
        	}
    	}
    	return 0;
    }
    
    private static Method getPointXMethod = null;
    public static float getPointerX(final MotionEvent ev, int pointerIndex) {
    	if (supportMutiTouch) {
    		if (getPointXMethod == null) {
    			try {
    				getPointXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
				} catch (Throwable e) {
				}
    		}
    		if (getPointXMethod != null) {
    			try {
					return (Float)getPointXMethod.invoke(ev, pointerIndex);
				} catch (Throwable e) {
				}
    		}
    	}
    	// Reached without multi-touch support or after any reflection failure, so pointerIndex is
    	// ignored and the primary pointer's X is returned.
    	return ev.getX();
    }
    
    private static Method getPointYMethod = null;
    public static float getPointerY(final MotionEvent ev, int pointerIndex) {
    	if (supportMutiTouch) {
    		if (getPointYMethod == null) {
    			try {
    				getPointYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
				} catch (Throwable e) {
				}
    		}
    		if (getPointYMethod != null) {
    			try {
					return (Float)getPointYMethod.invoke(ev, pointerIndex);
				} catch (Throwable e) {
				}
    		}
    	}
    	return ev.getY();
    }
}
