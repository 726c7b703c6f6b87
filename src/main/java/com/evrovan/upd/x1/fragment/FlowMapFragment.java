/*
 * Shows the selected watch's last known position on a map: a head marker centred on it, a text
 * line with update time, address and distance from the phone, and the watch's geofences as
 * half-transparent icons. A refresh starts in getTeemoSync, which fetches the position over HTTP
 * and queues a MSG_REFRESH_LOCATION message on RefreshHandler. When that message fires,
 * updateLocationUseGeo fills in a missing address from the coordinates, and realUpdateLocation
 * hands the result to refreshMapLocation, which redraws and ends the refresh. Per-id state in
 * isRefreshMap and queuedRefreshIds lets the user switch watches through change() while requests
 * for other ids are still outstanding. The phone's own position arrives through locListener into
 * parentPosition, and a non-stopping refreshMapLocation call does nothing until that position is
 * known.
 */
package com.evrovan.upd.x1.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.map.loc.SGErrorListener;
import com.evrovan.map.loc.SGLocClient;
import com.evrovan.map.loc.SGLocListener;
import com.evrovan.map.loc.SGLocation;
import com.evrovan.map.mobile.engine.core.AnnotationView;
import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.map.mobile.engine.core.MapView;
import com.evrovan.map.mobile.engine.core.Pixel;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.FenceListBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.FenceDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.TaskManager;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one teemoId as the selected watch at a time, and change() switches it. Rendering and
 * refresh decisions compare incoming ids against it, because HTTP callbacks and handler messages
 * may arrive after the selection has moved on.
 */
public class FlowMapFragment extends BaseFragment implements TimoFragment.TeemoChangeListener {
    private static final String TAG = "flowmap";
    /**
     * Argument key under which newInstance stores the initial watch id; initData reads it back in
     * onCreate.
     */
    public static final String TEEMO_ID = "teemoid";
    private ObjectAnimator refreshAnim;
    private static final int MSG_REFRESH_LOCATION = 111;
    /**
     * How long a synced position waits before it is rendered for an online watch. For an offline
     * watch the delay is 0.
     */
    private static final long DELAY_REFRESH_LOCATION = 15 * 1000;
    /**
     * Finishes a refresh queued by getTeemoSync. For the selected id, it renders the stored
     * position only if the refresh flag is still set and a position exists. For any other id, it
     * only clears that id's refresh flag, so a later tap on that watch is not blocked by
     * isRefreshing.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_REFRESH_LOCATION){
                String id = (String)msg.obj;
                Logu.d("handle MSG_REFRESH_LOCATION, id:" + id);
                // Removed before any checks, whatever branch follows, so onResume does not resend
                // a message for an id that was already handled.
                queuedRefreshIds.remove(id);
                if(id != null) {
                    if (id.equals(teemoId)) {
                        if (isRefreshing(id) && position != null) {
                            // Goes through updateLocationUseGeo so that realUpdateLocation calls
                            // refreshMapLocation(true, true), which clears the flag and stops the
                            // spinning refresh icon.
                            updateLocationUseGeo(position);
                        }
                    } else {
                        setRefreshState(id, false);
                    }
                }
            }
        }
    }
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. removeCallbacksAndMessages(null) in onPause and onDestroyView also drops the
     * delayed header hop that refreshMapLocation posts here.
     */
    private RefreshHandler handler = new RefreshHandler();;
    private ImageView iv_map_refresh;// 刷新定位menu

    private LinearLayout layout_location_text;
    private TextView tv_role_location;
    private ImageView iv_role_head;
    private ImageView iv_no_loc;
    private ImageView iv_center;
    /**
     * Position of the selected watch used for drawing. It is set from stored data in
     * loadLocalData, from a sync reply, or by realUpdateLocation.
     */
    private PositionBean position;
    private ArrayList<PositionBean> teemoList;
    private ImageView role_img_bg;
    private ImageView iv_accuracy;
    /**
     * Half of the root view's size, set after the first layout pass. It stays null until then, and
     * refreshMapCenter skips animated moves while it is null.
     */
    private Pixel centerPixel;
    /**
     * Empty when the fragment was built with empty() or without arguments; refreshMapLocation
     * returns early while it is blank.
     */
    private String teemoId = ""; //当前选择的手表id

