/*
 * Shows one annotation as a Tencent map marker, with an optional accuracy circle. Each position
 * goes through gps84_To_Gcj02 before it reaches the map. show must run first, because it creates
 * the marker. Until then movePop and setVisibility return early, while updateContent, bringToFront
 * and getLevel use the marker directly. The inherited _view is rendered into a bitmap whenever the
 * icon is refreshed. The circle is created by the first showAccuracy(double), its visibility
 * follows the marker's, and the flash methods only resize or show it while isRunning holds.
 */
package com.evrovan.upd.x1.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.CoordinateTransformUtil;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel;

public class TencentAnnotationView extends X1AnnotationView {

    private static final int level = OverlayLevel.OverlayLevelAboveLabels;


    /**
     * The marker stays null until the first show call, and isAddOnMap reports whether it exists.
     */
    public Marker marker;
    private Circle circle;
    /**
     * Holds the last icon bitmap. show, movePop and updateContent recycle it before rendering a
     * replacement.
     */
    private Bitmap bitmap;

    public TencentAnnotationView(X1MapView mapView, Context context) {
        super(mapView, context);
    }

    /**
     * Holds the converted position, built with latitude first from loc[1] and longitude from
     * loc[0]. The circle is centred on it and the bounce animation starts from it.
     */
    private LatLng latLng = null;

    @Override
    public void movePop(double lng, double lat, boolean force) {
        super.movePop(lng, lat, force);
        Logu.d();
        // Before show has created the marker, only the inherited movePop runs and latLng keeps its
        // old value.
        if (marker == null) {
            return;
        }
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(lng, lat);
        latLng = new LatLng(loc[1], loc[0]);
        Logu.e("show self location:" + latLng.latitude + ", " + latLng.longitude);
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = ImageUtil.getViewBitmap(_view, width, height);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        marker.setPosition(latLng);
        // The circle follows the marker only while it is shown, so a hidden circle keeps its old
        // centre until showAccuracy re-centres it.
        if (isRunning()) {
            circle.setCenter(latLng);
        }
    }


