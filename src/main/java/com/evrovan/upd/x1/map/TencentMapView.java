/*
 * Wraps a Tencent MapView behind the X1MapView interface. Callers pass coordinates that are
 * converted with gps84_To_Gcj02 before they reach the map, and location fixes are converted back
 * with gcj02_To_Gps84 before they are stored. The constructor only builds the MapView.
 * initMapSettings must run next, because it creates tencentMap, the location manager and request,
 * the zoom bounds and the floor picker that most other methods use. The zoom is tracked in
 * currentz and kept in step by the camera listener, fixes flow from onLocationChanged through
 * saveLocation to the state listener, and indoor building events drive a RecyclerView floor picker
 * whose clicks switch the map floor.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.TencentMapLocation;
import com.evrovan.upd.x1.database.LocationDao;
import com.evrovan.upd.x1.utils.CoordinateTransformUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorLevel;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the location listener: startLocationWatch registers this object, and
 * stopLocationWatch and onDestroy unregister it.
 */
public class TencentMapView extends X1MapView implements TencentLocationListener {

    /**
     * Zoom used at start-up and whenever showFollowOverlay recentres on a point; zoomIn and
     * zoomOut step away from it one level at a time.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 17;

    private MapView mapView;
    /**
     * Stays null until initMapSettings runs, so any method that touches it must not be called
     * before then.
     */
    private TencentMap tencentMap;

    private RecyclerView recycler_indoor_level;
    private FloorAdapter floorAdapter;

    /**
     * Only the MapView is created here, so getMapView can hand it to a layout before the map
     * itself is configured.
     */
    public TencentMapView(Context context, int maptype) {
        super();
        mContext = context;
        mapType = maptype;
        currentz = DEFAULT_ZOOM_LEVEL;
        mapView = new MapView(context);
    }

    /*-------
     * 初始化
	 --------*/