    private MapView mapView;
    private Gson gson = new Gson();
    private SGLocClient clientInst;
    /**
     * Phone position as longitude then latitude, filled by locListener. A first element of 0.0
     * means no fix yet, which blocks the distance text and non-stopping renders.
     */
    private double[] parentPosition = new double[2];
    /**
     * True until refreshMapCenter places the map for the first time with setCenter; later
     * centrings animate instead. Nothing resets it when the map is rebuilt.
     */
    private boolean firstSet = true;
    private DeviceBean deviceBean;
    /**
     * Per-watch flag for an outstanding refresh; a missing key reads as false through
     * isRefreshing. getTeemoSync sets it, and a failure, a reply for a deselected id, or
     * refreshMapLocation with isStopRefresh clears it.
     */
    private HashMap<String, Boolean> isRefreshMap = new HashMap<>();
    /**
     * Watch ids whose delayed refresh message is queued and not yet handled.
     */
    private final ArrayList<String> queuedRefreshIds = new ArrayList<>();

    /**
     * Only the location-update action changes anything. Its serializable extra is cast to
     * PositionBean and rendered through updateLocationUseGeo, which returns on null. The LOGIN
     * action is registered but matches no branch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.action.unbind.member")) {
                intent.getStringExtra("DATA");

            }
            if (action.equals("com.evrovan.x1.action.bind.member")) {
                intent.getStringExtra("DATA");

            }
            if (action.equals("com.evrovan.x1.tcp.action.LOCATION_ACTIVITY_UPDATE")) {
                PositionBean pb = (PositionBean) intent.getSerializableExtra("appposition");
                updateLocationUseGeo(pb);
            }
        }
    };

    /**
     * Each phone fix is converted from Mercator to longitude/latitude into parentPosition, and the
     * stored watch position is then re-rendered so the distance text updates. When that position
     * belongs to the selected watch, the path ends in refreshMapLocation(true, true), which also
     * clears the selected id's refresh flag.
     */
    private SGLocListener locListener = new SGLocListener() {
        @Override
        public void onLocationUpdate(SGLocation loc) {
            Logu.e("onLocationUpdate, type=" + loc.getType() + " @ [" + loc.getLongitude() + ","
                    + loc.getLatitude() + "]");
            parentPosition = CoordinateConvertor.Mer2LL(loc.getLongitude(), loc.getLatitude());
            Logu.e("teemoId="+teemoId+", isRefreshing="+isRefreshing(teemoId));
            updateLocationUseGeo(position);

        }
    };


    private SGErrorListener errListener = new SGErrorListener() {
        @Override
        public void onError(int error, String desc) {
            Logu.e("onError [" + error + "]" + desc);
        }
    };

    /**
     * Has no arguments, so teemoId stays empty until change() supplies one.
     */
    public static FlowMapFragment empty() {
        return new FlowMapFragment();
    }

    public static FlowMapFragment newInstance(String id) {
        FlowMapFragment fragment = new FlowMapFragment();
        Bundle args = new Bundle();
        args.putString(TEEMO_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the initial id and registers the local broadcast receiver, which stays registered
     * until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the view field is already set, it is reused. Only the MapView, torn down in
        // onDestroyView, is rebuilt, and the map is moved straight to the stored position when
        // centerPixel and position are both known.
        if (null == view) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_flow_map, null);
            initView(view);
            setupView();

        }else{
            _initMapView();
            if(centerPixel != null && position != null) {
                // Position fields are strings, and parseDouble throws on a non-numeric value. A
                // Mercator result with a zero coordinate is skipped, as in refreshMapCenter.
                double[] point = CoordinateConvertor.LL2Mer(Double.parseDouble(position
                        .longitude), Double.parseDouble(position.latitude));
                if (point[0] != 0 && point[1] != 0) {
                    Coordinate coord = new Coordinate(point[0], point[1]);
                    mapView.getController().moveTo(coord, centerPixel, false, 0);
                }
            }

        }
        // Runs once after the next layout. For example, a 1080×720 view gives centerPixel (540,
        // 360), the point moveTo brings the watch position to. The listener removes itself, so
        // later layouts do not overwrite the value.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();
                centerPixel = new Pixel( width / 2,  height / 2);
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logu.e("onDetach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logu.e("onActivityCreated");
    }


