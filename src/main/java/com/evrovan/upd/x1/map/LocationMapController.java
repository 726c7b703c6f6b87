/*
 * Drives a map screen that shows the local user's own position and the positions of the bound
 * members in `teemoList`, and keeps a bottom panel in step with them. Member positions arrive as
 * whole lists from `LocationDataManager`, as single beans pushed over TCP, or as indoor fixes;
 * each is snapped against the own position by `AdsorbLocation`, and then `doGroup` clusters
 * markers that sit within 10 dp of each other on screen into `GroupManager` groups. The own
 * position comes from the map's location callback; it is stored in the database, the trajectory
 * and `LocalVariable`, and it feeds the distances and a polyline to the selected target. The
 * markers live in `roleOverlayMap`, keyed by user id, and only redraw once `isMapStateFinish` has
 * been set by the first finished camera change. The camera follows `MapAngle`: OVERALL fits every
 * position, FOLLOW centres one user or group, and FREE leaves the camera alone.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.TencentMapLocation;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.FenceDao;
import com.evrovan.upd.x1.database.LocationDao;
import com.evrovan.upd.x1.utils.CoordinateTransformUtil;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.LocationBottomView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden `onChangeAngle`, `doGroup`, `invalidate` and `getBitmapById` are the callbacks
 * these two interfaces ask for, so the bottom view and the overlays call back into this controller
 * through them.
 */
public class LocationMapController implements LocationBottomView.AngleListener, BaseOverlay.GroupListener {
    private final String TAG = "LocationMapController";
    private Context mContext;
    private X1MapView mapView;
    private LocationBottomView bottomView;
    private LocalVariable localVariable;
    private LocationDataManager locationDataManager;
    /**
     * Holds the own `ParentRoleOverlay` under the local user id and one `RoleOverlay` per member
     * id. It is null until `init` runs, which is why `getSelfRoleOverlay` checks it. Entries are
     * added lazily by `refreshSelf`, `refreshSelfLocal` and `doGroup`, and only
     * `updateTeemo(String)` removes one.
     */
    private Map<String, BaseOverlay> roleOverlayMap = null;
    private AdsorbLocation adsorbLocation;
    /**
     * Current camera mode. `setZoom` switches it to FREE, `refreshMapCenterAndZoom` stores
     * whatever mode it applies, and `invalidate` and `sortMapByValue` behave differently while it
     * is FOLLOW.
     */
    private MapAngle angle = MapAngle.OVERALL;
    //实时位置组件列表；
    public List<PositionBean> teemoList = new ArrayList<>();
    /**
     * Own position bean. `refreshSelf` replaces it when no own overlay exists yet, and
     * `refreshSelfLocal` can set it to null when the database has no row for the local user, so
     * readers check it for null.
     */
    private PositionBean selfPositionBean = new PositionBean();
    private List<PositionBean> roleList = new ArrayList<>();
    /**
     * True once the bottom panel has been fully built. False makes the next list refresh call
     * `refreshBottomView` instead of only `refreshIcons`. It is reset whenever an own overlay is
     * created and by `refreshTeemoSync(String, boolean)`.
     */
    private boolean initBottom = false;
    /**
     * Stays true until an OVERALL fit completes in `refreshMapCenterAndZoom`; while it is true,
     * `adsorbAndRefreshTeemoOverlay` re-fits the camera on every call.
     */
    private boolean firstSetZoomAndPosition = true;
    private boolean isFixLoc = false;
    private boolean isClickRefresh = false;
    private GroupManager groupManager;
    /**
     * Id of the user whose marker is raised above the others and who is moved to the front of any
     * group it falls into. `adsorbAndRefreshTeemoOverlay` also passes it as the camera target when
     * it re-fits.
     */
    private String followUserId;
    /**
     * Own point in map coordinates, with x as longitude and y as latitude. It widens the OVERALL
     * and click-refresh bounding boxes and anchors the own-icon hit test in `getSelf`.
     */
    private MapPoint gpSelf;
    /**
     * `showRefreshStatus`, the location callback and the delayed handler message call this without
     * a null check, so it must be set before refreshing and location watching start.
     */
    public RefreshListener refreshListener;

    /**
     * Forwards taps, angle changes and zoom changes from the map view to this controller. `init`
     * hands it to `initMapSettings`.
     */
    private MapGestureListener mapGestureListener = new MapGestureListener() {
        @Override
        public boolean onClickIcon(int x, int y) {
            return LocationMapController.this.onClickIcon(x, y);
        }

        @Override
        public void onChangeAngle(MapAngle angle, String userId) {
            LocationMapController.this.onChangeAngle(angle, userId);
        }

        @Override
        public void setZoomStyle() {
            LocationMapController.this.setZoomStyle();
        }
    };

    /**
     * `init` calls `bottomView` and `mapView` directly, so both must be non-null even though the
     * listener wiring below checks `bottomView`. `LocationDataManager` receives this controller so
     * that it can push refreshed lists back.
     */
    public LocationMapController(X1MapView mapView, LocationBottomView bottomView) {
        mContext = AppContext.getContext();
        this.mapView = mapView;
        this.bottomView = bottomView;
        locationDataManager = new LocationDataManager(this);
        if (bottomView != null) {
            this.bottomView.setAngleListerner(this);
            // Gives the bottom view read access to live state. `getTeemos` returns whatever
            // `teemoList` holds at call time, so later replacements of the field are seen without
            // re-registering.
            this.bottomView.setTeemoListener(new LocationBottomView.TeemoListener() {
                @Override
                public List<PositionBean> getTeemos() {
                    return teemoList;
                }

                @Override
                public PositionBean getTeemosById(String userId) {
                    return getTeemoById(userId);
                }

                @Override
                public PositionBean getSelfPosition() {
                    return selfPositionBean;
                }

                @Override
                public Bitmap getBitmapById(String userId) {
                    return LocationMapController.this.getBitmapById(userId);
                }

                @Override
                public void showRefreshStatus(String time) {
                    refreshListener.updateRefreshingStatus(time);
                }

                @Override
                public void onFixLoc(String userId) {
                }
            });
        }
        init();
    }

    /**
     * Logging a `Throwable` puts the caller's stack trace into the log along with the new value.
     */
    private void setFirstSetZoomAndPosition(boolean value) {
        Logu.e(new Throwable("value=" + value));
        firstSetZoomAndPosition = value;
    }

    public interface RefreshListener {
        void onStartRefresh(String currentUserId);

        void onEndRefresh(String currentUserId);

        void onFixLoc(boolean isfix, String currentUserId);

        void onMapStatusChangeFinished();

        void onLocationUpdate();

        void updateRefreshingStatus(String time);
    }

    /**
     * Runs one immediate sync tagged "resume" so the map is current at once, and then starts the
     * periodic schedule; `stopRefreshLocation` cancels only the schedule.
     */
    public void startRefreshLocation() {
        locationDataManager.refreshTeemoSync("resume");
        locationDataManager.scheduleRefresh();
    }

    public void stopRefreshLocation() {
        locationDataManager.stopScheduleRefresh();
    }

