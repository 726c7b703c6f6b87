/*
 * Shows the positions of bound devices' users on a map, lets the user pick one in a bottom panel,
 * and offers refresh, call, emergency beep, fences, tracks and navigation to external map apps.
 * onCreate builds the views, the animations and the map, in that order. onResume rebuilds the map
 * if onStop tore it down, restarts location refresh, re-fetches fences and re-checks wifi. onPause
 * stops refresh, and onStop unregisters the receivers. Position updates arrive by local broadcast
 * from two sources. The tencentLocationUpdate timestamps and delayed mHandler messages let an
 * indoor update suppress the other source for 10 seconds.
 */
package com.evrovan.upd.x1.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.chat.ChatViewActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AppLoginBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.FenceListBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.TencentMapLocation;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.FenceDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.map.LocationMapController;
import com.evrovan.upd.x1.map.MapPoint;
import com.evrovan.upd.x1.map.MapViewFactory;
import com.evrovan.upd.x1.map.UploadAdsorb;
import com.evrovan.upd.x1.map.X1MapView;
import com.evrovan.upd.x1.maptrace.MapTraceActivity;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.WifiUtils;
import com.evrovan.upd.x1.views.LocationBottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LocationActivity extends TimoActivity implements View.OnClickListener {
    private final String TAG = "LocationActivity";
    private static final long DELAY_LOCATION_UPDATE = 30000L;
    /**
     * Static, so it is shared with any other reader. onCreate overwrites it from LocalVariable,
     * and the broadcast receiver accepts TENCENT_LOCATION_UPDATE only when it equals TYPE_TENCENT.
     */
    public static int MAP_TYPE = MapViewFactory.TYPE_TENCENT;
    private String fixUserid;
    private String user_id;

    private X1MapView mMapView;

    private RelativeLayout mapLayout;


    /**
     * When true, onStop removes and destroys the map view, and the next setupView builds a new
     * one. It is set before opening FenceActivity or MapTraceActivity and cleared again in
     * setupView.
     */
    private boolean doDestoryMap;


    private LocalVariable lv;
    private TextView title;

    /**
     * Guards against registering or unregistering the two receivers twice. onStart, onStop,
     * onDestroy and the LOGIN 402 branch all consult and update it.
     */
    private boolean isRegister = false;
    private ImageView pushNotifyIv;
    private TextView pushNotifyTv;

    private RelativeLayout pushNotifyLayout;
    /**
     * Once the user closes the wifi tip or wifi connects, this becomes false. Nothing in this
     * class sets it back, so checkWifiState stays silent for the rest of this activity's life.
     */
    private boolean isCheckWifi = true;
    private static final String PKG_BAIDU = "com.baidu.BaiduMap";
    private static final String PKG_GAODE = "com.autonavi.minimap";
    private static final String PKG_SOGOU = "com.evrovan.map.android.maps";


    private RelativeLayout centerLayout;
    private ImageView centerIv, centerDotIv;

    private AnimatorSet animationSet;
    private LocationMapController mapController;
    private String jumpActivityName;
    /**
     * Time of the last refresh that was actually sent; refresh() uses it to throttle taps to one
     * per 10 seconds.
     */
    private long refreshStamp;
    protected ImageLoader imageLoader;

    private LocationBottomView mLocationBottomView;


    /**
     * Recomputed in onResume from Constants.aui.deviceBeans. If that list is null or empty, both
     * flags keep their previous values, so allPowerLow starts out true.
     */
    private boolean allPowerLow = true;
    private boolean havePowerLow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must find centerLayout before initAnim animates it, and
        // mapLayout and mLocationBottomView before setupView. setupView must create mapController
        // before setInitBottom is called.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        MAP_TYPE = LocalVariable.getInstance().getMapType();

        Logu.e("MAP_TYPE=" + MAP_TYPE);
        UploadAdsorb.contentToTxt("mapabsorb:action=in," + "logstamp=" + System.currentTimeMillis());
        initData();
        initView();
        initAnim();
        setupView();
        mapController.setInitBottom(false);
        // accept() is empty. When permissions are missing, ask and refuse both show the same
        // explanatory dialog, and the map still starts without location.
        checkPermission(new PermissionUtils.PermissionListener() {
            @Override
            public void ask(String permission) {
                CommonDialog.showKnowDialog(LocationActivity.this, "您的定位需要使用这些权限,请进行授权");

            }

            @Override
            public void accept() {

            }

            @Override
            public void refuse(String permission) {
                CommonDialog.showKnowDialog(LocationActivity.this, "您的定位需要使用这些权限,请进行授权");

            }


        });
    }

    /**
     * Calls accept() immediately when both fine and coarse location are already granted. Otherwise
     * it hands the listener to PermissionUtils, which requests them and reports back through it.
     */
    public void checkPermission(PermissionUtils.PermissionListener listener) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance(this);
        if (permissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && permissionUtils
                .hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (listener != null) {
                listener.accept();
            }

        } else {
            permissionUtils.requestLocationPermissions(this, listener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop unregisters, so each return to the foreground registers again here.
        if (!isRegister) {
            register();
        }
    }

    /**
     * App events (bind/unbind, position updates, TCP connection state, login) come through
     * LocalBroadcastManager. Connectivity changes are a system broadcast, so they need the
     * context-level receiver.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.action.unbind.member");
        filter.addAction("com.evrovan.x1.action.bind.member");
        filter.addAction("com.evrovan.x1.tcp.action.LOCATION_ACTIVITY_UPDATE");
        filter.addAction("com.evrovan.x1.tcp.action.LOGIN");
        filter.addAction("com.evrovan.x1.tcp.action.connected");
        filter.addAction("com.evrovan.x1.tcp.action.connecting");
        filter.addAction("com.evrovan.x1.tcp.action.disconnect");
        filter.addAction("com.evrovan.x1.tcp.action.TENCENT_LOCATION_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mSystemReceiver, filter2);

        isRegister = true;
    }

    private void unRegister() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            unregisterReceiver(mSystemReceiver);
            isRegister = false;
        }
    }

    /**
     * setDoDestoryMap(false) never touches mapController, which is why it can run here before
     * setupView creates the controller.
     */
    private void initData() {
        lv = LocalVariable.getInstance();
        imageLoader = ImageLoader.getInstance();
        setDoDestoryMap(false);
    }

    private void initAnim() {
        // A 300 ms lift of 30 px followed by a 300 ms drop back makes a single bounce of the
        // centre icon. onMapStatusChangeFinished starts it after each map move.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(centerLayout, "translationY", 0, -30);
        animator1.setDuration(300);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(centerLayout, "translationY", -30, 0);
        animator2.setDuration(300);
        animationSet = new AnimatorSet();
        animationSet.play(animator1).before(animator2);

    }

    private ImageView iv_location_refresh;

    private void initView() {
        iv_location_refresh = findViewById(R.id.iv_location_refresh);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_location_call).setOnClickListener(this);
        findViewById(R.id.tv_location_nav).setOnClickListener(this);
        findViewById(R.id.tv_location_emergency).setOnClickListener(this);
        findViewById(R.id.tv_location_fence).setOnClickListener(this);
        // 轨迹
        findViewById(R.id.tv_location_track).setOnClickListener(this);
        findViewById(R.id.btn_changeView).setOnClickListener(this);
        // change zoom button
        findViewById(R.id.zoominview).setOnClickListener(this);
        findViewById(R.id.zoomoutview).setOnClickListener(this);
        findViewById(R.id.layout_location_refresh).setOnClickListener(this);
        findViewById(R.id.layout_parent_head_pic).setOnClickListener(this);
        mapLayout = findViewById(R.id.layout_map);

        mLocationBottomView = new LocationBottomView(findViewById(R.id.location_layout_root));


        pushNotifyLayout = findViewById(R.id.layout_push_notify);
        pushNotifyLayout.setOnClickListener(this);

        pushNotifyTv = findViewById(R.id.tv_push_notify);
        pushNotifyIv = findViewById(R.id.iv_close_notify);

        centerLayout = findViewById(R.id.layout_icon);
        centerIv = findViewById(R.id.iv_center_icon);
        centerDotIv = findViewById(R.id.doticon);
        title = findViewById(R.id.tv_location_title);
    }

    private ObjectAnimator refreshAnim;

    /**
     * 显示刷新按钮
     *
     * @param refresh true:显示刷新动画,false:正常
     */
    private void showLocationRefresh(boolean refresh, String id) {
        // Without a selected user there is nothing to compare against, so the call is ignored,
        // including the state bookkeeping.
        if (null == mLocationBottomView || mLocationBottomView.getCurrentSelectedBabysId() == null) {
            return;
        }
        Logu.d("id:" + id + ", refresh:" + refresh);
        String selectId = mLocationBottomView.getCurrentSelectedBabysId();
        // The state is stored for every id, even one not currently shown. updateRefreshingStatus
        // can then replay it when that user is selected.
        setRefreshState(id, refresh);
        // "-1" acts as a wildcard that matches any selection; the LOGIN 402 branch uses it to stop
        // the spinner unconditionally.
        if (id.equals("-1") || selectId.equals(id)) {
            if (refresh) {
                // Avoids stacking a second infinite rotation when several start events arrive for
                // the same user.
                if (refreshAnim != null && refreshAnim.isRunning()) {
                    return;
                }
                // Spins the refresh icon once per second, forever, until a stop event cancels it.
                refreshAnim = ObjectAnimator.ofFloat(iv_location_refresh, "rotation", 0f, 359f);
                refreshAnim.setInterpolator(new LinearInterpolator());
                refreshAnim.setDuration(1000);
                refreshAnim.setRepeatCount(ObjectAnimator.INFINITE);
                refreshAnim.start();
            } else {
                if (refreshAnim != null) {
                    refreshAnim.cancel();
                    refreshAnim = null;
                }
                iv_location_refresh.setRotation(0f);
                // Recentres the map only when a refresh for the shown user ends, including one
                // ended by the 30-second timeout in mHandler.
                mapController.showMapCenterAndZoomByClickRefresh();
            }
        }
    }

    private HashMap<String, Boolean> isRefreshMap = new HashMap<>();

    private void setRefreshState(String id, boolean state) {
        Logu.d("id:" + id + ", state:" + state);
        isRefreshMap.put(id, state);
    }

    /**
     * Unknown ids count as not refreshing.
     */
    private boolean isRefreshing(String id) {
        if (isRefreshMap.containsKey(id)) {
            return isRefreshMap.get(id);
        }
        return false;
    }

    /**
     * Runs from onCreate and again from every onResume. It does real work only when mMapView is
     * null, which means first start or after onStop destroyed the map. Each rebuild also creates a
     * new LocationMapController.
     */
    private void setupView() {

        setDoDestoryMap(false);

        if (mMapView != null) {
            return;
        }
        if (MAP_TYPE == MapViewFactory.TYPE_SOGOU) {

            findViewById(R.id.ic_sogou_map_logo).setVisibility(View.VISIBLE);
        }

        if (mMapView == null) {
            mMapView = MapViewFactory.getMapView(MAP_TYPE, LocationActivity.this);
            mapLayout.addView(mMapView.getMapView());
        }
        mapController = new LocationMapController(mMapView, mLocationBottomView);

        // Every start posts a MSG_HIDE_LOADING carrying the id 30 seconds later. If no end
        // arrives, the handler calls onEndRefresh itself. Example: a start at t=0 with no reply
        // stops the spinner at t=30 s.
        mapController.setRefreshListener(new LocationMapController.RefreshListener() {
            @Override
            public void onEndRefresh(String id) {
                Logu.d("RefreshController", "onEndRefresh: " + id, new Throwable().fillInStackTrace());
                showLocationRefresh(false, id);
                // Removes every pending timeout, not only the one for this id.
                mHandler.removeMessages(MSG_HIDE_LOADING);

            }

            @Override
            public void onStartRefresh(String id) {

                Logu.d("RefreshController", "onStartRefresh " + id);
                showLocationRefresh(true, id);
                Message msg = new Message();
                msg.what = MSG_HIDE_LOADING;
                msg.obj = id;
                mHandler.sendMessageDelayed(msg, 30 * 1000);
            }

            @Override
            public void onMapStatusChangeFinished() {
                Logu.d();
                centerLayout.setVisibility(View.VISIBLE);
                centerDotIv.setVisibility(View.VISIBLE);
                animationSet.start();
            }

            @Override
            public void onFixLoc(boolean isFixed, String userId) {
            }

            @Override
            public void onLocationUpdate() {
                Logu.d();
                // Location updates may show the wifi tip, but never re-show it while it is already
                // visible.
                checkWifiState(CheckWifiFrom.LOC);
            }

            @Override
            public void updateRefreshingStatus(String id) {
                boolean refresh = isRefreshing(id);
                Logu.d("isRefresh:" + refresh + ", id:" + id);
                showLocationRefresh(refresh, id);
            }
        });


        // Tells the controller the full screen height, with the screen centre as the map's focal
        // point. drawOverlays(null) draws before any fence data has been fetched.
        mapController.setMapHeight(screenHeight, new MapPoint(screenWidth / 2, screenHeight / 2));
        mapController.drawOverlays(null);

    }

    private void checkWifiState(CheckWifiFrom checkWifiFrom) {
        Logu.d("checkWifiFrom=" + checkWifiFrom);
        // Returns early when the tip has been dismissed or wifi has connected; see isCheckWifi.
        if (!isCheckWifi) {
            return;
        }
        if (checkWifiFrom == CheckWifiFrom.LOC && pushNotifyLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        WifiUtils wifiUtils = new WifiUtils();
        // Return values 2 and 3 from WifiUtils.checkState hide the tip; any other value shows it.
        if (wifiUtils.checkState() == 3 || wifiUtils.checkState() == 2) {
            pushNotifyLayout.setVisibility(View.GONE);
        } else {
            showPushNotify();

        }
    }


    /**
     * The source of a wifi check: LOC calls are skipped while the tip is visible, RESUME calls are
     * always evaluated.
     */
    private enum CheckWifiFrom {
        LOC, RESUME
    }


    private BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Only the not-connected title is set here; the TCP connected/connecting
                // broadcasts restore the other titles.
                if (activeNetwork == null || !activeNetwork.isAvailable()) {
                    setTitle(getString(R.string.tv_loc_notconnect));
                }
                NetworkInfo wifiNetworkInfo = cm.getNetworkInfo((ConnectivityManager.TYPE_WIFI));
                NetworkInfo.State wifi = wifiNetworkInfo.getState();

                // Connecting already counts. Hiding the tip also disables later wifi checks, so it
                // will not reappear when wifi drops again.
                if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    //如果切换到wifi，隐藏提示条
                    if (pushNotifyLayout.getVisibility() == View.VISIBLE) {
                        pushNotifyLayout.setVisibility(View.GONE);
                        isCheckWifi = false;
                    }
                }

            }
        }
    };

    /**
     * Colours all but the last four characters of the tip gray and the last four blue. Example: a
     * 20-character tip gives gray for 0–16 and blue for 16–20. Tapping the bar opens wifi
     * settings, and the close icon dismisses it.
     */
    private void showPushNotify() {
        Logu.d();
        TracLog.opShow("location", "locationwifitips");

        pushNotifyLayout.setVisibility(View.VISIBLE);
        String tip = getString(R.string.tv_suggest_open_wifi);
        int tipLength = tip.length();
        pushNotifyLayout.setVisibility(View.VISIBLE);
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        int grayColor = Color.parseColor("#FF7D7D7D");
        int blueColor = Color.parseColor("#FF0099FB");
        style.setSpan(new ForegroundColorSpan(grayColor), 0, tipLength - 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(blueColor), tipLength - 4, tipLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        pushNotifyTv.setText(style);
        pushNotifyIv.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the new user_id and activity extras
        // rather than those of the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logu.d();
        if (getIntent() != null) {
            user_id = getIntent().getStringExtra("user_id");
        }
        // Rebuilds the map if onStop destroyed it; mMapView.onResume needs that view to exist.
        setupView();
        mMapView.onResume();
        jumpActivityName = getIntent().getStringExtra("activity");
        Logu.d("jumpActivityName=" + jumpActivityName);
        TracLog.opIn("location");
        // Passed to refreshTeemoByTcp, which receives "resume" here and "stop" after onPause.
        state = "resume";
        mapController.onResume();
        refreshFences(); //请求围栏数据
        UploadAdsorb.contentToTxt("mapabsorb:action=foreground," + "logstamp=" + System.currentTimeMillis());
        mapController.startRefreshLocation();

        // The selection is taken from the intent only when none exists yet. Later resumes keep
        // what the user picked in the bottom panel.
        if (mLocationBottomView.getCurrentSelectedBabysId() == null) {
            mLocationBottomView.setCurrentSelectedBabyId(user_id);
            mapController.onChangeAngle(LocationMapController.MapAngle.FOLLOW, user_id);
        }
        mLocationBottomView.refreshBottomView();

        checkWifiState(CheckWifiFrom.RESUME);

        // havePowerLow becomes true if any device has geo_mode 6. allPowerLow stays true only if
        // every device does. Example: modes {6, 6} give both true, while {6, 2} give havePowerLow
        // true and allPowerLow false.
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            havePowerLow = false;
            allPowerLow = true;
            Logu.d("LocationActivity", "device size=" + Constants.aui.deviceBeans.size());
            for (DeviceBean device : Constants.aui.deviceBeans) {
                if (device.geo_mode == 6) {
                    Logu.d("LocationActivity", device.user_id + "," + device.getDeviceId() + ", 超长待机");
                    havePowerLow = true;
                } else {
                    allPowerLow = allPowerLow && false;
                }
            }
        }
    }


    private void refresh() {
        // Throttles manual refreshes to one every 10 seconds. Example: with a refresh at t=0, a
        // tap at t=8 s is ignored and a tap at t=11 s goes through. Without network the stamp is
        // not updated, so the next tap retries at once.
        if (System.currentTimeMillis() - refreshStamp > 10 * 1000) {
            TracLog.opClick("location", "locationrefresh");
            if (NetUtils.hasNet()) {
                mapController.refreshTeemoSync("click");
                refreshStamp = System.currentTimeMillis();
            } else {
                setTitle(getString(R.string.tv_loc_notconnect));
                ToastUtil.showShort(R.string.netfail);
            }
        }
    }

    private void refreshFences() {
        if (!NetUtils.hasNet()) {
            return;
        }

        // fenceVersion is always sent as 1.
        HashMap<String, String> parames = new HashMap<>();
        parames.put("token", lv.getToken());
        parames.put("fenceVersion", String.valueOf(1));
        HttpPresenter.getInstance().fenceList(parames, new SubscriberListener<FenceListBean>() {

            @Override
            public void onNext(FenceListBean fenceListBean) {
                super.onNext(fenceListBean);
                // Non-200 codes or a missing body leave the cached fences and overlays unchanged.
                if (fenceListBean.getCode() == 200 && fenceListBean.getData() != null) {
                    List<FenceBean> fences = fenceListBean.getData().getFences();
                    WindowManager wm = getWindowManager();
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    int width = size.x;
                    // Screens 500 px wide or less use the narrow snapshot image in place of the
                    // normal one.
                    if (fences != null && width <= 500) {
                        // 小屏手机,则围栏图片用小图
                        for (FenceBean fence : fences) {
                            fence.setSnapshot(fence.getNarrow_snapshot());
                        }
                    }
                    // The cached table is fully replaced: the old rows are deleted before the
                    // fresh list is inserted, and the map then redraws from the same list.
                    FenceDao.getInstance().delete();
                    FenceDao.getInstance().insert(fences);
                    mapController.drawOverlays(fences);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_layer:
                if (mMapView != null) {
                    if (mMapView.isSatelliteLayer()) {
                        TracLog.opClick("location", "mapsetlayer-geo");
                        mMapView.showGeoLayer();
                    } else {
                        TracLog.opClick("location", "mapsetlayer-satellite");
                        mMapView.showSatelliteLayer();
                    }
                }
                break;

            case R.id.iv_back:
                goBack();
                break;
            case R.id.iv_close_notify:
                pushNotifyLayout.setVisibility(View.GONE);
                isCheckWifi = false;
                break;
            case R.id.layout_location_refresh:
                refresh();
                break;
            case R.id.layout_push_notify:
                // 调转wifi设置界面
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.tv_location_call:
                TracLog.opClick("location", "locationphone");

                // Calls are blocked while the selected user is in a disturb scene; the user only
                // sees the locked-function dialog.
                if (FamilyUtils.inDisturbScene(mLocationBottomView.getCurrentSelectedBabysId())) {
                    CommonDialog.showKnowDialog(this, AppContext.getContext().getString(R.string.tv_in_classmode_function_locked));
                    return;
                }
                getContactsInfo(mLocationBottomView.getCurrentSelectedBabysId());
                break;
            case R.id.tv_location_emergency: // 点击了紧急呼叫按钮

                TracLog.opClick("location", "locationbeer");
                if (NetUtils.hasNet()) {
                    // Uses FamilyManager's current device and user rather than the bottom-panel
                    // selection used by the other buttons.
                    if (FamilyManager.getCurrentDeviceBean().online == 0) {
                        ToastUtil.showShort("设备未连网");
                    } else {
                        if (!TextUtils.isEmpty(FamilyManager.currentUserId)) {
                            // Each tap that gets through sends a beep. During the disturb period
                            // the user must confirm before the beep is sent.
                            if (FamilyUtils.inDisturbSceneTime(FamilyManager.currentUserId)) {
                                CommonDialog.showTwoListnerDialog(this, AppContext.getContext().getString(R.string.tv_emergence_call_warnings), R.string.cancelbtn, R.string.surebtn, new CommonDialog.CallBack() {
                                    @Override
                                    public void ok() {
                                        // The button stays disabled until getHelp's request
                                        // succeeds, fails or errors, which prevents duplicate
                                        // beeps while one is pending.
                                        v.setClickable(false);
                                        getHelp(FamilyManager.currentUserId);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            } else {
                                v.setClickable(false);
                                getHelp(FamilyManager.currentUserId);
                            }
                        }
                    }
                } else {
                    ToastUtil.showShort(R.string.netfail);
                }
                break;
            case R.id.tv_location_fence:
                Logu.d("havePowerLow=" + havePowerLow);
                // Only the selected device's geo_mode is checked here, whereas the track button
                // checks allPowerLow across all devices.
                if (FamilyUtils.getDeviceBean(mLocationBottomView.getCurrentSelectedBabysId()).geo_mode == 6) {
                    showPowLowDialog(R.string.tip_pow_low_fence);
                } else {
                    TracLog.opClick("location", "locationfence");
                    intent = new Intent();
                    intent.setClass(this, FenceActivity.class);
                    intent.putExtra("From", "LocationActivity");
                    startActivity(intent);
                    // Marks the map for teardown in onStop while the fence screen is on top;
                    // onResume rebuilds it.
                    setDoDestoryMap(true);

                }
                break;
            case R.id.tv_location_nav: {
                DeviceBean deviceBean = FamilyUtils.getDeviceBean(mLocationBottomView.getCurrentSelectedBabysId());
                TracLog.opClick("location", "locationnavigation");
                // An M2 device with gps_switcher 0 gets the limited-authority toast and no
                // navigation.
                if (deviceBean != null && deviceBean.gps_switcher == 0 && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
                    ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_device_limited_authority));
                } else {
                    if (NetUtils.hasNet()) {
                        showPop(mapController.getTeemoById(mLocationBottomView.getCurrentSelectedBabysId()));
                    } else {
                        ToastUtil.showShort(R.string.netfail);
                    }
                }
            }
            break;
            case R.id.tv_location_track:
                TracLog.opClick("location", "locationtrace");
                Logu.d("allPowerLow=" + allPowerLow);
                // Track history is refused only when every device has geo_mode 6; one device in
                // another mode is enough to open it.
                if (allPowerLow) {
                    showPowLowDialog(R.string.tip_pow_low_trace);
                } else {
                    go2MapTraceActvity();
                }
                break;
            case R.id.zoominview:
                mapController.setZoom(LocationMapController.ChangeZoom.Decrease);
                break;
            case R.id.zoomoutview:
                mapController.setZoom(LocationMapController.ChangeZoom.Increase);
                break;
            default:
                break;
        }
    }

    /**
     * 调用急救接口，使设备响铃
     */
    public void getHelp(String user_id) {
        // Uses a local LocalVariable reference rather than the field; it is the same singleton.
        LocalVariable lv = LocalVariable.getInstance();

        HashMap<String, String> parames = new HashMap<>();
        parames.put("token", lv.getToken());
        parames.put("user_id", user_id);

        showLoading();
        HttpPresenter.getInstance().commandBeep(parames, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // Any code other than 200 counts as failure. Both paths, and onError, re-enable
                // the emergency button and hide the loading view.
                if (httpData.getCode() == 200) {
                    ToastUtil.showLong("紧急呼叫已发送~");
                } else {
                    ToastUtil.showShort(R.string.get_data_failed);
                }
                findViewById(R.id.tv_location_emergency).setClickable(true);
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                findViewById(R.id.tv_location_emergency).setClickable(true);
                hideLoading();
            }
        });
    }


    /**
     * Fetches the contact list from one of two endpoints chosen by FamilyUtils.isTimoOverE1. The
     * call screen opens whether the fetch succeeds or fails, so a failed fetch never blocks
     * calling.
     */
    private void getContactsInfo(final String userid) {

        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... param) {
                jumpCall(userid);
            }

            @Override
            public void onFailure(Object... param) {
                jumpCall(userid);
            }
        };

        if (FamilyUtils.isTimoOverE1(userid)) {

            ContactHttpManager.getTimocontact(userid, listener);
        } else {

            ContactHttpManager.getTimo2Contact(userid, listener);
        }
    }

    public void jumpCall(String user_id) {
        // Calling needs a local phone number. Without one the user is sent to BindPhoneActivity
        // with JumpType 2.
        if (!Utils.isEmpty(LocalVariable.getInstance().getLocalPhone())) {
            PhoneUtils.jumpOnlyCall(user_id, this);

        } else {
            Intent intent = new Intent();
            intent.setClass(this, BindPhoneActivity.class);
            intent.putExtra("JumpType", 2);
            startActivity(intent);
        }
    }

    private void showPop(PositionBean position) {
        // Needs the user's own position as the start point. A null bean or an empty latitude or
        // longitude stops with a toast.
        PositionBean mPositionBean = mapController.getSelfPositionBean();
        if (mPositionBean == null) {
            ToastUtil.showShort(R.string.my_location_error);
            return;
        }
        final String startLat = mPositionBean.latitude;
        final String startLon = mPositionBean.longitude;
        if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLon)) {
            ToastUtil.showShort(R.string.my_location_error);
            return;
        }
        // The target must have a longitude and a username, the latter being shown as the
        // destination label.
        if (position == null || TextUtils.isEmpty(position.getLongitude()) || TextUtils.isEmpty(position.getUsername())) {
            ToastUtil.showShort(R.string.baby_location_error);
            return;
        }
        final String endLat = position.getLatitude();
        final String endLon = position.getLongitude();
        final String endName = position.getUsername();

        // Only installed navigation apps are offered, checked in the order PKG_BAIDU, PKG_GAODE,
        // PKG_SOGOU.
        final ArrayList<String> packages = new ArrayList<>();
        if (Utils.isPackageExist(this, PKG_BAIDU)) {
            packages.add(PKG_BAIDU);

        }
        if (Utils.isPackageExist(this, PKG_GAODE)) {
            packages.add(PKG_GAODE);
        }
        if (Utils.isPackageExist(this, PKG_SOGOU)) {
            packages.add(PKG_SOGOU);
        }
        // With no navigation app installed, a web map route is opened in the browser through
        // ACTION_VIEW, for driving with the fastest route.
        if (packages.size() == 0) {
            StringBuilder uriString = new StringBuilder();
            uriString.append("http://map.evrovan.com/map_api?");
            uriString.append("allowback=1&");
            uriString.append("from=" + startLat + "," + startLon + "("
                    + AppContext.getContext().getString(R.string.tv_me) + ")&");
            uriString.append("to=" + endLat + "," + endLon + "(" + endName + ")&");
            uriString.append("maptype=m&by=d&tactic=1"); // 驾车-默认最快捷
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString.toString()));
            startActivity(i);
        } else {
            popNavigation(packages, mPositionBean, position);
        }
    }

    /**
     * The dialog is shown before its window layout and content are set; the content is then
     * attached to the shown window and pinned to the bottom. Each app row is visible only if its
     * package is in packages. Tapping a row launches that app with the start and end coordinates,
     * shows a toast if the launch throws, and closes the dialog either way.
     */
    private void popNavigation(ArrayList<String> packages, final PositionBean startBean, final PositionBean endBean) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_navigation);
        window.setGravity(Gravity.BOTTOM);
        TextView contentView = (TextView) window.findViewById(R.id.top_title);
        contentView.setText(this.getString(R.string.nav_to, endBean.getUsername()));
        View btnBaidu = window.findViewById(R.id.baidulayout);
        View btnGaode = window.findViewById(R.id.gaodelayout);
        View btnSogou = window.findViewById(R.id.sogoulayout);
        window.findViewById(R.id.cancellayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        if (packages.contains(PKG_BAIDU)) {
            btnBaidu.setVisibility(View.VISIBLE);
            btnBaidu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Intent.getIntent parses the intent: URI string, so a malformed string or
                        // an app that cannot handle it lands in the catch below.
                        Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + startBean.latitude
                                + "," + startBean.longitude + "|name:" + AppContext.getContext().getString(R.string.tv_me)
                                + "&destination=latlng:" + endBean.getLatitude() + "," + endBean.getLongitude() + "|name:"
                                + endBean.getUsername()
                                + "&coord_type=wgs84&mode=driving&src=Acme|Kitewatch#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                        startActivity(intent); // 启动调用
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_openbaidumap_failed));
                    }
                    dlg.cancel();
                }
            });
        } else {
            btnBaidu.setVisibility(View.GONE);
        }

        if (packages.contains(PKG_GAODE)) {
            btnGaode.setVisibility(View.VISIBLE);
            btnGaode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                android.net.Uri.parse("androidamap://route?sourceApplication=kitewatch&"
                                        + "slat=" + startBean.latitude + "&" + "slon=" + startBean.longitude + "&"
                                        + "sname=" + AppContext.getContext().getString(R.string.tv_me) + "&"
                                        + "dlat=" + endBean.getLatitude() + "&" + "dlon=" + endBean.getLongitude() + "&"
                                        + "dname=" + endBean.getUsername()
                                        + "&dev=1&m=0&t=2"));
                        // Setting the package restricts the route intent to the PKG_GAODE app
                        // rather than letting the system choose a handler.
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_opengaodemap_failed));
                    }
                    dlg.cancel();
                }
            });
        } else {
            btnGaode.setVisibility(View.GONE);
        }

        if (packages.contains(PKG_SOGOU)) {
            btnSogou.setVisibility(View.VISIBLE);
            btnSogou.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String url = "http://map.evrovan.com/map_api?allowback=1&" + "from="
                                + startBean.latitude + "," + startBean.longitude + "("
                                + AppContext.getContext().getString(R.string.tv_me) + ")&to="
                                + endBean.getLatitude() + "," + endBean.getLongitude()
                                + "(" + endBean.getUsername() + ")"
                                + "&coordinfo=11&maptype=m&by=d&tactic=1";
                        Intent intent = new Intent("android.intent.action.VIEW",
                                android.net.Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_opensogoumap_failed));
                    }
                    dlg.cancel();
                }
            });
        } else {
            btnSogou.setVisibility(View.GONE);
        }
    }

    /**
     * A one-button information dialog; both callbacks are empty, so dismissing it has no side
     * effect.
     */
    private void showPowLowDialog(int res) {
        CommonDialog.showKnowDialog(this, null, getString(res), getString(R.string.text_known), new CommonDialog.CallBack() {
            @Override
            public void ok() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 跳转轨迹页面，传入当前选中的设备用户id
     */
    public void go2MapTraceActvity() {
        Intent tracePathIntent = new Intent(this, MapTraceActivity.class);
        tracePathIntent.putExtra("FROM_PAGE", "FROM_LOCATION_PAGE");
        String currentUserId = mLocationBottomView.getCurrentSelectedBabysId();
        LogUtil.d(TAG, "go2MapTraceActvity - currentSelectedId:" + currentUserId);
        // Without a selected user nothing happens, and the map is not marked for teardown.
        if (!StringUtils.isBlank(currentUserId)) {
            tracePathIntent.putExtra("currentUserId", currentUserId);
            startActivity(tracePathIntent);
            setDoDestoryMap(true);
        }
    }

    private void goBack() {
        TracLog.opBack("location");
        Intent intent = new Intent();

        // When opened from ChatViewActivity, back starts that activity with a slide transition
        // instead of finishing; otherwise the activity simply finishes.
        if ("ChatViewActivity".equals(jumpActivityName)) {
            intent.setClass(this, ChatViewActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else {
            finish();
        }
    }

    private void goLoc() {
        // Redraws fixUserid's marker with 0, 0 and the flag true, hides the centre marker, follows
        // that user and switches back to the geo layer.
        mapController.updateTeemo(fixUserid, 0, 0, true);

        centerLayout.setVisibility(View.GONE);
        centerDotIv.setVisibility(View.GONE);
        mapController.onChangeAngle(LocationMapController.MapAngle.FOLLOW, fixUserid);
        mMapView.showGeoLayer();
    }

    private String state;

    /**
     * Posted 30 s after each refresh start as a timeout; see onStartRefresh.
     */
    private static final int MSG_HIDE_LOADING = 111;

    /**
     * A delayed position from LOCATION_ACTIVITY_UPDATE, posted by delayUpdateSogouLocation and
     * cancelled by any TENCENT_LOCATION_UPDATE for the current user.
     */
    private static final int MSG_LOCATION_UPDATE_TCP = 112;

    /**
     * Looper.myLooper() is taken while the activity is constructed, which happens on the main
     * thread, so these messages run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_LOADING) {
                if (mapController != null && mapController.refreshListener != null) {
                    String id = (String) msg.obj;
                    mapController.refreshListener.onEndRefresh(id);
                }
            } else if (msg.what == MSG_LOCATION_UPDATE_TCP) {
                Logu.d("handle MSG_LOCATION_UPDATE_TCP");
                PositionBean bean = (PositionBean) msg.getData().getSerializable("appposition");
                // The 10-second check is repeated when the message fires, because an indoor update
                // may have arrived during the delay. Example: an indoor update at T+5 s, while a
                // message was queued at T, leaves the message dropped at T+10 s.
                if (bean != null && (!tencentLocationUpdate.containsKey(bean.getUser_id()) || System.currentTimeMillis() - tencentLocationUpdate.get(bean.getUser_id()) >= 10 * 1000)) {
                    mapController.refreshTeemoByTcp(state, bean);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("location");
        UploadAdsorb.contentToTxt("mapabsorb:action=background," + "logstamp=" + System.currentTimeMillis());
        // Stops periodic refresh while hidden; onResume restarts it.
        mapController.stopRefreshLocation();
        mapController.onPause();
        state = "stop";

    }

    private void setDoDestoryMap(boolean doDestoryMap) {
        Logu.d("setDoDestoryMap: " + doDestoryMap);
        this.doDestoryMap = doDestoryMap;

        // Going to another screen also resets the controller's finished-map state.
        if (doDestoryMap) {
            mapController.setMapStateFinish(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapController.removeAccuracy();
        unRegister();

        if (doDestoryMap) {

            // Destroys the map only when leaving for the fence or trace screens. Nulling mMapView
            // makes the next setupView build a fresh view and controller.
            mapLayout.removeAllViews();
            if (mMapView != null) {
                mMapView.onDestroy();
                mMapView = null;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logu.d();
        UploadAdsorb.contentToTxt("mapabsorb:action=out," + "logstamp=" + System.currentTimeMillis());
        mapController.destroyClientInst();
        mapLayout.removeAllViews();
        // Drops pending refresh timeouts and delayed positions so none run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mMapView != null) {
                    mMapView.onDestroy();
                }
            }
        }).start();
        // Normally already done in onStop; this covers the case where onStop did not unregister.
        if (isRegister) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            unregisterReceiver(mSystemReceiver);
            isRegister = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through goBack, so returning to ChatViewActivity does
        // not simply finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTitle(String str) {
        title.setText(str);
    }

    // 每个用户最近一次收到腾讯室内定位的时间
    private HashMap<String, Long> tencentLocationUpdate = new HashMap<>();
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TCP connection state only changes the title text.
            if (action.equals("com.evrovan.x1.tcp.action.connected")) {
                setTitle(getString(R.string.position));
            }
            if (action.equals("com.evrovan.x1.tcp.action.connecting")) {
                setTitle(getString(R.string.tv_loc_connecting));
            }
            if (action.equals("com.evrovan.x1.tcp.action.disconnect")) {
                setTitle(getString(R.string.tv_loc_notconnect));
            }
            if (action.equals("com.evrovan.x1.action.unbind.member")) {
                LogUtil.d("unbindTeemo 定位界面收到解绑TCP");
                String userInfo = intent.getStringExtra("DATA");
                // Malformed DATA is only logged, and the map is left unchanged.
                try {
                    JSONObject mJSONObject = new JSONObject(userInfo);
                    if (mJSONObject.has("user_id")) {
                        // false removes the unbound user from the map, and the bind branch below
                        // passes true to add one.
                        mapController.refreshTeemoSync(mJSONObject.getString("user_id"), false);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (action.equals("com.evrovan.x1.action.bind.member")) {
                String userInfo = intent.getStringExtra("DATA");
                try {
                    JSONObject mJSONObject = new JSONObject(userInfo);
                    if (mJSONObject.has("user_id")) {
                        mapController.refreshTeemoSync(mJSONObject.getString("user_id"), true);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            if (action.equals("com.evrovan.x1.tcp.action.LOCATION_ACTIVITY_UPDATE")) {
                PositionBean pb = (PositionBean) intent.getSerializableExtra("appposition");
                Logu.e("sogou location update ," + pb.getUser_id());
                // Only positions for the controller's current user are handled; others are
                // ignored.
                if (pb.user_id.equals(mapController.getCurrentUserId())) {

                    // An indoor update for this user within the last 10 s wins, and this position
                    // is dropped before any reverse geocoding. Example: indoor at T, this at T+4 s
                    // gives drop, while T+12 s is accepted.
                    if (tencentLocationUpdate.containsKey(pb.getUser_id()) && System.currentTimeMillis() - tencentLocationUpdate.get(pb.getUser_id()) < 10 * 1000) {
                        Logu.d("already receive tencent map location, abort this!");
                    } else {
                        HttpManager.getGeoAddress(pb.longitude, pb.latitude, new EasyHttpListener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // The address is attached only on success; on failure the bare
                                // position is still queued.
                                pb.setLocation(data);
                                delayUpdateSogouLocation(pb);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                delayUpdateSogouLocation(pb);
                            }
                        });
                    }
                }
            }

            if ("com.evrovan.x1.tcp.action.TENCENT_LOCATION_UPDATE".equals(action)) {
                // Indoor updates are ignored unless the configured map type is TYPE_TENCENT.
                if (MAP_TYPE != MapViewFactory.TYPE_TENCENT) {
                    Logu.d("not tencent map, maptype == " + MAP_TYPE);
                } else {
                    TencentMapLocation data = (TencentMapLocation) intent.getSerializableExtra("data");

                    Logu.e("tencent location update , " + data.getTimo_id());
                    if (data.getTimo_id().equals(mapController.getCurrentUserId())) {
                        mapController.updateIndoorMapLocation(data);
                        // Stamping the time starts the 10-second window that suppresses the other
                        // source. removeMessages then cancels every queued delayed position,
                        // whatever its user.
                        tencentLocationUpdate.put(data.getTimo_id(), System.currentTimeMillis());
                        mHandler.removeMessages(MSG_LOCATION_UPDATE_TCP);
                    }

                }
            }

            if (action.equals("com.evrovan.x1.tcp.action.LOGIN")) {
                AppLoginBean appLoginBean = (AppLoginBean) intent.getSerializableExtra("applogin");

                // Status 0 with error code 402 stops location refresh, unregisters both receivers
                // so no further updates arrive, and stops the spinner for any selection through
                // the "-1" wildcard.
                if (appLoginBean.getStatus() == 0 && appLoginBean.getError_code() == 402) {

                    mapController.stopRefreshLocation();
                    if (isRegister) {
                        LocalBroadcastManager.getInstance(LocationActivity.this).unregisterReceiver(mReceiver);
                        unregisterReceiver(mSystemReceiver);
                        isRegister = false;
                    }

                    showLocationRefresh(false, "-1");
                }
            }
        }
    };

    // 10秒内未收到腾讯定位时，才用此位置刷新
    private void delayUpdateSogouLocation(PositionBean pb) {
        // The same 10-second check as in the receiver, repeated because the geocode request took
        // time. Passing positions are delayed another 10 s and checked a third time in mHandler.
        if (tencentLocationUpdate.containsKey(pb.getUser_id()) && System.currentTimeMillis() - tencentLocationUpdate.get(pb.getUser_id()) < 10 * 1000) {
            Logu.d("already receive tencent map location, abort this!");
        } else {
            Message msg = new Message();
            msg.what = MSG_LOCATION_UPDATE_TCP;
            msg.getData().putSerializable("appposition", pb);
            Logu.d("send MSG_LOCATION_UPDATE_TCP delay 10s");
            mHandler.sendMessageDelayed(msg, 10 * 1000);
        }
    }


}