    @Override
    public void onResume() {
        super.onResume();
        Logu.e("onResume");
        // Reloaded on every resume, so the online state and GPS switch come from current family
        // data.
        deviceBean = FamilyUtils.getDeviceBean(teemoId);
        // Sent on every resume. It needs network, and the reply is dropped if the fragment is no
        // longer added.
        refreshFences();
        boolean hasLocationPermission = PermissionUtils.getInstance(AppContext.getInstance())
                .hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        Logu.d("hasLocationPermission="+hasLocationPermission);
        // clientInst is null before the first map is built. Watching runs from here until
        // clearWatch in onPause.
        if(hasLocationPermission && clientInst != null) {
            clientInst.watchLocation(60 * 1000);
        }
        // Does nothing until parentPosition holds a phone fix.
        refreshMapLocation(false, false);
        // Resends, with no delay, the refresh messages that onPause dropped. Each message removes
        // its own id from queuedRefreshIds when it is handled.
        for (String id : queuedRefreshIds) {
            handler.sendMessage(handler.obtainMessage(MSG_REFRESH_LOCATION, id));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logu.e("onPause isDetach="+isDetached());
        // Drops queued refresh messages and pending head hops so they do not run while the
        // fragment is paused; refresh messages are queued again in onResume.
        handler.removeCallbacksAndMessages(null);
        // Stops the watch started in onResume.
        if(clientInst != null) {
            clientInst.clearWatch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logu.e("onStop isDetach="+isDetached());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logu.e("onDestroyView isDetach="+isDetached());
        // The location client is destroyed here, and initMapView creates a new one when the next
        // map is built.
        if(clientInst != null) {
            clientInst.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        // Stops refreshMapLocation from centring a torn-down map until _initMapView builds a new
        // one.
        mapDestory = true;
        if(mapView != null) {
            if (mapView.getParent() != null) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
        }
        // The field is captured for the background destroy, because the next onCreateView replaces
        // mapView with a new instance.
        final MapView oldMapView = mapView;
        TaskManager.addBgTask(new Runnable() {
            @Override
            public void run() {
                if(oldMapView != null) {
                    oldMapView.destory();
                    Logu.e("mapView destory finish!");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logu.e("onDestroy");
        // Skips unregistering when the receiver is not registered, so a repeated call does
        // nothing.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            isRegister = false;
        }
    }


    private void initData() {
        teemoList = new ArrayList<>();
        // teemoId keeps its initial empty value when there are no arguments.
        if (getArguments() != null) {
            teemoId = getArguments().getString(TEEMO_ID);
        }
    }


    private boolean isRegister = false;

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.action.unbind.member");
        filter.addAction("com.evrovan.x1.action.bind.member");
        filter.addAction("com.evrovan.x1.tcp.action.LOCATION_ACTIVITY_UPDATE");
        filter.addAction("com.evrovan.x1.tcp.action.LOGIN");
        // Registered with LocalBroadcastManager, so only broadcasts sent in this app through the
        // same manager arrive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        isRegister = true;
    }

    private void initView(View view) {

        mapLayout = (RelativeLayout) view.findViewById(R.id.layout_map);
        // Opens LocationActivity for the selected id unless there is no current family device, or
        // the device is an M2 whose gps_switcher is 0. A null deviceBean still opens it.
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FamilyManager.getCurrentDeviceBean() == null){
                    return;
                }
                if(deviceBean == null || deviceBean.gps_switcher != 0 ||
                        deviceBean.product_version != Constants.ProductionVersionType.M2.getValue()) {
                    // 关闭GPS switcher的M2不能查看位置
                    TracLog.opClick("home","homemapview");
                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    intent.putExtra("user_id", teemoId);
                    getActivity().startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });
        // The marker and location text start hidden; refreshMapLocation shows them once a position
        // can be drawn.
        iv_role_head = (ImageView) view.findViewById(R.id.iv_role_head);
        iv_role_head.setVisibility(View.GONE);
        role_img_bg = (ImageView) view.findViewById(R.id.role_img);
        role_img_bg.setVisibility(View.GONE);
        tv_role_location = (TextView) view.findViewById(R.id.role_location);
        tv_role_location.setVisibility(View.GONE);
        iv_no_loc = (ImageView) view.findViewById(R.id.iv_no_loc);
        iv_accuracy = (ImageView) view.findViewById(R.id.iv_accuracy);
        layout_location_text = (LinearLayout) view.findViewById(R.id.layout_location_text);
        iv_map_refresh = (ImageView) view.findViewById(R.id.iv_map_refresh);
        layout_map_head = (RelativeLayout) view.findViewById(R.id.layout_map_head);
        iv_center = (ImageView) view.findViewById(R.id.center);

    }


    /**
     * Builds a fresh MapView on each call, first detaching any previous one from its parent.
     * mapLayout must already be set by initView.
     */
    private void _initMapView() {
        if(mapView != null && mapView.getParent() != null) {
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        }
        mapView = new MapView(getActivity(), Constants.SAVEMAPSTYLEPATH);
        // initMapView also creates a new location client, replacing clientInst.
        initMapView();
        mapLayout.addView(mapView);
        mapDestory = false;
    }

    //初始化
    private void setupView() {
        // initAnim reads layout_map_head, so it needs initView to have run first.
        initAnim();
        _initMapView();
        iv_map_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh; while the selected id is already refreshing, getTeemoSync only
                // shows a toast.
                getTeemoSync();
            }
        });

    }