    /**
     * `isOnResume` gates every handler message, so delayed refreshes posted while paused are
     * dropped rather than applied late.
     */
    public void onResume() {
        isOnResume = true;
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    /**
     * The own overlay is handed to the sensor helper after unregistering, and all pending handler
     * messages are cleared, so the avatar refresh and the 15-second delayed update cannot fire
     * while paused.
     */
    public void onPause() {
        isOnResume = false;
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            BaseOverlay self_overlay = getSelfRoleOverlay();
            if (self_overlay != null && self_overlay instanceof ParentRoleOverlay) {
                mSensorHelper.setCurrentOverlay((ParentRoleOverlay) self_overlay);
            }
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing `initBottom` makes the next list refresh rebuild the bottom panel. For non-TCP
     * calls it finds the first member no longer bound and removes it through `updateTeemo`. The
     * `break` is needed because `updateTeemo` removes from this same list, and continuing the
     * for-each after that removal would throw `ConcurrentModificationException`. So with A, B and
     * C where B and C are unbound, one call removes only B.
     */
    public void refreshTeemoSync(String method, boolean isTcp) {
        setInitBottom(false);
        if (!isTcp) {
            Utils.setLog("unbindTeemo refreshTeemoSync1 " + method);
            List<PositionBean> teemoList = getTeemos();
            if (teemoList != null) {
                for (PositionBean positionBean : teemoList) {
                    if (!FamilyUtils.isExistAndBind(positionBean.getUser_id())) {
                        Utils.setLog("unbindTeemo refreshTeemoSync2 " + method);
                        updateTeemo(positionBean.getUser_id());
                        break;
                    }
                }
            }
        }
    }

    /**
     * `method` must be non-null. "click" marks a manual refresh and asks only for the user
     * currently selected in the bottom view; every other tag runs a full sync.
     */
    public void refreshTeemoSync(String method) {
        if(method.equals("click")){
            isClickRefresh = true;
            locationDataManager.refreshTeemoManual(method, getCurrentUserId());
        }else{
            locationDataManager.refreshTeemoSync(method);
        }
    }

    private volatile boolean isOnResume = false;

    /**
     * The data manager merges the pushed bean into the bound list and returns the list, which
     * replaces `teemoList` before the single-bean refresh redraws it. The listener is told that
     * refresh ended for that bean's user id, not for the selected one.
     */
    public void refreshTeemoByTcp(String method, PositionBean positionBean) {
        Logu.d("bean.userId=" + positionBean.getUser_id() + ", currentUserId=" + getCurrentUserId());
        teemoList = locationDataManager.refreshBindTeemoPostionData(positionBean);
        refreshTeemoOverlay(positionBean, false, false);
        if (refreshListener != null) {
            refreshListener.onEndRefresh(positionBean.getUser_id());
        }
        bottomView.updateRole(positionBean);
    }

    /**
     * A null argument falls back to every fence stored by `FenceDao`. All existing markers are
     * cleared first, so each call redraws the complete fence set. The icon is chosen by matching
     * the fence name against the localized home and school strings, and any other name gets the
     * generic icon.
     */
    public void drawOverlays(List<FenceBean> fenceBeanList) {
        if (fenceBeanList == null) {
            fenceBeanList = FenceDao.getInstance().getAllFence();
        }
        if (fenceBeanList == null || mapView == null) {
            return;
        }
        mapView.clearMaker();
        for (FenceBean fenceBean : fenceBeanList) {
            int iconId = R.drawable.fence_edit_other;
            if (mContext.getString(R.string.tv_fence_home).equals(fenceBean.getName())) {
                iconId = R.drawable.fence_edit_home;
            } else if (mContext.getString(R.string.tv_fence_school).equals(fenceBean.getName())) {
                iconId = R.drawable.fence_edit_school;
            }
            MapPoint llLocation = fenceBean.getLLLocation();
            Logu.d("fenceBean:" + fenceBean.getName() + "[" + fenceBean.getLongitude() + ", " + fenceBean.getLatitude() + "]" + ", location[" + (llLocation.getX()) + "," + (llLocation.getY()) + "]");
            mapView.drawMarker(iconId, llLocation);
        }
    }

    private SensorEventHelper mSensorHelper;

    /**
     * The order matters. `roleOverlayMap` must exist before `refreshSelfLocal` reads it,
     * `groupManager` needs the map view, and `initMapSettings` must run before the zoom limits are
     * read for the bottom view. `refreshSelfLocal` draws the last stored own position from the
     * database, so the map shows something before the first fix arrives.
     */
    private void init() {
        Logu.d();
        localVariable = LocalVariable.getInstance();
        initHashMap();
        adsorbLocation = new AdsorbLocation();
        roleOverlayMap = new HashMap<>();
        groupManager = new GroupManager(mapView, this);
        mapView.initMapSettings(mapGestureListener);
        bottomView.setZoomLevel(mapView.getMaxZoom(), mapView.getMinZoom());
        bottomView.setIndoorView(mapView.getIndoorFloorView());
        setZoomStyle();
        refreshSelfLocal();
        mSensorHelper = new SensorEventHelper(mContext);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }

        mapView.addMapStateListener(new MapStateChangeListener() {
            @Override
            public void onMapStatusChangeFinished(boolean zoomChanged) {
                // Once any camera move has finished, `isMapStateFinish` stays true, which allows
                // the overlay redraws and the polyline. A zoom change is re-posted to the main
                // thread before `refreshAccuracy` runs.
                Logu.d("onMapStatusChangeFinished change:" + zoomChanged);
                setMapStateFinish(true);
                if(zoomChanged) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAccuracy("zoom");
                        }
                    });
                }
                showPolyline();
            }

