// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

/** The map view: fills the space given, holds one TencentMap and passes touch gestures to its gesture listeners. */
public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final GestureDetector detector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onDown(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onScroll(dx, dy);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onFling(vx, vy);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (TencentMapGestureListener l : map.gestureListeners) {
                    l.onLongPress(e.getX(), e.getY());
                }
            }
        });
    }

    public TencentMap getMap() {
        return map;
    }

    /** The map's surface fills the space its parent gives it, as the SDK's map view does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /** The map loads when its view first has a size, and reports its camera as settled. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            map.cameraSettled();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (TencentMapGestureListener l : map.gestureListeners) {
                l.onUp(event.getX(), event.getY());
                l.onMapStable();
            }
        }
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