    /**
     * Spins iv_map_refresh once per second without end while a refresh is pending. A start request
     * is ignored while the spin is running. Stopping cancels it and resets the rotation to 0.
     */
    private void showRefreshAnim(boolean show){
        if(show){
            if(refreshAnim != null && refreshAnim.isRunning()) {
                return;
            }
            refreshAnim = ObjectAnimator.ofFloat(iv_map_refresh, "rotation",
                    new float[]{0f, 359f});
            refreshAnim.setDuration(1000);
            refreshAnim.setInterpolator(new LinearInterpolator());
            refreshAnim.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnim.start();


        }else{
            if(refreshAnim != null){
                refreshAnim.cancel();
                refreshAnim = null;
                iv_map_refresh.setRotation(0);
            }
        }
    }

    /**
     * Downloads the fence list, replaces the fences stored in FenceDao with it, and redraws them
     * on the map. Nothing is sent without network.
     */
    private void refreshFences(){
        if(!NetUtils.hasNet()){return;}
        HashMap<String, String> maps = new HashMap<>();
        maps.put("token", lv.getToken());
        maps.put("fenceVersion", String.valueOf(1));
        HttpPresenter.getInstance().fenceList(maps, new SubscriberListener<FenceListBean>(){

            @Override
            public void onNext(FenceListBean bean) {
                super.onNext(bean);
                // A reply that arrives after the fragment is no longer added is dropped before
                // getActivity() is used below.
                if(!isAdded()){
                    return;
                }
                if(bean.getCode() == 200 && bean.getData() != null){
                    List<FenceBean> list = bean.getData().getFences();
                    /**获取屏幕宽度**/
                    Point point = new Point();
                    WindowManager windowManager =getActivity().getWindowManager() ;
                    windowManager.getDefaultDisplay().getSize(point);
                    int screenWidth = point.x;
                    // On screens at most 500 px wide, each fence uses its narrow snapshot. For
                    // example, a 480 px screen switches to the narrow one and a 720 px screen
                    // keeps the default.
                    if(list != null && screenWidth <= 500) {
                        for (FenceBean fb : list) {
                            fb.setSnapshot(fb.getNarrow_snapshot());
                        }
                    }
                    // Delete then insert, so the stored fences match the latest reply.
                    FenceDao.getInstance().delete();
                    FenceDao.getInstance().insert(list);
                    drawOverlays(list);
                }

            }
        });
    }

