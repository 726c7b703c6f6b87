/*
 * Shows a full-screen map that follows the device's position, with indoor maps and indoor
 * positioning turned on. init sets up the location manager and a 30-second request, and installs
 * an indoor-state listener that starts or stops indoor positioning as buildings gain or lose
 * focus. Location updates begin only when the user taps the show-location button, which registers
 * this activity as the listener. Each successful fix sets the indoor floor, moves the camera once,
 * and places or moves the position marker and accuracy circle. Status and fix messages are shown
 * in an on-screen scrolling log as well as logcat.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class TencentMapActivity extends Activity implements TencentLocationListener {


    private MapView mapView;
    private TencentMap tencentMap;
    private ImageButton btnShowLocation;
    /**
     * Created on the first successful fix and then only moved, so there is never more than one
     * position marker.
     */
    private Marker myLocation;
    /**
     * Accuracy circle created with the marker; its radius is reset to the fix's reported accuracy
     * on every update.
     */
    private Circle accuracy;

    /**
     * Holds every log line since the activity was created; it is never cleared, so the text view
     * always shows the full history.
     */
    private StringBuilder logBuilder = new StringBuilder();
    private TextView tv_log;

    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    /**
     * Cleared after the first successful fix so the camera jumps to the user only once and later
     * fixes don't undo the user's panning.
     */
    private boolean isFirstMove = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tencent_map);
        // Keep-screen-on is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // init must run first, because bindListener uses the button, location manager and request
        // that init assigns.
        init();
        bindListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has to receive the activity's lifecycle calls to run and release its
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    //当Activity销毁的时候必须调用mapView中的OnDestroy方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the callbacks registered by the button tap; it is called even if the button was
        // never tapped.
        locationManager.removeUpdates(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Looks up the views, prepares the indoor-mode location request, and links indoor map events
     * to starting and stopping indoor positioning.
     */
    protected void init() {

        btnShowLocation = (ImageButton) findViewById(R.id.btn_show_location);

        // 获取单例
        locationManager = TencentLocationManager.getInstance(this);
        // 创建定位请求
        locationRequest = TencentLocationRequest.create();
        // 开启室内定位
        locationRequest.setIndoorLocationMode(true);
        // 设置定位周期(位置监听器回调周期为30s)
        locationRequest.setInterval(30 * 1000);

        mapView = (MapView) findViewById(R.id.mapview);
        tv_log = (TextView) findViewById(R.id.tv_log);

        // Lets the log view scroll as appendLog keeps adding lines.
        tv_log.setMovementMethod(ScrollingMovementMethod.getInstance());

        //初始化地图
        tencentMap = mapView.getMap();

        tencentMap.setIndoorEnabled(true);//开启室内图

        // Records the map's zoom before any camera move, so it is the default zoom.
        Log.e("location", "zoom:" + tencentMap.getCameraPosition().zoom);
        appendLog("zoom:" + tencentMap.getCameraPosition().zoom);

        tencentMap.setOnIndoorStateChangeListener(new TencentMap.OnIndoorStateChangeListener() {

            /**
             * 室内建筑获得焦点时开启室内定位
             */
            @Override
            public boolean onIndoorBuildingFocused() {
                Log.e("location", "onIndoorBuildingFocused");
                appendLog("onIndoorBuildingFocused");

                TencentLocationManager manager = TencentLocationManager.getInstance(TencentMapActivity.this);
                // Indoor positioning runs only while a building has focus;
                // onIndoorBuildingDeactivated stops it again.
                manager.startIndoorLocation();

                return false;
            }

            /**
             * 当室内图层激活时触发
             * @param buildingInfo 室内图楼层信息
             */
            @Override
            public boolean onIndoorLevelActivated(IndoorBuilding buildingInfo) {

                // Logs the building's name, coordinates and the index of its active level.
                Log.e("location", "onIndoorLevelActivated " + buildingInfo.getBuildingName() + ", " + buildingInfo.getBuildingLatLng().toString() + ",楼层" + buildingInfo.getActiveLevelIndex());
                appendLog("onIndoorLevelActivated " + buildingInfo.getBuildingName() + ", " + buildingInfo.getBuildingLatLng().toString() + ",楼层" + buildingInfo.getActiveLevelIndex());

                return false;
            }

            /**
             * 当室内图层停用时停止室内定位
             */
            @Override
            public boolean onIndoorBuildingDeactivated() {

                Log.e("location", "onIndoorBuildingDeactivated ");
                appendLog("onIndoorBuildingDeactivated");

                TencentLocationManager manager = TencentLocationManager.getInstance(TencentMapActivity.this);
                manager.stopIndoorLocation();

                return false;
            }
        });
    }

    /**
     * Each tap calls requestLocationUpdates again with the same request; the result code is
     * written to logcat only, and codes other than 0 to 3 are ignored.
     */
    protected void bindListener() {
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int error = locationManager.requestLocationUpdates(
                        locationRequest, TencentMapActivity.this);
                switch (error) {
                    case 1:
                        Log.e("location", "设备缺少使用腾讯定位服务需要的基本条件");
                        break;
                    case 2:
                        Log.e("location", "manifest 中配置的 key 不正确");
                        break;
                    case 3:
                        Log.e("location", "自动加载libtencentloc.so失败");
                        break;
                    case 0:
                        Log.e("location", "成功注册监听器");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    //腾讯位置定位
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.e("location", "onLocationChanged arg1:" + error);
        if (TencentLocation.ERROR_OK == error) {
            // 定位成功

            Log.e("location", "楼层" + location.getIndoorBuildingFloor());
            appendLog("楼层" + location.getIndoorBuildingFloor());

            // Called on every successful fix, so the indoor map switches to whatever building and
            // floor the fix reports.
            tencentMap.setIndoorFloor(location.getIndoorBuildingId(), location.getIndoorBuildingFloor());

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Log.e("location", "onLocationChanged latLng:" + latLng + "," + location.getCoordinateType());
            appendLog("onLocationChanged latLng:" + latLng);

            // Example: the first fix at (39.9, 116.4) animates the camera to that point at zoom
            // 17; later fixes leave the camera where it is.
            if (isFirstMove) {
                isFirstMove = false;
                tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }

            // Marker and circle are added at the first fix's position; the setters below then run
            // on that first fix too, which has no effect on it.
            if (myLocation == null) {
                myLocation = tencentMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation)).anchor(0.5f, 0.5f));
            }

            if (accuracy == null) {
                accuracy = tencentMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(location.getAccuracy())
                        .fillColor(0x440000ff)
                        .strokeWidth(0));
            }

            myLocation.setPosition(latLng);
            // Turns the marker to the fix's bearing, so the navigation icon points in the
            // direction of travel.
            myLocation.setRotation(location.getBearing());

            accuracy.setCenter(latLng);
            // Example: a fix with accuracy 25 gives the circle a 25-unit radius around the new
            // position.
            accuracy.setRadius(location.getAccuracy());

        } else {
            // 定位失败
            Log.e("location", "location failed:" + reason);
            appendLog("location failed:" + reason);
        }
    }

    /**
     * Turns the status code into a message and adds it to the log together with both strings
     * exactly as received; a code outside 0 to 5 leaves the message empty.
     */
    @Override
    public void onStatusUpdate(String s, int status, String s1) {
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
        Log.e("location", "location status:" + s + ", " + s1 + " " + statusMsg);
        appendLog("location status:" + s + ", " + s1 + " " + statusMsg);
    }

    /**
     * Rebuilds the whole text from the builder on each call instead of appending to the view.
     */
    private void appendLog(String msg) {
        logBuilder.append(msg).append("\n");
        tv_log.setText(logBuilder.toString());
    }

}