    @Override
    public void showLocationAnim() {
        Logu.e(new Throwable());
        //获取当前比例尺
        double geoLength = mapView.getPixelGeoLength();
        // A zero scale would give a zero offset, so no animation is started.
        if (geoLength == 0) return;
        // The offset is 3 dp in pixels times the map length per pixel. For example, at 2 per pixel
        // and 9 px for 3 dp, it is 18.
        double offset = geoLength * DensityUtil.dip2px(3);
        double[] loc = CoordinateConvertor.GetBoundLL(latLng.longitude, latLng.latitude, offset);
        //计算移动后的距离距离正常位置的差距
        double offsetY = loc[3] - loc[1];
        Logu.e("geoLength=" + geoLength + ", offset=" + offset + ", offsetY=" + offsetY);

        // The value goes 0 → offsetY → 0 over 500 at constant speed, so the marker rises and
        // settles back exactly on latLng.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) offsetY, 0f);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                marker.setPosition(new LatLng(latLng.latitude + v, latLng.longitude));
            }
        });
        // The animation starts 500 after this call, through the inherited handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 500);
    }

    @Override
    public void show(View anno, int width, int height, double lng, double lat) {
        super.show(anno, width, height, lng, lat);
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(lng, lat);
        Logu.e("loc[" + loc[1] + "," + loc[0] + "]");
        latLng = new LatLng(loc[1], loc[0]);

        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = ImageUtil.getViewBitmap(_view, width, height);

        // Only the first call creates the marker. Later calls push the new latLng and bitmap to
        // the marker.
        if (marker == null) {
            marker = (((MapView) mapView.getMapView())).getMap().addMarker(new MarkerOptions(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .level(OverlayLevel.OverlayLevelAboveLabels)
                    .zIndex(1.0f)
                    .anchor(0.5f, 0.5f)
            );

            // An existing visible circle is moved to the new position when the marker is first
            // created.
            if (circle != null && circle.isVisible()) {
                circle.setCenter(latLng);
            }
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker.setPosition(latLng);
        }
    }

    @Override
    public void updateContent() {
        // updateContent re-renders _view after its content changes, keeping the marker's position
        // and swapping only the icon.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = ImageUtil.getViewBitmap(_view, width, height);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void showAccuracy(double accuracy) {
        Logu.d();
        // A new circle is added only when there is no circle. The circle is
        // shown only if the marker is visible.
        if (circle == null) {
            // The first call creates the circle with the accuracy as its radius and a translucent
            // blue stroke and fill. Later calls only re-centre and resize it.
            circle = (((MapView) mapView.getMapView())).getMap().addCircle(new CircleOptions()
                    .center(latLng)
                    .level(OverlayLevel.OverlayLevelAboveBuildings)
                    .radius(accuracy)
                    .strokeWidth(3f)
                    .strokeColor(Color.argb(50, 51, 153, 255))
                    .fillColor(Color.argb(30, 51, 153, 255)));
        } else {
            if (latLng != null) {
                circle.setCenter(latLng);
            }
            circle.setRadius(accuracy);
        }
        // The circle is visible only while the marker is.
        setCircleVisible(getVisibility() == View.VISIBLE);
    }

    @Override
    public void showAccuracy(boolean visible) {
        // The circle is shown only when it is requested and the marker is visible. If no circle
        // exists yet, nothing happens.
        boolean justForDebug = visible && getVisibility() == View.VISIBLE;
        if (circle != null) {
            if (latLng != null) {
                circle.setCenter(latLng);
            }
            setCircleVisible(justForDebug);
        }
    }


    @Override
    public ViewGroup getAnno() {
        return null;
    }

    @Override
    public void bringToFront(int level) {
        // The requested level is applied as the marker's z-index.
        marker.setZIndex(level);
    }

    @Override
    public int getLevel() {
        return marker.getLevel();
    }

    @Override
    public void startFlash(float rippleX, float rippleY, int direction) {
        // The flash methods act only on a circle that is already shown with a visible marker, so
        // they never create a circle or reveal a hidden one. This variant sets a fixed 50 dp
        // radius.
        if (isRunning()) {
            circle.setRadius(Utils.dip2px(context, 50));
            setCircleVisible(true);
        }
    }

    @Override
    public void startFlash(int radius) {
        if (isRunning()) {
            circle.setRadius(radius);
        }
    }

    @Override
    public void startFlash(int lowerRadius, int upperRadius) {
        if (isRunning()) {
            circle.setRadius(lowerRadius);
            setCircleVisible(true);
        }
    }

    @Override
    public void startFlashByTcp(int direction, int lowerRadius) {
        if (isRunning()) {
            circle.setRadius(lowerRadius);
            setCircleVisible(true);
        }
    }

    @Override
    public void startFlashByHttp(boolean selfLocServer, int direction, int lowerRadius) {
        if (isRunning()) {
            circle.setRadius(lowerRadius);
            setCircleVisible(true);
        }
    }

    @Override
    public void stopFlash() {
        if (circle != null) {
            setCircleVisible(false);
        }
    }

    @Override
    public int getOffsetY() {
        return 1;
    }

    /**
     * isRunning is true only when the circle exists, is visible, and the marker is visible.
     */
    private boolean isRunning() {
        return circle != null && circle.isVisible() && getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAddOnMap() {
        return marker != null;
    }


    @Override
    public void setVisibility(int visibility) {
        if (marker == null) {
            return;
        }
        // Hiding the marker also hides the circle through showAccuracy(false).
        if (visibility != View.VISIBLE) {
            marker.setVisible(false);
            showAccuracy(false);
        } else if (marker.isVisible() == false) {
            Bitmap bitmap = ImageUtil.getViewBitmap(_view, width, height);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker.setVisible(true);
            if (circle != null && circle.isVisible()) {
                circle.setCenter(latLng);
            }
        }
    }

    @Override
    public int getVisibility() {
        // Both a missing marker and a hidden marker report INVISIBLE, and GONE is never returned.
        return marker == null ? View.INVISIBLE : (marker.isVisible() ? View.VISIBLE : View.INVISIBLE);
    }


    private void setCircleVisible(boolean visible) {
        if (circle != null) {
            circle.setVisible(visible);
        }
    }

}