    private ArrayList<AnnotationView> annotationViewList;
    /**
     * Removes the annotations drawn last time from overlay layer -5 and adds one per fence.
     * annotationViewList holds exactly the drawn views, so the next call can remove them. Returns
     * early when there is no map or no list.
     */
    private void drawOverlays(List<FenceBean> list){
        if(list == null || mapView == null){
            return;
        }
        if (annotationViewList != null && annotationViewList.size() > 0) {
            for (AnnotationView view : annotationViewList) {
                mapView.getOverlayLayer().removeAnnotationView(-5, view);
            }
            annotationViewList.clear();
        }else{
            annotationViewList = new ArrayList<>();
        }


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // At density 2, width and height come to 60 and 100 px and additionalY to 2 px, so show
        // receives the offsets -30 and -(50 + 2) = -52.
        int annotationW = DensityUtil.dip2px(30);
        int annotationH = DensityUtil.dip2px(50);
        int additionalY = Utils.dip2px(getActivity(), 1);
        for (FenceBean fb : list) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fence, null);
            ImageView iv_role_head = (ImageView) view.findViewById(R.id.iv_role_head);
            // The icon is picked by comparing the fence name with the localized home and school
            // strings; any other name gets the generic icon.
            if (getString(R.string.tv_fence_home).equals(fb.getName())) {
                iv_role_head.setImageResource(R.drawable.fence_edit_home);
            } else if (getString(R.string.tv_fence_school).equals(fb.getName())) {
                iv_role_head.setImageResource(R.drawable.fence_edit_school);
            } else {
                iv_role_head.setImageResource(R.drawable.fence_edit_other);
            }
            iv_role_head.setAlpha(0.5f);

