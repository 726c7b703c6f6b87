/*
 * Shows one user's position as a map marker by inflating a head-icon layout, wrapping it in an
 * annotation view taken from the map view, and moving that annotation to the user's coordinates.
 * The shared loa array holds the current [longitude, latitude] pair that show, showOnMap and
 * movePop read, so it is set from the bean before any display call. Position updates first go to
 * the group listener: if it claims the user, only invalidate is called; otherwise the marker is
 * shown and repositioned. Online state dims the head icon and hides the center dot.
 */
package com.evrovan.upd.x1.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.utils.CoordinateTransformUtil;
import com.evrovan.upd.x1.utils.FamilyUtils;

/**
 * 角色
 */
public class RoleOverlay extends BaseOverlay {

    public PositionBean positionBean;

    public ImageView headicon;

    public ImageView locAccuracyIv;

    public ImageView centerDot;

    public double longitude;

    public double latitude;


    /**
     * initData must run before initView, because initView passes mMapView to the annotation view
     * factory.
     */
    public RoleOverlay(final X1MapView mapview, PositionBean bean, GroupListener listener) {
        super(mapview);
        initData(mapview, bean, listener);
        initView();
    }

    private void setupView() {
        FamilyUtils.getUserIcon(positionBean.getUser_id());
        if (groupListener != null) {
            // The bitmap comes only from the listener; without one the head icon keeps its current
            // image.
            headicon.setImageBitmap(groupListener.getBitmapById(positionBean.getUser_id()));
        }
        updateOnlineState();
    }

    private void initData(X1MapView mapView, PositionBean bean, GroupListener listener) {
        this.mMapView = mapView;
        this.positionBean = bean;

        this.groupListener = listener;

        // Gives the marker coordinates straight away, since show and movePop index loa[0] and
        // loa[1] without a null check.
        loa = positionBean.getRealLocation();
    }

    private void initView() {
        headview = LayoutInflater.from(mContext).inflate(R.layout.locationicon, null);
        headicon = (ImageView) headview.findViewById(R.id.iv_role_head);
        locAccuracyIv = (ImageView) headview.findViewById(R.id.iv_accuracy);
        centerDot = (ImageView) headview.findViewById(R.id.center);
        annov = X1AnnotationView.getAnnotationView(mMapView, mContext);
        annov.setOffsetY(OFFSET_Y);
        //将dp转为px
        width = DensityUtil.dip2px(100.0F);
        height = DensityUtil.dip2px(100.0F);
        Logu.e("width=" + width + "height=" + height);
    }

    public void setOnlyDotVisibility(int visible) {
        headicon.setVisibility(visible);
        // The accuracy circle appears only when both the overlay and the requested head visibility
        // are VISIBLE; the annotation itself is made visible either way, so the center dot still
        // shows.
        if (getVisibility() == View.VISIBLE && visible == View.VISIBLE) {
            annov.showAccuracy(true);
        } else {
            annov.showAccuracy(false);
        }
        annov.setVisibility(View.VISIBLE);
    }