            // Order matters. `refreshSelf` updates `selfPositionBean` before `gpSelf` is rebuilt
            // from it, and distances and the polyline use the new own overlay. Net-sourced fixes
            // also notify the listener.
            @Override
            public void onLocationUpdate(MapLocation location) {
                Logu.e("onLocationUpdate location=" + location);
                if (mapView.locationFromNet(location.getType())) {
                    refreshListener.onLocationUpdate();
                }
                if(CoordinateTransformUtil.outOfChina(location.getLon(),location.getLat())){
                    gpSelf = null;
                }
                refreshSelf(location);
                BaseOverlay self_overlay = getSelfRoleOverlay();
                if (self_overlay != null && self_overlay instanceof ParentRoleOverlay) {
                    mSensorHelper.setCurrentOverlay((ParentRoleOverlay) self_overlay);
                }
                gpSelf = new MapPoint(selfPositionBean.getRealLocation());
                Logu.e("gpSelf=" + gpSelf + ", angle=" + angle + ", firstSetZoomAndPosition=" + firstSetZoomAndPosition + ",followUserId=" + followUserId);
                refreshDistance(teemoList);
                showPolyline();
            }
        });
    }

    /**
     * Gate for every redraw. Before the first finished camera change, screen projections are not
     * used to invalidate overlays or draw the polyline.
     */
    private volatile boolean isMapStateFinish = false;
    public void setMapStateFinish(boolean state){
        Logu.d("setMapStateFinish:" + state);
        isMapStateFinish = state;
    }

    /**
     * Draws a line from the own position to the selected target only when the own point is
     * strictly inside the screen and the target is off it. With a 1080x1920 screen and the own
     * point at (500,900), a target at (-40,300) gets a line, and a target at (600,700) removes it.
     * The target comes from a group containing the selected id, else from that member's bean.
     * Coordinates are parsed from strings, so a non-numeric value throws `NumberFormatException`.
     */
    private void showPolyline(){
        PositionBean selfPositionBean = getSelfPositionBean();
        if(selfPositionBean == null || !isMapStateFinish) return;
        double[] selfLoa = new double[]{Double.parseDouble(selfPositionBean.longitude), Double.parseDouble(selfPositionBean.latitude)};
        MapPoint selfPoint = mapView.rayScreen(selfLoa[0], selfLoa[1]);
        if (selfPoint == null || selfPoint.getX() <= 0 || selfPoint.getX() >= TimoActivity.screenWidth || selfPoint.getY() <= 0 || selfPoint.getY() >= TimoActivity.screenHeight) {
            mapView.removePolyline();
            return;
        }
        String cid = bottomView.getCurrentSelectedBabysId();
        double[] loa = null;
        GroupOverlay groupOverlay = groupManager.findGroupOverlayById(cid);
        if (groupOverlay != null) {
            loa = groupOverlay.loa;
        } else {
            PositionBean pb = getPositionBean(bottomView.getCurrentSelectedBabysId());
            if (pb != null) {
                loa = new double[]{Double.parseDouble(pb.longitude), Double.parseDouble(pb.latitude)};
            }
        }
        if (selfPositionBean != null && loa != null) {
            MapPoint targetPoint = mapView.rayScreen(loa[0], loa[1]);
            Logu.d("mapPoint[" + targetPoint.getX() + "," + targetPoint.getY() + "]");
            if ((targetPoint != null && targetPoint.getX() < 0) || targetPoint.getX() > TimoActivity.screenWidth || targetPoint.getY() < 0 || targetPoint.getY() > TimoActivity.screenHeight) {
                // `drawPolyline` takes latitude before longitude, which is why the `loa` entries
                // are passed in reverse order, 1 then 0.
                mapView.drawPolyline(Double.parseDouble(selfPositionBean.latitude), Double.parseDouble(selfPositionBean.longitude), loa[1], loa[0]);
            } else {
                mapView.removePolyline();
            }
        } else {
            mapView.removePolyline();
        }
    }

    /**
     * Stores the own position as JSON under the local user id in `LocalVariable`. `bearing` is
     * saved as "direct", speed as "rate" and range as "range". If a `put` throws, the partially
     * filled object is still saved.
     */
    public void saveSelfPosition2File(PositionBean positionBean) {
        JSONObject json = new JSONObject();
        try {
            json.put("direct", positionBean.bearing);
            json.put("longitude", positionBean.getLongitude());
            json.put("latitude", positionBean.getLatitude());
            json.put("mode", positionBean.getMode());
            json.put("range", positionBean.getRange());
            json.put("rate", positionBean.getSpeed());
            json.put("stamp", positionBean.getStamp());
            json.put("wifis", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cuid = LocalVariable.getInstance().getLocalUserId();
        Logu.e("save position " + cuid + ", " + json.toString());
        LocalVariable.getInstance().setSelfPosition(cuid, json.toString());
    }

    /**
     * Location watching is what produces `onLocationUpdate`, so stopping it freezes the own marker
     * and the distances.
     */
    public void stopMapRefresh() {
        Utils.setLog("***********停止定位监听**********");
        mapView.stopLocationWatch();
    }

    public void startMapRefresh() {
        Utils.setLog("***********开启定位监听**********");
        mapView.startLocationWatch();
    }

    public void destroyClientInst() {
        mapView.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setInitBottom(boolean value) {
        initBottom = value;
    }

    /**
     * Replaces `teemoList` with `tm`. For each bean, snapping to movement is tried first; because
     * of `||`, snapping to a static point is tried only when that fails, and the overlay is
     * redrawn only if one of them moved the bean. The camera is re-fitted when forced, on the
     * first pass, or when FOLLOW targets someone other than the passed-in self bean, and then the
     * marker z-order is rebuilt.
     */
    public void adsorbAndRefreshTeemoOverlay(PositionBean selfPositionBean, List<PositionBean> tm, boolean bFirstZoomPosition) {
        this.teemoList = tm;
        for (PositionBean timoPositionBean : tm) {
            if (adsorbLocation.fixTmPositionToMove(selfPositionBean, timoPositionBean) || adsorbLocation.fixTmPositionToStatic(selfPositionBean, timoPositionBean)) {
                Logu.d("location", "updateLocation id:" + timoPositionBean.user_id + ", name:" + timoPositionBean.username + ", [" + timoPositionBean.getLongitude() + "," + timoPositionBean.getLatitude() + "]");
                refreshTeemoOverlay(timoPositionBean, false, false);
            }
        }
        if (bFirstZoomPosition || (firstSetZoomAndPosition) || (angle ==MapAngle.FOLLOW && followUserId != null && this.selfPositionBean != null && !selfPositionBean.user_id.equals(followUserId))) {
                refreshMapCenterAndZoom(angle,followUserId);
        }
        sortMapByValue(roleOverlayMap);
    }

    /**
     * Swaps in the new list without redrawing; the next redraw or grouping pass picks it up.
     */
    public synchronized void refreshTeemoOverlayTime(List<PositionBean> tm) {
        this.teemoList = tm;
    }

    /**
     * Posts the bean to be applied after 15 seconds. The handler applies it only if the screen is
     * resumed and the bean still belongs to the user selected at that moment; a bean for A is
     * ignored if B was selected in between.
     */
    public void refreshTeemoOverlayDelay(PositionBean positionBean) {
        Logu.d();
        Message delayMsg = new Message();
        delayMsg.what = MSG_REFRESH_TEEMO_OVERAL_CURRENT;
        delayMsg.getData().putSerializable("position",positionBean);
        mHandler.sendMessageDelayed(delayMsg, 15 * 1000);
    }

    private static final int MSG_REFRESH_TEEMO_OVERAL = 111;
    private static final int MSG_REFRESH_TEEMO_OVERAL_CURRENT = 112;
    /**
     * Runs on the main looper, so overlay changes happen on the UI thread. Messages that arrive
     * while paused are discarded, not requeued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logu.d("handle msg = " + msg.what + ", isOnResume=" + isOnResume);
            if(!isOnResume) return;
            // Sent after avatar bitmaps load, so the markers and the bottom panel redraw with the
            // new heads.
            if(msg.what == MSG_REFRESH_TEEMO_OVERAL){
                refreshTeemoHead();
                if(bottomView!=null){
                    bottomView.refreshBottomView();
                }
            }else if(msg.what == MSG_REFRESH_TEEMO_OVERAL_CURRENT){
                PositionBean positionBean = (PositionBean) msg.getData().getSerializable("position");
                if (positionBean.getUser_id().equals(bottomView.getCurrentSelectedBabysId())){
                    refreshTeemoOverlay(positionBean, false, false);
                    bottomView.updateRole(positionBean);
                    refreshListener.onEndRefresh(positionBean.getUser_id());
                }
            }
        }
    };

    /**
     * `GroupManager` is invalidated first, and then every visible individual overlay is redrawn.
     * The own overlay is re-shown in place, and member overlays are moved. Overlays hidden by
     * `doGroup` because they belong to a group are skipped here.
     */
    private void refreshTeemoHead(){
        Logu.d();
        groupManager.invalidate(roleOverlayMap, isFixLoc);
        for (String key : roleOverlayMap.keySet()) {
            BaseOverlay overlay = roleOverlayMap.get(key);
            boolean isroleOverlay = overlay instanceof RoleOverlay;
            if (isroleOverlay) {
                Logu.e("user:" + ((RoleOverlay) overlay).positionBean.username + ", visible:" + overlay.getVisibility() + "," + overlay);
            }
            if (overlay.getVisibility() == View.VISIBLE) {
                if (key.equals(localVariable.getLocalUserId())) {
                    if (overlay instanceof ParentRoleOverlay) {
                        ((ParentRoleOverlay) overlay).updateLocationAndShow();
                    }
                } else {
                    if (isroleOverlay) {
                        ((RoleOverlay) overlay).updateLocationAndMove();
                    }
                }
            }
        }
    }

    /**
     * Removes duplicates, then adopts the list and snaps each bean against a clone of the own
     * bean, static first and then moving. Grouping runs even before the map has settled, so
     * overlays exist early, but redraw, z-order and polyline wait for `isMapStateFinish`. The
     * first pass builds the bottom panel, and `refreshBottomView`'s result decides whether it
     * counts as built. Later passes only refresh icons, and the list is always pushed.
     */
    public synchronized void refreshTeemoOverlay(List<PositionBean> teemoList, boolean setMapUI, boolean zoom) {
        Logu.e("refreshTeemoOverlay size=" + teemoList.size() + ", needRefreshUI:" + setMapUI + ", isMapStateFinish=" + isMapStateFinish);
        Utils.removeDuplicatePosition(teemoList);
        this.teemoList = teemoList;
        for (PositionBean targetBean : teemoList) {
            if(selfPositionBean != null) {
                adsorbLocation.fixTmPositionToStatic(selfPositionBean.clone(), targetBean);
                adsorbLocation.fixTmPositionToMove(selfPositionBean.clone(), targetBean);
            }
        }
        doGroup(null);
        if(isMapStateFinish)invalidate();
        if (bottomView != null) {
            if (!initBottom) {
                initBottom = bottomView.refreshBottomView();
            } else {
                bottomView.refreshIcons(teemoList);
            }
            bottomView.updateList(teemoList);
        }
        if(isMapStateFinish) {
            sortMapByValue(roleOverlayMap);
            showPolyline();
        }
    }

    /**
     * Merges one bean into `teemoList`: an existing bean with the same id is overwritten through
     * `copy`, and otherwise the new bean is appended. Snapping is applied to the passed bean, and
     * grouping always reruns. The redraw waits until the map has settled, and z-order is rebuilt
     * only when this bean is the followed user.
     */
    public void refreshTeemoOverlay(PositionBean positionBean, boolean setMapUI, boolean zoom) {
        if(positionBean == null){
            Logu.e("bean=" + positionBean);
            return;
        }
        String userId = positionBean.getUser_id();
        PositionBean existBean = getPositionBean(userId);
        if (existBean == null) {
            teemoList.add(positionBean);
        } else {
            existBean.copy(positionBean);
        }
        if (selfPositionBean != null) {
            adsorbLocation.fixTmPositionToStatic(selfPositionBean.clone(), positionBean);
            adsorbLocation.fixTmPositionToMove(selfPositionBean.clone(), positionBean);
        }
        Logu.d("userid:" + userId + ", name:" + positionBean.getUsername());
        doGroup(null);
        if(!isMapStateFinish){
            Logu.e("isMapStateFinish=false, return");
            return;
        }
        invalidate();
        if (positionBean.getUser_id().equals(followUserId)){
            sortMapByValue(roleOverlayMap);
        }
    }

    /**
     * Saves the fix to the database first so the next launch can show it. With no own overlay, it
     * builds a fresh bean and a `ParentRoleOverlay` and clears `initBottom` so the bottom panel
     * rebuilds with the own entry. Otherwise it updates the bean's fields. `viewDate` stays null
     * if the timestamp fails to parse.
     */
    private void refreshSelf(MapLocation mapLocation) {
        Logu.d();
        saveLocationSelf(mapLocation);//存库 为了下次进入时显示
        String cuid = localVariable.getLocalUserId();
        ParentRoleOverlay overlay = (ParentRoleOverlay) roleOverlayMap.get(cuid);
        String viewDate = null;
        try {
            viewDate = Utils.viewLocationDate(mapLocation.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (overlay == null) {
            selfPositionBean = new PositionBean();
            selfPositionBean.setUser_id(localVariable.getLocalUserId());
            selfPositionBean.setLoginuserid(localVariable.getLocalUserId());
            selfPositionBean.setUpdate(viewDate);
            selfPositionBean.setStamp(mapLocation.getCreateTime());
            selfPositionBean.setUsericon(FamilyUtils.getUserIcon(localVariable.getLocalUserId()));
            selfPositionBean.setOnline(true);
            selfPositionBean.setSpeed(mapLocation.getSpeed());
            selfPositionBean.setBearing(mapLocation.getBearing());
            selfPositionBean.setMode(mapLocation.getType());
            // Coordinates are stored as strings through concatenation, so 116.397 becomes
            // "116.397", and later code parses them back with `Double.parseDouble`.
            selfPositionBean.setLongitude(mapLocation.getLon() + "");
            selfPositionBean.setLatitude(mapLocation.getLat() + "");
            selfPositionBean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(selfPositionBean.getStamp()));
            overlay = new ParentRoleOverlay(mapView, selfPositionBean, this);
            roleOverlayMap.put(cuid, overlay);
            initBottom = false;
        } else {
            selfPositionBean.setLongitude(mapLocation.getLon() + "");
            selfPositionBean.setLatitude(mapLocation.getLat() + "");
            selfPositionBean.setUpdate(viewDate);
            selfPositionBean.setStamp(mapLocation.getCreateTime());
            selfPositionBean.setUsericon(FamilyUtils.getUserIcon(localVariable.getLocalUserId()));
            selfPositionBean.setOnline(true);
            selfPositionBean.setSpeed(mapLocation.getSpeed());
            selfPositionBean.setBearing(mapLocation.getBearing());
            selfPositionBean.setMode(mapLocation.getType());
            selfPositionBean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(selfPositionBean.getStamp()));
        }
        selfPositionBean.setRange((int) mapLocation.getAccuracy());
        TracLog.opAdsorb("driveadsorb=AppLocation,"+new StringBuffer().append("app_id=").append(selfPositionBean.user_id)
                .append(",app_stamp=").append(mapLocation.getCreateTime())
                .append(",app_longitude=").append(mapLocation.getLon())
                .append(",app_latitude=").append(mapLocation.getLat())
                .append(",app_speed=").append(mapLocation.getSpeed())
                .append(",app_mode=").append(mapLocation.getType()).toString());
        // When static snapping moves the own bean, the overlay shows the snapped bean; otherwise
        // it shows the raw map location. Either way, the bean is then persisted to
        // `LocalVariable`.
        if (adsorbLocation.fixSelfPositionToStatic(selfPositionBean)) {//吸附后位置
            overlay.updateLocationAndShow(selfPositionBean);
        }else{
            overlay.updateLocationAndShow(mapLocation);
        }
        saveSelfPosition2File(selfPositionBean);
    }

    /**
     * Called from `init` and before every camera fit. It reads the database only when no own
     * overlay exists, and it returns null without drawing when no stored row exists, as on a first
     * run. Whenever an overlay exists, `gpSelf` is reset from its current anchor, which keeps the
     * OVERALL box in step with the marker.
     */
    private BaseOverlay refreshSelfLocal() {//read from db
        Logu.d();
        String cuid = localVariable.getLocalUserId();
        ParentRoleOverlay overlay = (ParentRoleOverlay) roleOverlayMap.get(cuid);
        if (overlay == null) {
            selfPositionBean = LocationDao.getInstance().queryByUserid(cuid);
            //查询自己本地数据为空时 不绘图(第一次)
            if (selfPositionBean == null) {
                return null;
            }
            selfPositionBean.setOnline(true);
            selfPositionBean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(selfPositionBean.getStamp()));
            overlay = new ParentRoleOverlay(mapView, selfPositionBean, this);
            overlay.updateLocationAndShow(selfPositionBean);
            roleOverlayMap.put(cuid, overlay);
            initBottom = false;
        }
        if (overlay != null) {
            gpSelf = new MapPoint(overlay.loa[0], overlay.loa[1]);
        }
        return overlay;
    }


    /**
     * Only logs the code and message together with the global user id.
     */
    private void displayError(int code, String message) {
        Utils.setLog("userid:" + Constants.aui.userId + "\n selfpoi:" + "[ERROR:" + code + "] " + message);
    }

    /**
     * 记录自己本地定位数据
     */
    private void saveLocationSelf(MapLocation mapLocation) {

        // Builds a separate bean, so the stored row does not share state with `selfPositionBean`.
        // `replacePostion` keeps one row per user, and the same bean is also appended to the
        // trajectory. The icon comes from `Constants.aui`, unlike `refreshSelf`, which asks
        // `FamilyUtils`.
        String lon = mapLocation.getLon() + "";
        String lat = mapLocation.getLat() + "";
        String viewDate = null;
        try {
            viewDate = Utils.viewLocationDate(mapLocation.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PositionBean positionBean = new PositionBean();
        positionBean.setUser_id(localVariable.getLocalUserId());
        positionBean.setLoginuserid(localVariable.getLocalUserId());
        positionBean.setLatitude(lat);
        positionBean.setLongitude(lon);
        positionBean.setUpdate(viewDate);
        positionBean.setStamp(mapLocation.getCreateTime());
        positionBean.setUsericon(Constants.aui.userIcon);
        positionBean.setOnline(true);
        positionBean.setSpeed(mapLocation.getSpeed());
        positionBean.setBearing(mapLocation.getBearing());
        positionBean.setMode(mapLocation.getType());
        positionBean.setRange((int) mapLocation.getAccuracy());
        try {
            positionBean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(positionBean.getStamp()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationDao.getInstance().replacePostion(positionBean);
        Trajectory.getInstance().insertTrajectory(positionBean);
    }


//---------------------map 的业务逻辑----------------//

    public X1MapView getMapView() {
        return mapView;
    }

    /**
     * A manual zoom switches the mode to FREE, so `refreshMapCenterAndZoom` and `invalidate` stop
     * moving the camera on later updates, and the zoom buttons are restyled for the new level.
     */
    public void setZoom(ChangeZoom changeZoom) {
        switch (changeZoom) {
            case Increase:
                TracLog.opClick("location","locationzoomout");
                mapView.zoomOut();
                angle = MapAngle.FREE;
                break;
            case Decrease:
                TracLog.opClick("location","locationzoomin");
                mapView.zoomIn();
                angle = MapAngle.FREE;
                break;
        }
        setZoomStyle();
    }

    /**
     * A level equal to the maximum disables zoom-in styling, and a level at or below the minimum
     * shows the minimum style. With limits 3 and 20, level 20 gives max, 3 gives min and 12 gives
     * normal.
     */
    public void setZoomStyle() {
        if (bottomView != null) {
            Logu.e("currentZoomLevel=" + mapView.getCurrentZoomLevel() + ", max=" + mapView.getMaxZoom() + ", min=" + mapView.getMinZoom());
            if (mapView.getCurrentZoomLevel() == mapView.getMaxZoom()) {
                bottomView.setZoomStyle(LocationBottomView.ZoomStyle.max);
            } else if (mapView.getCurrentZoomLevel() <= mapView.getMinZoom()) {
                bottomView.setZoomStyle(LocationBottomView.ZoomStyle.min);
            } else {
                bottomView.setZoomStyle(LocationBottomView.ZoomStyle.normal);
            }
        }
    }

    public enum ChangeZoom {
        Increase, Decrease
    }

    /**
     * OVERALL fits every known position, FOLLOW centres one user or group, and FREE leaves the
     * camera where the user put it.
     */
    public enum MapAngle {
        OVERALL, FOLLOW, FREE
    }

    public Context getContext() {
        return mContext;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * For a non-empty id, it numbers the visible overlays 0, 1, 2 and so on in `HashMap` iteration
     * order, which is unspecified, and gives the followed one `size+1`. With visible A, B and F
     * where F is followed, A gets 0, B gets 1 and F gets 4, and `index` ends at 3. Group overlays
     * continue from there through `refreshHeadLevel`. The own overlay goes above the last number
     * when it is the target, and then the camera is moved.
     */
    @Override
    public void onChangeAngle(MapAngle angle, String userId) {
        Logu.d("angle=" + angle + ", userid=" + userId );
        setFollowUserId(userId);
        int index = 0;
        if (followUserId != null && !followUserId.equals("")) {
            Map<String, BaseOverlay> list = roleOverlayMap;
            for (String key : list.keySet()) {
                BaseOverlay roleOverlay = roleOverlayMap.get(key);
                if (roleOverlay == null) continue;
                X1AnnotationView annoV = roleOverlay.annov;
                if (annoV == null) continue;
                if (roleOverlay.getVisibility() != View.VISIBLE) continue;
                if (key.equals(followUserId)) {
                    annoV.bringToFront(list.size() + 1);
                } else {
                    annoV.bringToFront(index);
                }
                index++;
            }

            if(groupManager != null && groupManager.getOverlayList() != null) {
                for (GroupOverlay overlay : groupManager.getOverlayList()) {
                    index = overlay.refreshHeadLevel(followUserId, index);
                }
            }
        }
        if (localVariable.getLocalUserId().equals(userId) && getSelfRoleOverlay() != null && getSelfRoleOverlay().annov != null) {
            getSelfRoleOverlay().annov.bringToFront(index + 1);
        }
        refreshMapCenterAndZoom(angle, userId);
    }

    /**
     * Stores the mode and refreshes the own overlay from the database if needed, which also resets
     * `gpSelf`. For OVERALL it seeds a box from the own anchor or the first member, returning
     * early with neither, which leaves `firstSetZoomAndPosition` true. `overloa` tracks the
     * minimum longitude and maximum latitude, and `underloa` tracks the maximum longitude and
     * minimum latitude. With self at (116.30,39.90) and members at (116.40,39.95) and
     * (116.35,39.85), the box is (116.30,39.95) to (116.40,39.85).
     */
    private void refreshMapCenterAndZoom(MapAngle angle, String targetFollowId) {
        Logu.e("", "refreshMapCenterAndZoom angle=" + angle + ", userId=" + targetFollowId + ", isFixLoc=" + isFixLoc );
        this.angle = angle;
        BaseOverlay selfOverlay = refreshSelfLocal();
        switch (angle) {
            case OVERALL:
                double[] overloa;
                double[] underloa;
                if (selfOverlay == null) {
                    if (teemoList == null || teemoList.size() <= 0) {
                        return;
                    }
                    // Cloning keeps the min/max updates from writing into the member's own
                    // location array; the self case builds new arrays for the same reason.
                    overloa = teemoList.get(0).getRealLocation().clone();
                    underloa = overloa.clone();
                } else {
                    overloa = new double[]{selfOverlay.loa[0],selfOverlay.loa[1]};
                    underloa = new double[]{selfOverlay.loa[0],selfOverlay.loa[1]};
                }
                if (teemoList != null) {
                    for (int i = 0; i < teemoList.size(); i++) {
                        double[] loa = teemoList.get(i).getRealLocation();
                        overloa[0] = Math.min(overloa[0], loa[0]);
                        overloa[1] = Math.max(overloa[1], loa[1]);
                        underloa[0] = Math.max(underloa[0], loa[0]);
                        underloa[1] = Math.min(underloa[1], loa[1]);
                    }
                }
                double zoom;
                if (overloa != null && underloa != null) {
                    if (gpSelf != null) {
                        overloa[0] = Math.min(overloa[0], gpSelf.getX());
                        overloa[1] = Math.max(overloa[1], gpSelf.getY());
                        underloa[0] = Math.max(underloa[0], gpSelf.getX());
                        underloa[1] = Math.min(underloa[1], gpSelf.getY());
                    }
                    MapPoint overMapPoint = new MapPoint(overloa[0], overloa[1]);
                    MapPoint underMapPoint = new MapPoint(underloa[0], underloa[1]);
                    zoom = mapView.showOverAll(overMapPoint, underMapPoint);
                    if (bottomView != null) {
                        bottomView.setZoomStyle(zoom);
                    }
                }
                firstSetZoomAndPosition = false;
                break;
            // Prefers the user's own marker, then a group containing the user, and falls back to
            // the own marker. The indoor floor is switched for the target id, but not in the self
            // fallback.
            case FOLLOW:
                BaseOverlay followOverlay = groupManager.findOverlayById(roleOverlayMap, targetFollowId);
                GroupOverlay groupOverlay = groupManager.findGroupOverlayById(targetFollowId);
                if (followOverlay != null) {
                    mapView.showFollowOverlay(new MapPoint(followOverlay.loa[0], followOverlay.loa[1]));
                    if (bottomView != null) {
                        bottomView.setZoomStyle(mapView.getCurrentZoomLevel());
                    }
                    mapView.setIndoorFloor(targetFollowId);
                } else if (groupOverlay != null) {
                    mapView.showFollowOverlay(new MapPoint(groupOverlay.loa[0], groupOverlay.loa[1]));
                    mapView.setIndoorFloor(targetFollowId);
                } else if (selfOverlay != null) {
                    mapView.showFollowOverlay(new MapPoint(selfOverlay.loa[0], selfOverlay.loa[1]));
                }
                break;
            case FREE:
                break;
        }
    }

    /**
     * Does nothing if already following. Otherwise it switches to FOLLOW and fits a box covering
     * the selected target and `gpSelf`, then centres on the target. The box uses clones, while
     * `followPoint` shares the overlay's own array. `followUserId` is not changed here.
     */
    public void showMapCenterAndZoomByClickRefresh() {
        if (angle == MapAngle.FOLLOW) {
            return;
        }
        angle = MapAngle.FOLLOW;
        String targetFollowId = bottomView.getCurrentSelectedBabysId();
        BaseOverlay followOverlay = groupManager.findOverlayById(roleOverlayMap, targetFollowId);
        GroupOverlay groupOverlay = groupManager.findGroupOverlayById(targetFollowId);
        double[] overloa = null;
        double[] underloa = null;
        double[] followPoint = null;
        if (followOverlay != null) {
            overloa = followOverlay.loa.clone();
            underloa = followOverlay.loa.clone();
            followPoint = followOverlay.loa;
        } else if (groupOverlay != null) {
            overloa = groupOverlay.loa.clone();
            underloa = groupOverlay.loa.clone();
            followPoint = groupOverlay.loa;
        }
        double zoom;
        if (overloa != null && underloa != null) {
            if (gpSelf != null) {
                overloa[0] = Math.min(overloa[0], gpSelf.getX());
                overloa[1] = Math.max(overloa[1], gpSelf.getY());
                underloa[0] = Math.max(underloa[0], gpSelf.getX());
                underloa[1] = Math.min(underloa[1], gpSelf.getY());
            }
            MapPoint overMapPoint = new MapPoint(overloa[0], overloa[1]);
            MapPoint underMapPoint = new MapPoint(underloa[0], underloa[1]);
            zoom = mapView.showOverAll(overMapPoint, underMapPoint);
            if (bottomView != null) {
                bottomView.setZoomStyle(zoom);
            }
        }
        if (followPoint != null) {
            mapView.showFollowOverlay(new MapPoint(followPoint[0], followPoint[1]));
        }
        mapView.setIndoorFloor(targetFollowId);
    }

    public void setMapHeight(int vertical,MapPoint mapPoint) {
        mapView.setMapViewHeight(vertical);
        mapView.setCenterPixel(mapPoint);
    }

    /**
     * Returns null before `init` has created the map or before any own position exists.
     */
    public BaseOverlay getSelfRoleOverlay() {
        if (roleOverlayMap == null) return null;
        return roleOverlayMap.get(localVariable.getLocalUserId());
    }

    public RoleOverlay getRoleOverlay(String userId) {
        return (RoleOverlay) roleOverlayMap.get(userId);
    }

    /**
     * Any tap on the map toggles the bottom panel; the coordinates are not used, and returning
     * false lets the map keep handling the touch.
     */
    public boolean onClickIcon(int x, int y) {
        if (bottomView.bottomIsShown()) {
            bottomView.hideBottom();
        } else {
            bottomView.showBottom();
        }
        return false;
    }

    /**
     * Hit-tests a tap against the own icon: a box of `RoleOverlay.w` by `RoleOverlay.h` centred on
     * the own screen point and lifted by the overlay's Y offset. With w=100, h=120, offset 60 and
     * the point at (500,800), a hit needs x in (450,550) and y in (680,800); the edges themselves
     * miss. A hit returns a display-only bean named "我" with distance and range set to -1.
     */
    private PositionBean getSelf(int x, int y) {
        PositionBean selfBean = new PositionBean();
        if (gpSelf != null && selfPositionBean != null) {
            RoleOverlay overlay = (RoleOverlay) roleOverlayMap.get(selfPositionBean.user_id);
            if (overlay == null || overlay.getVisibility() == View.INVISIBLE) {
                return null;
            }
            MapPoint point = mapView.rayScreen(gpSelf.getX(), gpSelf.getY());
            int minX = (int) (point.getX() - RoleOverlay.w / 2);
            int maxX = (int) (point.getX() + RoleOverlay.w / 2);
            int minY = (int) (point.getY() - RoleOverlay.h / 2 - overlay.getOffsetY());
            int maxY = (int) (point.getY() + RoleOverlay.h / 2 - overlay.getOffsetY());
            if (x <= minX || x >= maxX || y <= minY || y >= maxY) {
                return null;
            }
            selfBean.setAddressInfo(selfPositionBean.getAddressInfo());
            selfBean.setUsername("我");
            selfBean.setUsericon(Constants.aui.userIcon);
            selfBean.setDistance(-1);
            selfBean.setRange(-1);
            selfBean.setUser_id(Constants.aui.userId);
            return selfBean;
        }
        return null;
    }

    /**
     * Uses a box that extends only above the anchor: with w=100, h=120, `OFFSET_Y`=40 and the
     * point at (300,600), a hit needs x in (250,350) and y in (500,600). Hidden overlays and
     * unknown ids never match.
     */
    private boolean getTeemo(PositionBean positionBean, int x, int y) {
        RoleOverlay overlay = (RoleOverlay) roleOverlayMap.get(positionBean.user_id);
        if (overlay == null || overlay.getVisibility() == View.INVISIBLE) {
            return false;
        }
        MapPoint point = mapView.rayScreen(overlay.loa[0], overlay.loa[1]);
        int minX = (int) (point.getX() - RoleOverlay.w / 2);
        int maxX = (int) (point.getX() + RoleOverlay.w / 2);
        int minY = (int) (point.getY() - RoleOverlay.h / 2 - RoleOverlay.OFFSET_Y);
        int maxY = (int) (point.getY());
        if (x <= minX || x >= maxX || y <= minY || y >= maxY) {
            return false;
        }
        return true;
    }

    /**
     * Checks every visible group, so a tap inside overlapping group boxes returns the members of
     * all of them, in group order.
     */
    private List<PositionBean> getClickGroup(int x, int y){
        List<PositionBean> clickList = new ArrayList<>();
        for (GroupOverlay overlay : groupManager.getOverlayList()) {
            if(overlay.getVisibility() == View.VISIBLE){
                MapPoint point = mapView.rayScreen(overlay.loa[0], overlay.loa[1]);
                int minX = (int) (point.getX() - RoleOverlay.w / 2);
                int maxX = (int) (point.getX() + RoleOverlay.w / 2);
                int minY = (int) (point.getY() - RoleOverlay.h / 2 - overlay.getOffsetY());
                int maxY = (int) (point.getY() + RoleOverlay.h / 2 -  overlay.getOffsetY());
                if (x > minX && x < maxX && y > minY && y < maxY) {

                    clickList.addAll(overlay.getList());
                    StringBuilder builder = new StringBuilder();
                    for (PositionBean pb : overlay.getList()){
                        builder.append(pb.username).append(",");
                    }
                    Logu.d("onClickIcon add group " + builder.toString());
                }
            }
        }
        return clickList;
    }

    /**
     * Removes the member's overlay entry and its annotation view, and refreshes the bottom panel.
     * `break` follows `it.remove()` because ids are unique keys. The bean is removed from
     * `teemoList` only if an overlay existed, so a member without an overlay keeps its bean. The
     * second `break` is required because removing from the list inside a for-each and then
     * continuing would throw.
     */
    public void updateTeemo(String timoid) {
        boolean inTeemoList = false;
        Utils.setLog("unbindTeemo updateTeemo1 " + timoid);
        for (Iterator<Map.Entry<String, BaseOverlay>> it = roleOverlayMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, BaseOverlay> item = it.next();
            if (item.getKey().equals(timoid)) {
                inTeemoList = true;
                it.remove();
                BaseOverlay overlay = item.getValue();

                Utils.setLog("unbindTeemo updateTeemo2 removeAnnotationView " + timoid);
                mapView.removeAnnotationView(overlay.annov);

                if (bottomView != null) {
                    bottomView.refreshBottomView();
                }
                break;
            }
        }
        if (inTeemoList) {
            for (PositionBean positionBean : teemoList) {
                if (positionBean.user_id.equals(timoid)){
                    Logu.e("remove from teemoList:" + positionBean.getUser_id());
                    teemoList.remove(positionBean);
                    break;
                }
            }
        }
    }

    /**
     * Sorts the entries by latitude, highest first, and assigns z-levels from 3 upward to the
     * visible ones. With A at 39.95, B at 39.90 and C at 39.85, A gets 3, B gets 4 and C gets 5,
     * and `index` ends at 6. In FOLLOW mode the followed overlay is then lifted to 7, above all.
     * The parameter shadows the field, but every caller passes the field.
     */
    public void sortMapByValue(Map<String, BaseOverlay> roleOverlayMap) {
        if (roleOverlayMap == null || roleOverlayMap.isEmpty()) {
            return;
        }
        List<Map.Entry<String, BaseOverlay>> list = new ArrayList<>(roleOverlayMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, BaseOverlay>>() {
            @Override
            public int compare(Map.Entry<String, BaseOverlay> o1, Map.Entry<String, BaseOverlay> o2) {
                return Double.compare(o2.getValue().loa[1], o1.getValue().loa[1]);
            }
        });
        int index = 3;
        for (Map.Entry<String, BaseOverlay> item : list) {
            BaseOverlay baseOverlay = item.getValue();
            if (baseOverlay.getVisibility() != View.VISIBLE) {
                continue;
            }
            baseOverlay.annov.bringToFront(index);
            index++;
        }
        if (angle == MapAngle.FOLLOW) {
            BaseOverlay baseOverlay = groupManager.findOverlayById(roleOverlayMap, followUserId);
            if (baseOverlay != null && baseOverlay.getVisibility() == View.VISIBLE) {
                baseOverlay.annov.bringToFront(index + 1);
            }
        }
    }

    /**
     * Measures from the own overlay's anchor to each bean's stored coordinates and truncates to
     * whole units, so 1234.9 becomes 1234. Without an own overlay, the distances are left as they
     * were.
     */
    private void refreshDistance(List<PositionBean> positionBeen) {
        if (positionBeen != null && positionBeen.size() > 0) {
            BaseOverlay selfOverlay = getSelfRoleOverlay();
            for (int i = 0; i < positionBeen.size(); i++) {
                if (selfOverlay != null) {
                    MapPoint pointStart = new MapPoint(selfOverlay.loa[0], selfOverlay.loa[1]);
                    MapPoint pointEnd = new MapPoint(Double.parseDouble(positionBeen.get(i).getLongitude()), Double.parseDouble(positionBeen.get(i).getLatitude()));
                    double distance = MapPoint.calcDistance(pointStart, pointEnd);
                    int intDistance = Double.valueOf(distance).intValue();
                    positionBeen.get(i).setDistance(intDistance);
                }
            }
        }
    }

    public void refreshAccuracy(String param) {
    }

    /**
     * Turns off the accuracy display on every member annotation that currently exists.
     */
    public void removeAccuracy(){
        if (teemoList != null && teemoList.size() > 0) {
            for (int i = 0; i < teemoList.size(); i++) {
                RoleOverlay roleOverlay = getRoleOverlay(teemoList.get(i).getUser_id());
                if (roleOverlay != null && roleOverlay.annov != null) {
                    roleOverlay.annov.showAccuracy(false);
                }
            }
        }
    }

    public PositionBean getSelfPositionBean() {
        return selfPositionBean;
    }

    public List<PositionBean> getTeemos(){
        return teemoList;
    }

    /**
     * `cid` must be non-null. The own bean is checked before the member list, so the local user id
     * resolves to `selfPositionBean`.
     */
    public PositionBean getTeemoById(String cid){
        PositionBean target = null;
        if (selfPositionBean != null && cid.equals(selfPositionBean.getUser_id())) {
            target = selfPositionBean;
        } else {
            if (teemoList != null) {
                for (int i = 0; i < teemoList.size(); i++) {
                    if (teemoList.get(i).user_id.equals(cid)) {
                        target = teemoList.get(i);
                        break;
                    }
                }
            }
        }
        return target;
    }

    private Set<String> tcpSet;

    /**
     * Clusters members whose screen points are less than 10 dp apart on both axes, a square test
     * rather than a circular one. At 30 px, points (100,200) and (120,215) differ by 20 and 15 and
     * are linked. A coordinate of exactly 0 on either axis drops a bean from pairing. The list is
     * snapshotted so that indices stay stable. Single beans get or create a `RoleOverlay` bound to
     * the current bean and are shown. Groups hide their members' overlays, swap the followed user
     * to index 0, so [A,B,F] becomes [F,B,A], and register with `GroupManager`.
     */
    @Override
    public synchronized  boolean doGroup(PositionBean self){
        if(self == null){
            Logu.e(new Throwable("bean == null"));
        }else{
            Logu.e(new Throwable("bean=" + self.getUsername() + ", id=" + self.getUser_id()));
        }
        Logu.e("teemoList.size=" + (teemoList == null ? -1 : teemoList.size()));
        if (teemoList != null && teemoList.size() > 0) {

            List<PositionBean> list = new ArrayList<>(teemoList);

            Graph g = new Graph(list.size());
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    PositionBean bean1 = list.get(i);
                    PositionBean bean2 = list.get(j);
                    MapPoint pe1 = bean1 != null && bean1.getRealLocation()[0] != 0 && bean1.getRealLocation()[1] != 0 ? mapView.rayScreen(bean1.getRealLocation()[0], bean1.getRealLocation()[1]) : null;
                    MapPoint pe2 = bean2 != null && bean2.getRealLocation()[0] != 0 && bean2.getRealLocation()[1] != 0 ? mapView.rayScreen(bean2.getRealLocation()[0], bean2.getRealLocation()[1]) : null;
                    if (pe1 == null || pe2 == null) {
                        continue;
                    }
                    int delta = Utils.dip2px(mContext, 10);
                    Logu.d("doGroup " + "id1:" + bean1.getUser_id() + ", id2:" + bean2.getUser_id() + ", pe1=" + pe1 + ", pe2=" + pe2 + ",[" + Math.abs(pe1.getX() - pe2.getX()) + " , " + Math.abs(pe1.getY() - pe2.getY()) + "] , delta=" + delta);
                    if ((Math.abs(pe1.getX() - pe2.getX()) < delta && Math.abs(pe1.getY() - pe2.getY()) < delta)) {
                        g.addEdge(i, j);
                    }
                }
            }
            List<List<Integer>> overlay = g.dfs();
            Logu.d("overlay.size=" + overlay.size());
            int processGroupCount = 0;
            for (int i=0; i<overlay.size(); i++) {
                List<Integer> onegroup = overlay.get(i);
                if (onegroup != null && onegroup.size() > 1){
                    processGroupCount++;
                }
            }

            // `GroupManager` is told how many multi-member groups are about to be added before
            // they are added one by one.
            groupManager.clear(processGroupCount);

            boolean groupPointNoSelf = true;
            for (int i=0; i<overlay.size(); i++) {
                List<Integer> onegroup = overlay.get(i);
                if (onegroup == null) continue;
                StringBuilder sb = new StringBuilder();
                for (int index : onegroup) {
                    sb.append(list.get(index).user_id).append("@").append(list.get(index).username).append("|");
                }
                Logu.d("overlay # " + sb.toString());
                if (onegroup.size() == 1) {
                    PositionBean bean1 = list.get(onegroup.get(0));
                    if (bean1 == null) continue;
                    if (roleOverlayMap != null) {
                        RoleOverlay overlay0 = (RoleOverlay) roleOverlayMap.get(bean1.user_id);
                        if (overlay0 == null) {
                            Logu.d("new RoleOverlay");
                            overlay0 = new RoleOverlay(mapView, bean1, this);
                            roleOverlayMap.put(bean1.getUser_id(), overlay0);
                        }
                        overlay0.positionBean = bean1;
                        overlay0.showOnMap();
                        if(self != null && bean1.user_id.equals(self.user_id)){
                            groupPointNoSelf = false;
                        }
                    }
                } else {
                    List<PositionBean> oneGroupData = new ArrayList<>();
                    for (int index : onegroup) {
                        PositionBean bean1 = list.get(index);
                        oneGroupData.add(bean1);
                        BaseOverlay overlay0 = roleOverlayMap.get(bean1.getUser_id());
                        if (overlay0 != null){
                            overlay0.setVisibility(View.GONE);
                        }
                    }
                    // move the followed user to the front of the group
                    int targetId = 0;
                    for (PositionBean item : oneGroupData){
                        if (item.getUser_id().equals(followUserId)){
                            break;
                        }
                        targetId++;
                    }
                    if (targetId < oneGroupData.size()){
                        PositionBean tmp = oneGroupData.get(0);
                        oneGroupData.set(0,oneGroupData.get(targetId));
                        oneGroupData.set(targetId,tmp);
                    }
                    groupManager.addGroup(oneGroupData);
                }
            }
            // True unless `self` is non-null and was drawn as a single marker; with a null `self`
            // it is always true for a non-empty list. An empty or null list clears all groups and
            // returns false.
            return groupPointNoSelf;
        } else {
            groupManager.clear(0);
        }
        return false;
    }

    /**
     * Redraws all individual markers. In FOLLOW mode it also recentres on the bean selected in the
     * bottom view (not `followUserId`) and plays the location animation on that user's group
     * overlay, or on its own overlay if no group contains it.
     */
    @Override
    public void invalidate() {
        Logu.d();
        refreshTeemoHead();
        if (angle == MapAngle.FOLLOW){
            PositionBean pb = getPositionBean(bottomView.getCurrentSelectedBabysId());
            if(pb != null) {
                mapView.showFollowOverlay(new MapPoint(pb.getRealLocation()));
            }
            BaseOverlay overlay = groupManager.findGroupOverlayById(bottomView.getCurrentSelectedBabysId());
            if (overlay == null){
                overlay = getRoleOverlay(bottomView.getCurrentSelectedBabysId());
            }
            if (overlay != null && overlay.annov != null && overlay.getVisibility() == View.VISIBLE) {
                overlay.annov.showLocationAnim();
            }
        }
    }

    /**
     * With `isFix` true, it only shows the dot. Otherwise it writes the new coordinates into the
     * overlay bean's fix fields and into the matching list bean's original, current and fix
     * fields, marks that bean with recovery 1, and moves the overlay without animation. Nothing
     * happens when no overlay exists for `id`.
     */
    public void updateTeemo(String id, double longitude, double latitude, boolean isFix) {
        RoleOverlay overlay = (RoleOverlay) roleOverlayMap.get(id);
        if (isFix) {
            if (overlay != null) {
                overlay.setOnlyDotVisibility(View.VISIBLE);
            }
        } else {
            if (overlay != null) {
                double[] loa = new double[]{longitude, latitude};
                overlay.positionBean.setFixLongitude(loa[0] + "");
                overlay.positionBean.setFixLatitude(loa[1] + "");
                for (PositionBean bean : teemoList) {
                    if (bean.user_id.equals(id)) {
                        bean.longitudeOriginal = loa[0] + "";
                        bean.latitudeOriginal = loa[1] + "";
                        bean.setLongitude(loa[0] + "");
                        bean.setLatitude(loa[1] + "");
                        bean.setFixLongitude(loa[0] + "");
                        bean.setFixLatitude(loa[1] + "");
                        bean.setRecovery(1);
                        break;
                    }
                }
                overlay.loa[0] = longitude;
                overlay.loa[1] = latitude;
                overlay.showOnMapNoAnim();
                overlay.setOnlyDotVisibility(View.VISIBLE);
            }
        }
    }

    public String getFollowUserId() {
        return followUserId;
    }

    public void setFollowUserId(String followUserId) {
        Logu.d("location", "followUserId=" + followUserId);
        this.followUserId = followUserId;
    }

    /**
     * Searches only the member list, never the own bean, and returns the first id match; a null
     * `userId` matches nothing and yields null.
     */
    private PositionBean getPositionBean(String userId) {
        if (teemoList != null) {
            for (PositionBean positionBean : teemoList) {
                if (positionBean.getUser_id().equals(userId)) {
                    return positionBean;
                }
            }
        }
        return null;
    }

    /**
     * Applies only when mapType is TYPE_TENCENT, and only to a teemo already in the list. Clearing the stored
     * isFix coordinates makes the bean use the new indoor position.
     */
    public void updateIndoorMapLocation(TencentMapLocation data) {
        Logu.e("data=" + JsonUtils.toJson(data));
        //室内定位；
        if (mapView.mapType == MapViewFactory.TYPE_TENCENT) {   //室内地图类型
            // The raw indoor data reaches the map view before the bean lookup, so the map receives
            // it even for ids not in the member list. Clearing the fix coordinates below lets the
            // bean use the new indoor position.
            mapView.updateTencentMapLocation(data);

            PositionBean targetBean = getPositionBean(data.getTimo_id());
            if(targetBean == null){
                return;
            }
            targetBean.setLongitude(String.valueOf(data.getLongitude()));
            targetBean.setLatitude(String.valueOf(data.getLatitude()));
            targetBean.setRange((int) data.getAccuracy());
            targetBean.setStamp(data.getTime());
            targetBean.setBearing(data.getBearing());
            targetBean.setFixLongitude(null);
            targetBean.setFixLatitude(null);
            targetBean.setLocation(data.getAddress());
            targetBean.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(targetBean.getStamp()));
            refreshTeemoByTcp("refresh", targetBean);

            bottomView.updateRole(targetBean);
        }
    }

    public String getCurrentUserId(){
        return bottomView.getCurrentSelectedBabysId();
    }

    private Bitmap defaultBitmap = null;
    /**
     * Decodes the fallback avatar, then requests a circular avatar for every bound member plus the
     * local user. The photo field is JSON, and the 100x100 entry is preferred over 200x200.
     * Invalid JSON or neither key leaves the URL null and skips that member. The list returned by
     * `getBindBabyList` has the own member appended to it.
     */
    private void initHashMap() {
        defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaultavatar);
        Logu.e("defaultBitmap=" + defaultBitmap);
        List<UserInfo.Member> members = FamilyUtils.getBindBabyList();
        members.add(FamilyUtils.getMember(LocalVariable.getInstance().getLocalUserId()));
        for (UserInfo.Member member : members) {
            if (!Utils.isEmpty(member.photo)) {
                String url = null;
                try {
                    JSONObject object = new JSONObject(member.photo);
                    if(object.has("100x100")){
                        url = object.getString("100x100");
                    }else if(object.has("200x200")){
                        url = object.getString("200x200");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (StringUtils.isNotBlank(url)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                // Keeps the first bitmap delivered per user. Each arrival cancels
                                // the pending head refresh and schedules a new one after 1 second,
                                // so avatars arriving at 0.2 s, 0.5 s and 0.9 s cause a single
                                // refresh at about 1.9 s.
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if(!userHeadMap.containsKey(member.user_id)){
                                        userHeadMap.put(member.user_id, resource);
                                    }
                                    Logu.e("bitmap ready, " + member.user_id);
                                    mHandler.removeMessages(MSG_REFRESH_TEEMO_OVERAL);
                                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEEMO_OVERAL,1000);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Avatars keyed by user id, filled only by the Glide callbacks above; ids with no entry fall
     * back to `defaultBitmap` in `getBitmapById`.
     */
    public HashMap<String,Bitmap> userHeadMap = new HashMap<>();

    /**
     * Uses the same layering rule as `onChangeAngle`: visible overlays get increasing levels, the
     * followed user gets `size+1`, and group overlays continue the numbering.
     */
    private void refreshAnnoView(){
        Logu.e("all bitmap ready!!");

        Map<String, BaseOverlay> list = roleOverlayMap;
        int index = 0;
        if (list != null) {
            for (String key : list.keySet()) {
                BaseOverlay roleOverlay = roleOverlayMap.get(key);
                if (roleOverlay == null) continue;
                if (roleOverlay.getVisibility() != View.VISIBLE) continue;
                if (key.equals(followUserId)) {
                    roleOverlay.annov.bringToFront(list.size() + 1);
                } else {
                    roleOverlay.annov.bringToFront(index);
                }
                index++;
            }
        }

        if(groupManager != null && groupManager.getOverlayList() != null) {
            for (GroupOverlay overlay : groupManager.getOverlayList()) {
                index = overlay.refreshHeadLevel(followUserId, index);
            }
        }
    }

    /**
     * Returns the loaded avatar or the bundled default, so callers never need their own fallback
     * for an id that has not loaded yet.
     */
    @Override
    public Bitmap getBitmapById(String userId){
        Bitmap bitmap = userHeadMap.get(userId);
        return bitmap  == null ? defaultBitmap:bitmap;
    }
}