    @Override
    public void initMapSettings(MapGestureListener listener) {
        Logu.e("@@@@ initMapSettings");
        super.initMapSettings(listener);
        locationManager = TencentLocationManager.getInstance(mContext);
       locationManager.setCoordinateType(1);
        // Asks for indoor positioning with an update interval of 10000; startLocationWatch reuses
        // this request each time it registers.
        request = TencentLocationRequest.create();
        request.setIndoorLocationMode(true);
        request.setInterval(10000);
        tencentMap = mapView.getMap();
        // 没有本地记录时使用的默认位置
        double lon = 116.33280945;
        double lat = 39.9967804;
        // A stored position for the local user, if there is one, replaces the default centre.
        PositionBean pbean = LocationDao.getInstance().queryByUserid(LocalVariable.getInstance().getLocalUserId());
        if (pbean != null) {
            // Longitude goes into a local first and lat is assigned only after its own parse
            // succeeds, so a bad string in either field leaves both defaults in place instead of
            // pairing a stored value with a default one.
            try {
                double storedLon = Double.parseDouble(pbean.longitude);
                lat = Double.parseDouble(pbean.latitude);
                lon = storedLon;
            } catch (Exception ignored) {
            }
        }
        // The result holds longitude at index 0 and latitude at index 1, hence the swapped order
        // in new LatLng(loc[1], loc[0]).
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(lon, lat);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc[1], loc[0]), (float) currentz);
        tencentMap.moveCamera(cameraUpdate);
        tencentMap.setIndoorEnabled(true);
        tencentMap.setOnIndoorStateChangeListener(onIndoorStateChangeListener);
        tencentMap.addTencentMapGestureListener(tencentMapGestureListener);
        // Bounds are read once here; zoomIn and zoomOut compare currentz against them.
        maxZoom = tencentMap.getMaxZoomLevel();
        minZoom = tencentMap.getMinZoomLevel();
        Logu.e("minZoom=" + minZoom + ", maxZoom=" + maxZoom);
        // Starts with the same map type value that showGeoLayer applies.
        tencentMap.setMapType(1000);
        UiSettings uiSettings = tencentMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScaleViewEnabled(true);
        uiSettings.setLogoSize(-3);
        uiSettings.setScaleViewPosition(3);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // The SDK's own level picker is off; floors are chosen through the RecyclerView picker
        // that initFloorView builds next.
        uiSettings.setIndoorLevelPickerEnabled(false);
        initFloorView();
    }

    @Override
    public void addMapStateListener(MapStateChangeListener listener) {
        // Camera-finish events reach the state listener only after this runs, and tencentMap must
        // already exist, so initMapSettings has to come first.
        super.addMapStateListener(listener);
        tencentMap.setOnCameraChangeListener(cameraChangeListener);
    }

    @Override
    public void setCenterPixel(MapPoint centerPixel) {
        // The pixel is kept by the base class, which getScreenCenter later returns, and is also
        // handed to the SDK as the point the map centres on.
        super.setCenterPixel(centerPixel);
        tencentMap.setPointToCenter((int)centerPixel.getX(), (int)centerPixel.getY());
    }

    @Override
    public ViewGroup getMapView() {
        return mapView;
    }

    /*--
     * 绘制标注点
     ---*/
    private HashMap<String, Marker> annotationMap = new HashMap<>();
    /**
     * Markers of annotation views, filled by addAnnotationView and emptied by removeAnnotationView
     * and clearAnnotationView.
     */
    private List<Marker> annotationList = new ArrayList<>();

    @Override
    public void clearAnnotationView() {
        Logu.d();
        // Each marker is removed from the map before the collections are cleared, so nothing stays
        // drawn after the collections forget it.
        for (Map.Entry<String, Marker> entry : annotationMap.entrySet()) {
            Marker m = entry.getValue();
            m.remove();
        }
        annotationMap.clear();
        for (Marker m : annotationList) {
            m.remove();
        }
        annotationList.clear();
    }

    @Override
    public void addAnnotationView(X1AnnotationView annotationView) {
        Logu.d();
        // This only records the marker in annotationList. It does not add it to annotationMap;
        // clearAnnotationView empties both.
        TencentAnnotationView tencentAnnotationView = (TencentAnnotationView) annotationView;
        if (tencentAnnotationView.marker != null && !annotationList.contains(tencentAnnotationView.marker))
            annotationList.add(tencentAnnotationView.marker);
    }

    @Override
    public void removeAnnotationView(X1AnnotationView annotationView) {
        Logu.d();
        TencentAnnotationView tencentAnnotationView = (TencentAnnotationView) annotationView;
        // Removing the marker, dropping it from the list and nulling the field makes a second call
        // for the same view a no-op.
        if (tencentAnnotationView.marker != null) {
            tencentAnnotationView.marker.remove();
            annotationList.remove(tencentAnnotationView.marker);
            tencentAnnotationView.marker = null;
        }
    }

    @Override
    public void drawMarker(int resId, MapPoint mp) {
        LatLng gcj02 = mapPoint2Latlng(mp);
        Logu.d("wgs84:" + mp + ", gsj02:[" + gcj02.longitude + "," + gcj02.latitude + "]");

        // One marker per drawable: drawing resId 42 twice removes the first marker stored under
        // "marker_42" before adding the new one, so the two never stack.
        String markerid = "marker_" + resId;
        if (markerMap.containsKey(markerid)) {
            Marker marker = markerMap.get(markerid);
            if (marker != null) {
                marker.remove();
            }
        }

        Logu.e("addMarker " + gcj02);
        // The icon is rendered from the layout_fence view with the resource set on its head image;
        // anchor (0.5, 1) puts the bottom centre of the icon on the point.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fence, null);
        ImageView ivRoleHead = (ImageView) view.findViewById(R.id.iv_role_head);
        ivRoleHead.setImageResource(resId);
        Marker marker = tencentMap.addMarker(new MarkerOptions(gcj02)
                .icon(BitmapDescriptorFactory.fromView(view))
                .level(OverlayLevel.OverlayLevelAboveBuildings)
                .zIndex(0.f)
                .anchor(0.5f, 1)
        );
        markerMap.put(markerid, marker);
    }

    /**
     * Shared by both drawMarker overloads and clearMaker; keys are "marker_" plus a resource id
     * for the public overload, or the caller's id for the private one.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();

    @Override
    public void clearMaker() {
        Logu.d();
        // Every non-null marker is removed from the map before the key table is emptied, so the
        // next drawMarker call creates fresh markers.
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            Marker marker = entry.getValue();
            if (marker != null)
                marker.remove();
        }
        markerMap.clear();
    }

    @Override
    public MapPoint getScreenCenter() {
        return centerPixel;
    }

    @Override
    public void showSatelliteLayer() {
        tencentMap.setMapType(1011);
    }

    @Override
    public void showGeoLayer() {
        tencentMap.setMapType(1000);
    }

    @Override
    public boolean isSatelliteLayer() {
        // Compares the current style with the value showSatelliteLayer passes to setMapType.
        return tencentMap.getMapStyle() == 1011;
    }

    @Override
    public void zoomIn() {
        // Steps by one level only while below maxZoom: with currentz 17 and maxZoom 20 this moves
        // to 18. Because onCameraChangeFinished can leave a fractional zoom such as 15.3, the step
        // then lands on 16.3.
        if (currentz < maxZoom) {
            currentz += 1;
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo((float) currentz);
            tencentMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void zoomOut() {
        // Mirror of zoomIn, stepping down one level only while above minZoom.
        if (currentz > minZoom) {
            currentz -= 1;
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo((float) currentz);
            tencentMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Reads the point's X as longitude and Y as latitude, converts them, then builds LatLng in
     * latitude-first order.
     */
    private LatLng mapPoint2Latlng(MapPoint mp) {
        // lon,lat
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(mp.getX(), mp.getY());
        Logu.e("loc[" + loc[0] + "," + loc[1] + "]");
        return new LatLng(loc[1], loc[0]);
    }

    @Override
    public double showOverAll(MapPoint mp1, MapPoint mp2) {
        Logu.e("showOverAll " + mp1 + "," + mp2);
        List<LatLng> bounds = new ArrayList<>();
        bounds.add(mapPoint2Latlng(mp1));
        bounds.add(mapPoint2Latlng(mp2));
        // Asks the SDK for a camera that fits both points with a padding of 50 on every side.
        CameraPosition cp = tencentMap.calculateZoomToSpanLevel(null, bounds,
                50, 50, 50, 50);
        if (cp != null) {
            Logu.e("zoomLevel=" + cp.zoom + "," + cp.target);
            // Zooms one level further out than the fit and rounds, so a fitted zoom of 15.6
            // becomes Math.round(14.6) = 15; when cp is null the camera stays put and the old
            // currentz is returned.
            currentz = Math.round(cp.zoom - 1);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cp.target,(float) (currentz));
            tencentMap.animateCamera(cameraUpdate);
        }
        return currentz;
    }

    @Override
    public double showFollowOverlay(MapPoint mapPoint) {
        Logu.d("", "showFollowOverlay " + mapPoint);
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(mapPoint.getX(), mapPoint.getY());
        LatLng min = new LatLng(loc[1], loc[0]);
        // Resets the zoom to DEFAULT_ZOOM_LEVEL and animates rather than jumps, so this always
        // returns 17.
        currentz = DEFAULT_ZOOM_LEVEL;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(min, (float) currentz);
        tencentMap.animateCamera(cameraUpdate);
        return currentz;
    }

    @Override
    public void moveTo(double lon, double lat) {
        // The Throwable passed to the log records the call stack of whoever asked for the move;
        // only the centre changes, the zoom is kept.
        Logu.d("", "moveTo [" + lon + "," + lat + "]",new Throwable());
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(lon, lat);
        LatLng min = new LatLng(loc[1], loc[0]);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(min);
        tencentMap.moveCamera(cameraUpdate);
    }

    @Override
    public MapPoint rayScreen(double lon, double lat) {
        double[] loc = CoordinateTransformUtil.gps84_To_Gcj02(lon, lat);
        LatLng min = new LatLng(loc[1], loc[0]);
        Projection projection = tencentMap.getProjection();
        // Returns null while the map has no projection, so callers must check the result before
        // using it.
        if (projection != null) {
            Point point = projection.toScreenLocation(min);
            return new MapPoint(point.x, point.y);
        }
        return null;
    }

    @Override
    public void onResume() {
        Logu.e("location", "onResume");
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Besides releasing the MapView, unregisters this listener so no fix is delivered after
        // destruction.
        locationManager.removeUpdates(this);
    }

    @Override
    public void startLocationWatch() {
        Logu.e("location", "");
        // The return code is only logged, and codes other than 0 to 3 log nothing, so a failed
        // registration never reaches the caller.
        int err = locationManager.requestLocationUpdates(request, this);
        switch (err) {
            case 0:
                Logu.e("location", "成功注册监听器");
                break;
            case 1:
                Logu.e("location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                Logu.e("location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                Logu.e("location", "自动加载libtencentloc.so失败");
                break;
        }
    }

    @Override
    public void stopLocationWatch() {
        locationManager.removeUpdates(this);
    }

    @Override
    public double getPixelGeoLength() {
        // Metres per screen pixel at the latitude of the camera target; 0.0 is returned both when
        // there is no camera position and when the projection call throws.
        if (tencentMap.getCameraPosition() == null) {
            return 0.0;
        }
        try {
            return tencentMap.getProjection().metersPerPixel(tencentMap.getCameraPosition().target.latitude);
        } catch (Exception e) {
            Logu.e(e);
        }
        return 0.0;
    }

    /**
     * locationManager and request are created in initMapSettings; polyline holds the line last
     * added by drawPolyline.
     */
    private TencentLocationManager locationManager;
    private TencentLocationRequest request;
    private Polyline polyline;

    @Override
    public void onLocationChanged(TencentLocation loc, int error, String reason) {
        android.util.Log.e("location", "onLocationChanged arg1:" + "[" + loc.getLongitude() + "," + loc.getLatitude() + "]" + error + ", " + loc.getCoordinateType());
        // Only fixes with ERROR_OK are stored and forwarded, and the listener receives the stored
        // copy with converted coordinates, wrapped in MapLocation.
        if (error == TencentLocation.ERROR_OK) {
            Logu.e("location", "楼层" + loc.getIndoorBuildingFloor());
            TencentMapLocation l = saveLocation(loc);
            if (_mapStateChangeListener != null) {
                _mapStateChangeListener.onLocationUpdate(new MapLocation(l));
            }
        }
    }

    private boolean showSelf = false;

    @Override
    public void showSelfMarker() {
        super.showSelfMarker();
        ToastUtil.showShort("已开启显示自己坐标");
        // Records that the own-position marker was requested after the toast confirms it.
        showSelf = true;
    }

    private TencentMap.OnMarkerClickListener markerClickListener = new TencentMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Converts the marker's map position back to screen pixels for onClickIcon; its
            // boolean is returned to the SDK as the click result.
            LatLng latLng = marker.getPosition();
            Projection projection = tencentMap.getProjection();
            Point point = projection.toScreenLocation(latLng);
            return mapGestureListener.onClickIcon(point.x, point.y);
        }
    };

    private TencentMap.OnMapClickListener onMapClickListener = new TencentMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            Logu.e("onMapClick");
            Projection projection = tencentMap.getProjection();
            // Same pixel conversion for a plain map click, with the listener's result ignored.
            Point point = projection.toScreenLocation(latLng);
            mapGestureListener.onClickIcon(point.x, point.y);
        }
    };

    /**
     * Each callback returns false, leaving the SDK's own handling of the gesture in place; only
     * single taps and scrolls are forwarded.
     */
    private TencentMapGestureListener tencentMapGestureListener = new TencentMapGestureListener() {
        @Override
        public boolean onUp(float x, float y) {
            return false;
        }

        @Override
        public boolean onDown(float x, float y) {
            return false;
        }

        @Override
        public boolean onSingleTap(float x, float y) {
            Logu.e("onSingleTap [" + x + "," + y + "]");
            if (mapGestureListener != null) {
                // Tap coordinates are truncated to whole pixels before they are forwarded.
                mapGestureListener.onClickIcon((int) x, (int) y);
            }
            return false;
        }

        @Override
        public boolean onFling(float x, float y) {
            return false;
        }

        @Override
        public boolean onScroll(float x, float y) {
            // Any drag sets the view angle to FREE on the gesture listener.
            mapGestureListener.onChangeAngle(LocationMapController.MapAngle.FREE, null);
            return false;
        }

        @Override
        public boolean onDoubleTap(float x, float y) {
            return false;
        }

        @Override
        public void onMapStable() {
        }

        @Override
        public boolean onLongPress(float x, float y) {
            return false;
        }
    };

    /**
     * Only the finished callback acts; intermediate camera changes during a drag or an animation
     * are ignored.
     */
    private TencentMap.OnCameraChangeListener cameraChangeListener = new TencentMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinished(CameraPosition cameraPosition) {
            Logu.d("onCameraChangeFinished level=" + cameraPosition.zoom);
            boolean changeLevel = false;
            // Keeps currentz equal to the zoom actually reached: pinching from 17 to 15.3 stores
            // 15.3 and reports true, while a pan at the same zoom reports false.
            if (cameraPosition.zoom != currentz) {
                changeLevel = true;
            }
            if (changeLevel) {
                currentz = cameraPosition.zoom;
            }
            _mapStateChangeListener.onMapStatusChangeFinished(changeLevel);
        }
    };

    /**
     * Copies each field of the SDK fix into the app's record, fixes the indoor location type at 0,
     * tags the record with the local user id and hands it to updateTencentMapLocation before
     * returning it.
     */
    private TencentMapLocation saveLocation(TencentLocation loc) {
        Logu.d("location: lon:" + loc.getLongitude() + ",lat:" + loc.getLatitude() + ", accuracy:" + loc.getAccuracy() + ", indoorBuildFloor:" + loc.getIndoorBuildingFloor()
                + ", indoorBuildId:" + loc.getIndoorBuildingId() + ", direction:" + loc.getDirection());
        TencentMapLocation loction = new TencentMapLocation();
        loction.setAccuracy(loc.getAccuracy());
        loction.setAddress(loc.getAddress());
        loction.setAltitude(loc.getAltitude());
        loction.setBearing(loc.getBearing());
        loction.setCoordinateType(loc.getCoordinateType());
        loction.setDirection(loc.getDirection());
        loction.setElapsedRealtime(loc.getElapsedRealtime());
        loction.setGPSRssi(loc.getGPSRssi());
        loction.setIndoorLocationType(0);
        loction.setIndoorBuildingFloor(loc.getIndoorBuildingFloor());
        loction.setIndoorBuildingId(loc.getIndoorBuildingId());
        // Converts back from the map's system, so stored positions are in the same system callers
        // pass in; index 0 is longitude and index 1 latitude.
        double[] gcj84 = CoordinateTransformUtil.gcj02_To_Gps84(loc.getLongitude(), loc.getLatitude());
        loction.setLongitude(gcj84[0]);
        loction.setLatitude(gcj84[1]);
        loction.setName(loc.getName());
        loction.setProvider(loc.getProvider());
        loction.setSpeed(loc.getSpeed());
        loction.setTime(loc.getTime());
        loction.setTimo_id(LocalVariable.getInstance().getLocalUserId());
        updateTencentMapLocation(loction);
        return loction;
    }

    /**
     * Moves an existing marker for the id in place, otherwise creates one with the navigation icon
     * at zIndex 2, above the zIndex 0 markers from the public overload.
     */
    private void drawMarker(String markerid, LatLng loc) {
        Marker marker = markerMap.get(markerid);
        if (marker != null) {
            marker.setPosition(loc);
        } else {
            marker = tencentMap.addMarker(new MarkerOptions().position(loc)
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation))
                    .anchor(0.5f, 1));
            markerMap.put(markerid, marker);
        }
    }

    @Override
    public void onStatusUpdate(String key, int status, String msg) {
        // Codes outside 0 to 5 leave the description empty, and only the log line is produced.
        String statusMsg = "";
        switch (status) {
            case 0:
                statusMsg = "模块关闭";
                break;
            case 1:
                statusMsg = "模块开启";
                break;
            case 2:
                statusMsg = "权限被禁止";
                break;
            case 3:

                statusMsg = "GPS可用，代表GPS开关打开，且搜星定位成功";
                break;
            case 4:
                statusMsg = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                break;
            case 5:
                statusMsg = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                break;
        }
        Log.e("location", "location status:" + key + ", " + msg + " " + statusMsg);
    }

    @Override
    public void setIndoorFloor(String userid) { // 根据用户的userid 设置当前的室内地图
        // Uses the user's last stored location; returns early when there is none, when the
        // building id or floor is empty, or when the floor is "1000".
        TencentMapLocation loc = getTencentLocation(userid);
        if (loc == null) return;
        String buildid = loc.getIndoorBuildingId();
        String floor = loc.getIndoorBuildingFloor();
        Logu.d("userid:" + userid + ", buildId:" + buildid + ", buildFloor:" + floor);
        if (!StringUtils.isNotEmpty(buildid) || !StringUtils.isNotEmpty(floor)) {
            return;
        }
        if ("1000".equals(floor)) {
            return;
        }
        tencentMap.setIndoorFloor(buildid, floor);
        // The map switches by building id and floor name, but the picker highlight moves only if
        // that building is the one the picker shows and the floor name is among its levels, so the
        // scroll happens only then.
        int pos = floorAdapter.setIndoorFloor(buildid, floor);
        if (pos != -1) {
            recycler_indoor_level.smoothScrollToPosition(pos);
        }
    }

    @Override
    public void drawPolyline(double lat1, double lon1, double lat2, double lon2) {
        // Replaces any earlier line, so at most one line drawn here is on the map at a time.
        removePolyline();
        List<LatLng> latLngs = new ArrayList<>();

        // Arguments arrive latitude first, while the conversion takes longitude first, hence the
        // swapped order in each call.
        double[] loc1 = CoordinateTransformUtil.gps84_To_Gcj02(lon1, lat1);
        latLngs.add(new LatLng(loc1[1], loc1[0]));

        double[] loc2 = CoordinateTransformUtil.gps84_To_Gcj02(lon2, lat2);
        latLngs.add(new LatLng(loc2[1], loc2[0]));

        // 绘制纹理虚线
        List<Integer> colorList = new ArrayList<>();
        colorList.add(20);
        colorList.add(20);
        // Colour 0xFF0099FB has a full alpha byte, so the line is opaque.
        polyline = tencentMap.addPolyline(new PolylineOptions()
                .addAll(latLngs)
                .color(0xFF0099FB)
                .width(8)
                .pattern(colorList)
        );
    }

    @Override
    public void removePolyline() {
        if (polyline != null) {
            polyline.remove();
        }
    }

    /*
    腾讯地图室内地图相关
     */
    private View indoorFloorView;

    /**
     * Indoor events drive the custom floor picker; each callback returns false.
     */
    private TencentMap.OnIndoorStateChangeListener onIndoorStateChangeListener = new TencentMap.OnIndoorStateChangeListener() {
        @Override
        public boolean onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
            Logu.e("location",
                    "onIndoorLevelActivated " + indoorBuilding
                            .getBuildingName()
                            + ", " + indoorBuilding.getBuildingLatLng().toString() +
                            ", levelIndex:" + indoorBuilding.getActiveLevelIndex());
            // Level names are collected in the SDK's order, so a row's position equals the level
            // index that setIndoorFloor(int) receives when that row is clicked.
            List<IndoorLevel> indoorLevels = indoorBuilding.getLevels();
            List<String> levels = new ArrayList<>();
            StringBuffer buffer = new StringBuffer();
            for (IndoorLevel indoorLevel : indoorLevels) {
                levels.add(indoorLevel.getName());
                buffer.append(",").append(indoorLevel.getName());
            }
            Logu.d("location", "level:" + buffer.toString());
            showIndoorLevel(indoorBuilding.getBuidlingId(), levels, indoorBuilding.getActiveLevelIndex());
            return false;
        }

        @Override
        public boolean onIndoorBuildingDeactivated() {
            Logu.e("location", "onIndoorBuildingDeactivated ");
            // Hides the picker when the building is no longer active.
            hideIndoorLevel();
            return false;
        }

        @Override
        public boolean onIndoorBuildingFocused() {
            Logu.e("location", "onIndoorBuildingFocused");
            return false;
        }

    };


    /**
     * Carries the clicked row index from FloorAdapter back to this class.
     */
    private interface OnFloorLevelClickListener {
        void onClick(int level);
    }

    private OnFloorLevelClickListener onFloorLevelClickListener = new OnFloorLevelClickListener() {
        @Override
        public void onClick(int level) {
            // Switches the map floor by level index, which matches the row position.
            tencentMap.setIndoorFloor(level);
        }
    };

    /*
     室内楼层显示
      */

    @Override
    public View getIndoorFloorView() {
        // Inflated once and cached, so the view a caller places in its layout is the same one
        // initFloorView fills and the show and hide methods toggle.
        if (indoorFloorView == null) {
            indoorFloorView = View.inflate(mContext, R.layout.layout_indoor_floor, null);
        }
        return indoorFloorView;
    }

    /**
     * Finds the list inside the cached floor view, gives it a vertical layout and the adapter, and
     * wires row clicks to the map floor switch.
     */
    private void initFloorView() {
        getIndoorFloorView();
        recycler_indoor_level = (RecyclerView) indoorFloorView.findViewById(R.id.list_floor);
        recycler_indoor_level = (RecyclerView) indoorFloorView.findViewById(R.id.list_floor);
        floorAdapter = new FloorAdapter();
        recycler_indoor_level.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_indoor_level.setAdapter(floorAdapter);
        floorAdapter.setOnFloorLevelClickListener(onFloorLevelClickListener);
    }

    private void showIndoorLevel(String indoorBuilding, List<String> levels, int indoorLevel) {
        // Shows the picker, replaces its levels, and selects and scrolls to the active index.
        indoorFloorView.setVisibility(View.VISIBLE);
        floorAdapter.setData(indoorBuilding, levels, indoorLevel);
        recycler_indoor_level.smoothScrollToPosition(indoorLevel);
    }

    private void hideIndoorLevel() {
        indoorFloorView.setVisibility(View.GONE);
    }

    /**
     * Holds the level names and id of the building last shown, plus the selected row that
     * onBindViewHolder draws as selected.
     */
    private static class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.ViewHolder> {
        private List<String> data = new ArrayList<>();
        private OnFloorLevelClickListener onFloorLevelClickListener;

        /**
         * Replaces the data wholesale and redraws every row.
         */
        public void setData(String floorId, List<String> levels, int position) {
            this.floorId = floorId;
            data.clear();
            data.addAll(levels);
            selectPos = position;
            notifyDataSetChanged();
        }

        public void setOnFloorLevelClickListener(OnFloorLevelClickListener listener) {
            onFloorLevelClickListener =  listener;
        }

        private int selectPos = 0;

        private String floorId;

        /**
         * Matches only within the building currently shown: with floorId "A" and levels
         * ["B1","F1","F2"], the call ("A","F1") selects and returns 1, while another id or an
         * unknown name returns -1 and leaves the selection unchanged.
         */
        public int setIndoorFloor(String id, String level) {
            if (StringUtils.isNotEmpty(id) && id.equals(floorId)) {
                for (int i = 0; i < data.size(); i++) {
                    String l = data.get(i);
                    if (l.equals(level)) {
                        selectPos = i;
                        return selectPos;
                    }
                }
            }
            return -1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_floor, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.tv_floor.setText(data.get(position));
            // Marks the row selected when its position equals selectPos.
            if (selectPos == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // The click handler uses the bound position and does nothing until a listener has been
            // set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFloorLevelClickListener != null) {
                        selectPos = position;
                        onFloorLevelClickListener.onClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_floor;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Looks up the text view once per holder so binding does not search the row again.
                tv_floor = (TextView) itemView.findViewById(R.id.tv_floor);
            }
        }
    }
}