    public void setVisibleNoAccuracy() {
        headicon.setVisibility(View.VISIBLE);
        annov.showAccuracy(false);
        annov.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新显示marker，并将地图移动到该marker位置
     *
     * @param onlyTime 只更新时间
     */
    public void updateLocationAndShow(PositionBean positionBean, boolean onlyTime) {
        Logu.d("id:" + positionBean.getUser_id() + ", onlyTime=" + onlyTime);
        // With onlyTime true, the stored position and grouping are left untouched and only the
        // online styling is refreshed.
        if (!onlyTime) {
            updateLocationAndShow(positionBean);
        }
        updateOnlineState();
    }

    private void updateOnlineState() {
        // Offline users get half alpha (128 of 255) and an INVISIBLE dot, which still keeps its
        // layout space.
        if (!positionBean.isOnline) {
            headicon.setImageAlpha(128);
            centerDot.setVisibility(View.INVISIBLE);
        } else {
            headicon.setImageAlpha(255);
            centerDot.setVisibility(View.VISIBLE);
        }
    }


    public void updateLocationAndShow(PositionBean positionBean) {
        this.positionBean = positionBean;
        this.loa = positionBean.getRealLocation();
        // When doGroup returns true, the listener takes this user over and the overlay is not
        // shown; invalidate runs in both branches.
        if (groupListener != null && groupListener.doGroup(positionBean)) {
            // The Throwable is only logged to capture a stack trace; it is never thrown.
            Logu.e(new Throwable(positionBean.username + " in group"));
            groupListener.invalidate();
        } else {
            Logu.e(new Throwable(positionBean.username + " not in group"));
            showOnMap();
            if (groupListener != null) {
                groupListener.invalidate();
            }
        }
    }

    /**
     * 刷新显示marker，并将地图移动到该marker位置  监听信息
     */
    public void updateLocationAndShow(String action, PositionBean positionBean) {
        this.positionBean.getRange();
        this.positionBean.getStamp();
        updateLocationAndShow(positionBean);
    }

    public void updateLocationAndShow(MapLocation mapLocation) {
        Logu.d();
        // A null location leaves loa unchanged, so the marker is redrawn at its previous point;
        // this path skips grouping.
        setLocationData(mapLocation);
        showOnMap();
    }

    /**
     * 刷新显示marker，并将地图移动到该marker位置
     */
    public void updateLocationAndMove() {
        Logu.d();
        show();
        // loa is re-read after show(), so a first-time add places the annotation at the old loa
        // and movePop then shifts it to the bean's location.
        loa = positionBean.getRealLocation();
        if (annov != null) {
            setupView();
            annov.movePop(loa[0], loa[1], false);
        }
    }

    /**
     * 刷新数据
     */
    private void setLocationData(MapLocation mapLocation) {
        if (mapLocation != null) {
            longitude = (mapLocation.getLon());
            latitude = (mapLocation.getLat());
            loa = new double[]{longitude, latitude};
            Logu.e("setLocationData[" + loa[0] + "," + loa[1] + "]");
        }
    }

    /**
     * 显示在地图上
     */
    public void showOnMapNoAnim() {
        // Outside China the annotation is removed from the map, but movePop is still called on it.
        if (CoordinateTransformUtil.outOfChina(loa[0], loa[1])) {
            mMapView.removeAnnotationView(annov);
        }
        annov.movePop(loa[0], loa[1], false);
    }


    private void show() {
        setVisibility(View.VISIBLE);
        // Adds the annotation only once; later calls just reposition it through movePop.
        if (!annov.isAddOnMap()) { //尚未添加到地图上
            annov.show(headview, width, height, loa[0], loa[1]);
            mMapView.addAnnotationView(annov);
        }
    }

    public void showOnMap() {
        // overlayContent is cleared and rebuilt as text of the form "id:<id>,name:<name>,
        // location:[<lon>,<lat>]".
        overlayContent.delete(0, overlayContent.length());
        overlayContent.append("id:").append(positionBean.user_id).append(",").append("name:").append(positionBean.username)
                .append(", location:[").append(loa[0]).append(",").append(loa[1]).append("]");
        show();
        if (CoordinateTransformUtil.outOfChina(loa[0], loa[1])) { //如果在国外 移除标注
            mMapView.removeAnnotationView(annov);
        }
        setupView();
        // Movement is animated only while the overlay is VISIBLE.
        annov.movePop(loa[0], loa[1], getVisibility() == View.VISIBLE);
        // The accuracy circle uses the bean's range only for online users and is hidden for
        // offline ones.
        if (positionBean.isOnline) {
            Logu.e("", "showAccuracy id:" + positionBean.getUser_id());
            annov.showAccuracy(positionBean.range);
        } else {
            annov.showAccuracy(false);
        }
    }
}
