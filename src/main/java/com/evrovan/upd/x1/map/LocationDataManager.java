/*
 * Keeps the map's list of bound members' positions fresh and uploads the device's own location
 * while the map is in the foreground. scheduleRefresh starts a two-minute timer that posts a
 * location sync to the main thread, plus a ten-second timer that tidies unbound members and sends
 * this device's position. stopScheduleRefresh cancels both timers. Sync results and database rows
 * are filtered to bound users, given a distance from the self overlay, and stored in teemoList.
 * The controller then draws teemoList. isForground is shared between the timer and HTTP callback
 * paths and gates whether a sync result is applied.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.LocationDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VersionNotify;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDataManager {

    /**
     * Two minutes in milliseconds; used both as the first delay and as the repeat period, so the
     * first automatic sync comes two minutes after scheduleRefresh, not at once.
     */
    public static final long FRESH_INTERVAL = 120000;
    private final String TAG = "LocationDataManager";
    /**
     * Bound to the main looper so work started on Timer threads reaches the map controller on the
     * UI thread.
     */
    private Handler mHandler;
    private TimerTask task;
    private Timer timer;
    private Context mContext;
    /**
     * Bound members' positions last loaded from the server or database; each full refresh clears
     * and refills it, and the single-bean overload updates it in place.
     */
    private List<PositionBean> teemoList;
    private LocationMapController mMapController;
    private LocalVariable localVariables;
    /**
     * Volatile because it is written by schedule/stop calls and read inside the sync callback and
     * init.
     */
    private volatile boolean isForground = false;

    public LocationDataManager(LocationMapController mapController) {
        this.mContext = mapController.getContext();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mMapController = mapController;
        init();
    }

    /**
     * Only without a network is teemoList seeded from the local database; with a network it stays
     * empty until the first sync succeeds.
     */
    private void init() {
        localVariables = LocalVariable.getInstance();
        teemoList = new ArrayList<>();
        if (!NetUtils.hasNet()) {
            refreshBindTeemoPostionData();
            Logu.d("load teemo data from DB, isForground=" + isForground + ", size=" + teemoList.size());
            if (isForground && mMapController != null) {
                mMapController.refreshTeemoOverlay(teemoList, true, false);
            }
        }
    }

    public void scheduleRefresh() {
        Logu.d();
        isForground = true;
        startTimer();
        this.mMapController.startMapRefresh();
    }

    public void stopScheduleRefresh() {
        Logu.d();
        isForground = false;
        stopTimer();
        this.mMapController.stopMapRefresh();
    }

    private Timer appGeoUploadTimer;
    private TimerTask appGeoUploadTimerTask;

    /**
     * A cancelled Timer or TimerTask cannot schedule again, so the old pair is cancelled and fresh
     * instances are created before scheduling.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new MyTimerTask();
        }
        timer.schedule(task, FRESH_INTERVAL, FRESH_INTERVAL);

        // The geo-upload task is always replaced with a new instance before scheduling, because
        // scheduling an already scheduled TimerTask throws; it first runs after one second, then
        // every ten seconds.
        if (appGeoUploadTimer == null) {
            appGeoUploadTimer = new Timer();
        }

        if (appGeoUploadTimerTask == null) {
            appGeoUploadTimerTask = new AppGeoUploadTimerTask();
        }

        if (appGeoUploadTimer != null && appGeoUploadTimerTask != null) {
            appGeoUploadTimerTask.cancel();
            appGeoUploadTimerTask = new AppGeoUploadTimerTask();
            appGeoUploadTimer.schedule(appGeoUploadTimerTask, 1000, 10000);
        }
    }

    /**
     * Runs on the Timer's thread and hands the sync to the main thread 300 ms later, tagged as
     * mapauto so the whole overlay is redrawn on success.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTeemoSync(RefreshSource.mapauto.name());
                }
            }, 300);
        }
    }

    /**
     * Its main-thread part removes map entries for users no longer bound and refreshes the overlay
     * times; the upload itself runs directly on the Timer thread.
     */
    class AppGeoUploadTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logu.d("AppGeoUploadTimerTask run");
                    List<PositionBean> oldTeemos = mMapController.getTeemos();
                    if (oldTeemos != null) {
                        // Iterates a copy so that updateTeemo changing the controller's list does
                        // not disturb the loop.
                        for (PositionBean teemo : new ArrayList<>(oldTeemos)) {
                            if (!FamilyUtils.isExistAndBind(teemo.getUser_id())) {
                                mMapController.updateTeemo(teemo.getUser_id());
                            }
                        }
                    }
                    mMapController.refreshTeemoOverlayTime(teemoList);
                }
            });

            uploadSelfLoc();
        }
    }

    /**
     * Sends nothing unless the server config object exists and its app-geo flag equals 1, and
     * nothing when either the self bean or the self overlay is missing.
     */
    private void uploadSelfLoc() {
        Logu.d();
        if (VersionNotify.getInstance().getCib() == null || VersionNotify.getInstance().getCib().getAppGeo() != 1) {
            return;
        }
        PositionBean positionbean = mMapController.getSelfPositionBean();
        BaseOverlay overlay = mMapController.getSelfRoleOverlay();
        if (positionbean != null && overlay != null) {
            // Coordinates come from the overlay's drawn position (element 0 longitude, element 1
            // latitude), while heading, mode, range, speed and stamp come from the bean.
            double[] location = overlay.loa;
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("direct", positionbean.bearing);
                jObject.put("longitude", location[0]);
                jObject.put("latitude", location[1]);
                jObject.put("mode", positionbean.getMode());
                jObject.put("range", positionbean.getRange());
                jObject.put("rate", positionbean.getSpeed());
                jObject.put("stamp", positionbean.getStamp());
                jObject.put("wifis", "");

                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("app_version", "" + Utils.getVersionCode(mContext));
                // The JSON payload goes out only in its encryptWatch form under "data", alongside
                // the version code, the current time and the login token.
                maps.put("data", Utils.encryptWatch(jObject.toString()));
                maps.put("stamp", String.valueOf(System.currentTimeMillis()));
                maps.put("token", localVariables.getToken());
                HttpPresenter.getInstance().uploadAppGeo(maps, new SubscriberListener<HttpData>() {
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every reference so the next startTimer builds new timers and tasks.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (appGeoUploadTimer != null) {
            appGeoUploadTimer.cancel();
            appGeoUploadTimer = null;
        }
        if (appGeoUploadTimerTask != null) {
            appGeoUploadTimerTask.cancel();
            appGeoUploadTimerTask = null;
        }
    }

    /**
     * Always clears the controller's initial-bottom flag; then, unless isUnbind is set, updates
     * only the first member found no longer bound and returns, so one call handles at most one
     * member.
     */
    public void refreshTeemoSync(final String source, boolean isUnbind) {
        mMapController.setInitBottom(false);
        if (isUnbind) {
            return;
        }
        Utils.setLog("unbindTeemo refreshTeemoSync1 " + source);
        List<PositionBean> teemos = mMapController.getTeemos();
        if (teemos != null) {
            for (PositionBean teemo : teemos) {
                if (!FamilyUtils.isExistAndBind(teemo.getUser_id())) {
                    Utils.setLog("unbindTeemo refreshTeemoSync2 " + source);
                    mMapController.updateTeemo(teemo.getUser_id());
                    return;
                }
            }
        }

    }

    /**
     * Skips silently without a network; otherwise refreshes the accuracy display for this source
     * before requesting positions.
     */
    public void refreshTeemoSync(String source) {
        Logu.d("type=" + source);
        if (!NetUtils.hasNet()) {
            return;
        }

        mMapController.refreshAccuracy(source);
        getTeemoSync(source);
    }

    /**
     * The id is handed to onStartRefresh here and carried through getTeemoSync to the matching
     * onEndRefresh.
     */
    public void refreshTeemoManual(String source, final String id) {
        if (!NetUtils.hasNet()) {
            return;
        }

        mMapController.refreshListener.onStartRefresh(id);
        mMapController.refreshAccuracy(source);

        getTeemoSync(source, id);
    }

    /**
     * Automatic refreshes use "-1" as the request id reported to the refresh listener.
     */
    private void getTeemoSync(final String type) {
        getTeemoSync(type, "-1");
    }

    private void getTeemoSync(final String type, final String requestId) {
        LogUtil.i("getTeemoSync:" + type);

        // Without a token no request is made, but onEndRefresh is still sent so the listener's
        // start/end pair closes.
        if (StringUtils.isEmpty(localVariables.getToken())) {
            Logu.e("token == null");
            mMapController.refreshListener.onEndRefresh(requestId);
            return;
        }

        HttpManager.syncTeemoLocation(type, true, new EasyHttpListener<List<PositionBean>>() {
            @Override
            public void onSuccess(List<PositionBean> datas) {
                Logu.e("syncTeemoLocation onSuccess isForground=" + isForground);
                // Results that arrive after stopScheduleRefresh are dropped.
                if (!isForground) {
                    return;
                }

                refreshBindTeemoPostionData(datas);

                // resume and mapauto redraw every bound member and end the refresh; other sources
                // redraw, with delay, only the member whose id matches the controller's current
                // user.
                if ("resume".equals(type) || RefreshSource.mapauto.name().equals(type)) {
                    mMapController.refreshTeemoOverlay(teemoList, true, false);
                    mMapController.refreshListener.onEndRefresh(requestId);
                } else {
                    Logu.d("current id = " + mMapController.getCurrentUserId());
                    for (PositionBean bean : datas) {
                        if (bean.getUser_id().equals(mMapController.getCurrentUserId())) {
                            mMapController.refreshTeemoOverlayDelay(bean);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorkey) {
                mMapController.refreshListener.onEndRefresh(requestId);
            }
        });
    }

    /**
     * Synchronized database load of this user and family's positions; when the query returns null
     * or no rows, the previous teemoList is kept unchanged.
     */
    private synchronized void refreshBindTeemoPostionData() {
        Logu.d();
        List<PositionBean> list = LocationDao.getInstance().queryPoiByUseridAndFamilyId(mContext, localVariables.getLocalUserId(), localVariables.getLocalFamilyId());
        if (list != null && list.size() > 0) {
            Utils.removeDuplicatePosition(list);
            teemoList.clear();
            for (int i = 0; i < list.size(); i++) {
                if (FamilyUtils.getIfBind(list.get(i).getUser_id()) == 1) {
                    teemoList.add(list.get(i));
                }
            }
        }
    }

    /**
     * Like the database load, an empty or null list leaves teemoList untouched; otherwise it is
     * rebuilt from the bound entries only.
     */
    private void refreshBindTeemoPostionData(List<PositionBean> list) {
        if (list != null && list.size() > 0) {
            Utils.removeDuplicatePosition(list);
            teemoList.clear();
            for (int i = 0; i < list.size(); i++) {
                PositionBean bean = list.get(i);
                if (FamilyUtils.getIfBind(bean.getUser_id()) == 1) {
                    BaseOverlay parentOver = mMapController.getSelfRoleOverlay();
                    if (parentOver != null) {
                        MapPoint mp1 = new MapPoint(parentOver.loa[0], parentOver.loa[1]);
                        MapPoint mp2 = new MapPoint(Double.parseDouble(bean.getLongitude()), Double.parseDouble(bean.getLatitude()));

                        double fDistance = MapPoint.calcDistance(mp1, mp2);
                        try {
                            // DecimalFormat("0") rounds to a whole number, e.g. 1234.6 becomes
                            // "1235" and distance 1235; if the text fails to parse as an int, the
                            // distance is left unchanged and the error is logged.
                            bean.setDistance(Integer.parseInt(new DecimalFormat("0").format(fDistance)));
                        } catch (NumberFormatException e) {
                            LogUtil.e(e.getMessage());
                        }
                    }

                    // The raw server coordinates are kept in the Original fields before the bean
                    // is stored.
                    bean.longitudeOriginal = list.get(i).longitude;
                    bean.latitudeOriginal = list.get(i).latitude;
                    teemoList.add(bean);
                }
            }
        }
    }

    /**
     * Updates one member in place: every teemoList entry with the same user_id copies the bean's
     * data. A bean for a user not already in a non-null list is not added. The returned value is
     * teemoList itself.
     */
    public List<PositionBean> refreshBindTeemoPostionData(PositionBean bean) {
        Logu.d("bean=" + bean.getUser_id() + ",[" + bean.getLongitude() + "," + bean.getLatitude() + "]");
        bean.longitudeOriginal = bean.longitude;
        bean.latitudeOriginal = bean.latitude;
        BaseOverlay parentOver = mMapController.getSelfRoleOverlay();
        if (parentOver != null) {
            MapPoint mp1 = new MapPoint(parentOver.loa[0], parentOver.loa[1]);
            MapPoint mp2 = new MapPoint(Double.parseDouble(bean.getLongitude()), Double.parseDouble(bean.getLatitude()));

            double fDistance = MapPoint.calcDistance(mp1, mp2);
            try {
                bean.setDistance(Integer.parseInt(new DecimalFormat("0").format(fDistance)));
            } catch (NumberFormatException e) {
                LogUtil.e(e.getMessage());
            }
        }

        if (teemoList == null) {
            teemoList = new ArrayList<>();
            teemoList.add(bean);
        } else {
            for (PositionBean teemo : teemoList) {
                if (teemo.user_id.equals(bean.user_id)) {
                    teemo.copy(bean);
                }
            }
        }

        return teemoList;
    }

    /**
     * The name of a constant is passed as the sync type; the timer always uses mapauto.
     */
    public enum RefreshSource {
        appauto,
        locate,
        refresh,
        mapauto
    }
}