            AnnotationView annotationView = new AnnotationView(mapView, getActivity());
            // Coordinates are narrowed from double to float for show.
            annotationView.show(view, annotationW, annotationH, (float) fb.getLongitude(),
                    (float) fb.getLatitude(), -(annotationW / 2), -(annotationH/2 + additionalY));
            mapView.getOverlayLayer().addAnnotationView(-5, annotationView);
            annotationViewList.add(annotationView);
        }
    }

    /**
     * Fixes the map view: rotation and zoom gestures are off, the zoom level is 15, and the GPS
     * marker and scale bar are hidden. It also creates and configures the location client that
     * onResume starts watching.
     */
    private void initMapView() {
        //设置方向图标不可见
        mapView.getGpsView().setDirectionViewVisable(false);
        //设置自定义GPS标志点不可见
        mapView.getGpsView().setPointViewVisable(false);
        //设置比例尺不可见
        mapView.getUISettings().getScaleBar().setVisibility(View.GONE);
        //屏蔽y方向的转动
        mapView.getGesture().setEnableRotateX(false);
        //屏蔽放大功能
        mapView.getGesture().setEnableZoom(false);
        //屏蔽地图z方向转动
        mapView.getGesture().setEnableRotateZ(false);
        //屏蔽双指点击放大功能
        mapView.getGesture().setEnableZoomCenter(false);
        //设置地图缩放等级
        mapView.setZoom(15);

        clientInst = new SGLocClient(AppContext.getContext());
        clientInst.setKey("YOUR_SGLOC_KEY");
        clientInst.setStrategy(2);
        clientInst.setExtra(1);

        clientInst.addLocListener(locListener);
        clientInst.addErrorListener(errListener);

    }

    /**
     * Returns the last known GPS fix, else the last network fix. It returns null when neither
     * location permission is granted, when no provider has a fix, or when a manager call throws
     * before a fix is found.
     */
    private Location getLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * True once getTeemoSync has run for this id. Nothing shown clears it, so change() syncs a
     * watch automatically only the first time it is selected.
     */
    private boolean hasRefreshedLocation(String id) {
        if (hadRefreshMapLocationMap.containsKey(id)) {
            return hadRefreshMapLocationMap.get(id);
        }
        return false;
    }

    private RelativeLayout layout_map_head;

    /**
     * Switches the selected watch, ignoring null and the current id. The spinner is set from the
     * new id's own refresh flag, so a refresh still running for the old watch does not keep it
     * spinning.
     */
    @Override
    public void change(String teemoId) {
        if(teemoId == null || teemoId.equals(this.teemoId)){
            return;
        }
        final boolean refresh = isRefreshing(teemoId);
        Logu.d("change id:" + teemoId + ", isRefresh:" + refresh);
        showRefreshAnim(refresh);
        this.teemoId = teemoId;
        deviceBean = FamilyUtils.getDeviceBean(this.teemoId);

        // Draws the stored position for the new id, if one exists, before any network sync.
        loadLocalData();
        if (!hasRefreshedLocation(this.teemoId)) { //未刷新
            setMapLocation();
        }

    }


    private RelativeLayout mapLayout;
    private ObjectAnimator animator;
    private AnimatorSet animationSet;
    /**
     * Builds the header hop: layout_map_head moves up 30 px over 300 ms, then back down over 300
     * ms. refreshMapLocation starts it after an animated render of an online watch.
     */
    private void initAnim() {
        //属性动画 translationY 在Y方向上移动
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(layout_map_head, "translationY", 0.0f, -30.0f);
        //动画的持续时间，执行多久
        scaleDown.setDuration(300);

        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(layout_map_head, "translationY", -30.0f, 0.0f);
        scaleUp.setDuration(300);

        //组合动画
        animationSet = new AnimatorSet();
        animationSet.play(scaleDown).before(scaleUp);
    }

    /**
     * If lv returns a position for the selected id, it becomes position and is drawn without
     * animation. Otherwise the marker, accuracy ring, text and header are hidden, and null is
     * returned.
     */
    private PositionBean loadLocalData() {
        Logu.d();
        PositionBean pb = lv.getPosition(teemoId);
        if (pb != null) {
            position = pb;
            refreshMapLocation(false, false);
            return pb;
        }
        iv_center.setVisibility(View.GONE);
        iv_accuracy.setVisibility(View.GONE);
        tv_role_location.setVisibility(View.GONE);
        layout_map_head.setVisibility(View.GONE);
        return null;
    }

    /**
     * Without network the first-selection sync is skipped and hasRefreshedLocation stays false, so
     * the next selection of that watch tries again.
     */
    private void setMapLocation() {
        if (NetUtils.hasNet()) {
            getTeemoSync();
        }
    }


    /**
     * Ids for which getTeemoSync has run at least once.
     */
    private HashMap<String, Boolean> hadRefreshMapLocationMap = new HashMap<>();


    /**
     * True between onDestroyView and the next _initMapView; while it is set, refreshMapLocation
     * skips centring the map.
     */
    private boolean mapDestory = false;

    private void setRefreshState(String id, boolean isRefresh){
        Logu.d("id:"+id+", state:"+isRefresh);
        isRefreshMap.put(id, isRefresh);
    }

    private boolean isRefreshing(String id){
        if (isRefreshMap.containsKey(id)) {
            return isRefreshMap.get(id);
        }
        return false;
    }


    /**
     * Starts a server sync for the selected id. The id is copied into a final local because the
     * callbacks may run after change() has moved teemoId. The flag and spinner stay on through the
     * wait until the queued message is handled or the request fails.
     */
    private void getTeemoSync(){
        if(isRefreshing(teemoId)){
            ToastUtil.showShort("请稍候再试~");
            return;
        }
        showRefreshAnim(true);
        final String id = teemoId;
        setRefreshState(id, true);
        hadRefreshMapLocationMap.put(id, true);
        HttpManager.syncSingleTeemoLocation(id, false, new EasyHttpListener<PositionBean>(){

            @Override
            public void onSuccess(PositionBean bean) {
                // Replies for another user id are ignored.
                if(bean.getUser_id().equals(id)){
                    lv.savePosition(id, bean);
                    Logu.e("location:"+bean.getLocation());
                    if(id.equals(teemoId)) {
                        position = bean;

                        // Online watches wait DELAY_REFRESH_LOCATION (15 s) before the position is
                        // rendered; offline ones are handled on the handler's next turn. The id is
                        // recorded in queuedRefreshIds so onResume can resend the message if
                        // onPause drops it.
                        long delay = isOnline() ? DELAY_REFRESH_LOCATION : 0;
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_LOCATION;
                        msg.obj = id;
                        handler.sendMessageDelayed(msg, delay);
                        queuedRefreshIds.add(id);
                    } else {
                        // The selection moved away during the request, so only the flag is
                        // cleared. The position is already saved for later.
                        setRefreshState(id, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                setRefreshState(id, false);
                // The spinner reflects only the selected watch, so a failure for another id leaves
                // it alone.
                if(id.equals(teemoId)) {
                    showRefreshAnim(false);
                }
            }
        });
    }

    /**
     * Makes sure pb has an address before it is drawn. A blank location is looked up from the
     * coordinates, and if the lookup fails or returns blank, the current position's address is
     * copied in when it has one. pb is changed in place.
     */
    private void updateLocationUseGeo(final PositionBean pb){
        if(pb == null){
            return;
        }
        Logu.d("location:"+pb.getLocation());
        if(StringUtils.isBlank(pb.getLocation())){
            HttpManager.getGeoAddress(pb.longitude, pb.latitude, new EasyHttpListener<String>() {

                @Override
                public void onSuccess(String s) {
                    if (StringUtils.isNotBlank(s)) {
                        pb.setLocation(s);
                    } else if (position != null && StringUtils.isNotBlank(position.location)) {
                        pb.setLocation(position.location);
                    }
                    realUpdateLocation(pb);

                }

                @Override
                public void onFailure(int code, String msg){
                    if(position != null && StringUtils.isNotBlank(position.location)) {   // 反向地理编码获取失败，使用上一次的位置
                        pb.setLocation(position.location);
                    }
                    realUpdateLocation(pb);

                }
            });
        }else{
            realUpdateLocation(pb);
        }

    }

    /**
     * Saves pb under its timo id, then draws it and ends the refresh if it belongs to the selected
     * watch. Otherwise it only clears that watch's refresh flag.
     */
    private void realUpdateLocation(PositionBean pb) {
        Logu.d("teemoId:" + pb.getUser_id() + ", location:" + pb.getLocation());

        lv.savePosition(pb.getTimo_id(), pb);
        if (pb.getUser_id ().equals(teemoId)) {
            position = pb;
            refreshMapLocation(true, true);
        } else {
            setRefreshState(pb.getUser_id(), false);
        }
    }


    /**
     * Online means deviceBean.online equals 1; a missing device counts as offline.
     */
    private boolean isOnline(){
        return (deviceBean != null && deviceBean.online == 1);
    }

    /**
     * Draws position for the selected watch. With isStopRefresh it first ends the refresh and
     * skips the wait for the phone fix; without it, the call returns until parentPosition is set.
     * It also returns early when there is no device or id, when position is null (text hidden), or
     * for an M2 with GPS switched off (no-location icon shown).
     */
    private void refreshMapLocation(boolean isAnim, boolean isStopRefresh) {
        Logu.d("anim="+isAnim+", stopRefresh="+isStopRefresh);

        if (isStopRefresh) {
            setRefreshState(teemoId, false);
            showRefreshAnim(false);
        }else if(parentPosition[0] == 0.0){
            Logu.d("self location not ready!");
            return;
        }

        if (deviceBean == null || StringUtils.isBlank(teemoId)) {
            Logu.d("deviceBean ="+deviceBean+", temoId="+teemoId);
            return;
        }
        
        boolean online = isOnline();
        if (position == null) {
            Logu.e("position==null");
            layout_location_text.setVisibility(View.GONE);
            return;

        }else{
            layout_location_text.setVisibility(View.VISIBLE);
        }

        if (deviceBean != null && deviceBean.gps_switcher == 0 &&
                deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) { // 关闭GPS开关的M2显示无定位状态
            iv_no_loc.setVisibility(View.VISIBLE);
            Logu.e("no location===");
            return;
        }else{
            iv_no_loc.setVisibility(View.GONE);
        }

        // Centring is skipped while the map is torn down. position is non-null at this point, so
        // it is the point used.
        if(!mapDestory) {
            if (position != null) { // 优先级：本地定位 ＞ 默认位置
                refreshMapCenter(Double.parseDouble(position.longitude), Double.parseDouble(position.latitude));
            } else if (parentPosition != null && parentPosition[0] != 0.0) {
                refreshMapCenter( parentPosition[0], parentPosition[1]);
            }
        }
        if(online && isAnim) {
            // Posted on handler, so onPause or onDestroyView drop it if they run within the 500
            // ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationSet.start();
                }
            }, 500);
        }
        layout_map_head.setVisibility(View.VISIBLE);

        role_img_bg.setVisibility(View.VISIBLE);
        iv_role_head.setVisibility(View.VISIBLE);
        // Cancels the previous accuracy pulse before a new one may start, so pulses never stack.
        if(animator != null){
            animator.cancel();
            animator = null;
        }
        ImageLoader.loadCircler(getActivity(), iv_role_head, FamilyUtils.getUserIcon(teemoId), R.drawable.defaultavatar);
        // Offline watches get the head at half alpha, the accuracy ring and centre mark hidden,
        // and the manual refresh disabled.
        if(!online){ // 离线
            Logu.i("refresh trace --> 展示定位离线");
            iv_role_head.setImageAlpha(128);
            iv_accuracy.setVisibility(View.GONE);
            iv_center.setVisibility(View.GONE);
            iv_map_refresh.setEnabled(false);
            iv_map_refresh.setImageAlpha(128);
        }else{
            Logu.i("refresh trace --> 展示定位在线");
            iv_accuracy.setVisibility(View.VISIBLE);
            iv_role_head.setImageAlpha(255);
            iv_map_refresh.setEnabled(true);
            iv_map_refresh.setImageAlpha(255);
            iv_center.setVisibility(View.VISIBLE);
            startAccuracyAnim();
        }
        String str_last_update = TimestampUtils.getUpdateTime2(position.stamp);

        StringBuilder location = new StringBuilder();
        // Offline text gets a prefix before the time; online text starts with the time.
        if(!online){
            location.append("更新于");
        }
        location.append(str_last_update);

        if(!TextUtils.isEmpty(position.location)){
            location.append(",在");
            location.append(position.location);
        }

        // Distance is added only when the phone fix is known and the watch is online. It is cut to
        // whole metres with a minimum of 1. For example, 0.4 m shows 1 metre, 850 m shows 850
        // metres, and 1234 m shows 1.2km.
        if(parentPosition[0] != 0.0 && online) {
            location.append(",距您");
            int distance = (int) CoordinateConvertor.DistanceLL(Double.parseDouble(position.longitude), Double.parseDouble(position.latitude), parentPosition[0], parentPosition[1]);
            if (distance <= 0) {
                distance = 1;
            }
            if (distance < 1000) {
                location.append(distance);
                location.append("米");
            } else {
                location.append(String.format("%.1f", distance / 1000.f));
                location.append("km");
            }
        }

        tv_role_location.setVisibility(View.VISIBLE);
        tv_role_location.setText(location.toString());

        // Measures the full text; after 500 ms, the label is marked selected only if the text is
        // wider than 240 dp.
        final Rect rect = new Rect();
        tv_role_location.getPaint().getTextBounds(location.toString(), 0, location.length(), rect);
        tv_role_location.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_role_location.setSelected(rect.width() > DensityUtil.dip2px(240));
            }
        }, 500);
    }

    /**
     * Pulses iv_accuracy down to 75% scale and back once per second, repeating until
     * refreshMapLocation cancels it.
     */
    private void startAccuracyAnim() {
        animator = ObjectAnimator.ofPropertyValuesHolder(iv_accuracy,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.75f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.75f, 1.0f));
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator()); // 匀速
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Searches Constants.aui.deviceBeans for the selected id and returns its online value, or -1
     * when it is not listed. The local deviceBean shadows the field.
     */
    private int getState() {
        DeviceBean deviceBean = null;
        for (DeviceBean ue : Constants.aui.deviceBeans) {
            if (ue.user_id.equals(teemoId)) {
                deviceBean = ue;
                break;
            }
        }
        if (deviceBean != null) {
            return deviceBean.online;
        }
        return -1;
    }


    /**
     * Last map centre as longitude/latitude, so a repeated call for the same point does not
     * animate again.
     */
    private double[] lastMapCenterLoc = new double[2];
    /**
     * Converts to Mercator and skips points where either converted coordinate is 0. The first call
     * jumps with setCenter. Later calls animate a 1 s moveTo to centerPixel, but only when the
     * point changed and centerPixel is known.
     */
    private void refreshMapCenter(double longtitude, double latitude) {
        Logu.e("["+longtitude+","+latitude+"]");
        double[] mt = CoordinateConvertor.LL2Mer(longtitude, latitude);
        if (mt[0] != 0 && mt[1] != 0) {
            boolean samePosition = lastMapCenterLoc[0] == longtitude && lastMapCenterLoc[1] == latitude;
            if(!samePosition) {
                lastMapCenterLoc[0] = longtitude;
                lastMapCenterLoc[1] = latitude;
            }
            Coordinate coord = new Coordinate(mt[0], mt[1]);
            if(firstSet) {
                mapView.setCenter(coord.getX(), coord.getY());
                firstSet = false;
            }else{
                if(centerPixel != null && !samePosition) {
                    mapView.getController().moveTo(coord, centerPixel, true, 1000);
                }
            }
        }
    }

    public void refresh(String id) {

    }

}
