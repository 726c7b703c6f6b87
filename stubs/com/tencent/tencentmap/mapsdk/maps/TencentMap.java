// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map model of one MapView: it keeps the camera and every marker, circle and line the code adds.
 * Nothing is drawn. Camera changes apply at once and are reported to the camera listener.
 */
public class TencentMap {
    public static final int MAP_TYPE_NORMAL = 1000;
    public static final int MAP_TYPE_SATELLITE = 1011;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    public interface OnIndoorStateChangeListener {
        boolean onIndoorBuildingFocused();

        boolean onIndoorLevelActivated(IndoorBuilding building);

        boolean onIndoorBuildingDeactivated();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    private final MapView view;
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private Point pointToCenter;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    final List<TencentMapGestureListener> gestureListeners = new CopyOnWriteArrayList<TencentMapGestureListener>();
    private OnCameraChangeListener cameraChangeListener;
    private OnIndoorStateChangeListener indoorStateChangeListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    Point centerPoint() {
        if (pointToCenter != null) {
            return pointToCenter;
        }
        return new Point(view.getWidth() / 2, view.getHeight() / 2);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        cameraSettled();
    }

    /** Reports the camera to the camera listener: after each move, and when the map first loads (MapView). */
    void cameraSettled() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
            cameraChangeListener.onCameraChangeFinished(getCameraPosition());
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.add(listener);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapStyle() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
        indoorStateChangeListener = listener;
    }

    /** The stand-in has no indoor data, so no floor can be switched. */
    public void setIndoorFloor(String buildingId, String floorName) {
    }

    public void setIndoorFloor(int levelIndex) {
    }

    /**
     * The camera that shows every point inside the view less the padding, or null without points.
     */
    public CameraPosition calculateZoomToSpanLevel(List<?> overlays, List<LatLng> points, int left, int right, int top, int bottom) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LatLng p : points) {
            double x = Projection.worldX(p.longitude);
            double y = Projection.worldY(p.latitude);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double w = Math.max(1, view.getWidth() - left - right);
        double h = Math.max(1, view.getHeight() - top - bottom);
        double zx = maxX > minX ? Math.log(w / ((maxX - minX) * 256)) / Math.log(2) : MAX_ZOOM;
        double zy = maxY > minY ? Math.log(h / ((maxY - minY) * 256)) / Math.log(2) : MAX_ZOOM;
        float z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
        LatLng center = new LatLng(Projection.latitude((minY + maxY) / 2), (minX + maxX) / 2 * 360 - 180);
        return new CameraPosition(center, z);
    }
}
