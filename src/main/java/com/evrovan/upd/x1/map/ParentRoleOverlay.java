/*
 * Draws one person's marker on the map: a head image with a rotatable arrow inside an annotation
 * view placed at loa, a longitude/latitude pair. The position can come from the bean's
 * getRealLocation or from a live MapLocation. showOnMap redraws the marker after each update. The
 * marker is removed while the point is outside China and re-added when it returns. An accuracy
 * ring appears only for members other than the local user, and only while enable is set.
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

public class ParentRoleOverlay extends BaseOverlay {
    public ImageView headicon;
    public PositionBean positionBean;
    private ImageView iv_arrow;

    public ParentRoleOverlay(X1MapView mapView, PositionBean bean, GroupListener groupListener) {
        super(mapView);
        this.groupListener = groupListener;
        mMapView = mapView;
        positionBean = bean;
        // loa must be set before initView, because the annotation is first shown at loa[0],
        // loa[1].
        loa = positionBean.getRealLocation();
        initView();
        setupView();
    }

    private void initView() {
        headview = LayoutInflater.from(mContext).inflate(R.layout.locationicon_parent, null);
        headicon = (ImageView) headview.findViewById(R.id.iv_role_head);
        iv_arrow = (ImageView) headview.findViewById(R.id.iv_arrow);
        annov = X1AnnotationView.getAnnotationView(mMapView, mContext);
        // When the overlay is disabled the marker is created but kept invisible.
        if (!enable) {
            this.setVisibility(View.INVISIBLE);
        }
        annov.setOffsetY(OFFSET_Y);
        // The marker is drawn as a 50 dp square, shifted vertically by OFFSET_Y.
        annov.show(headview, DensityUtil.dip2px(50), DensityUtil.dip2px(50), loa[0], loa[1]);
        mMapView.addAnnotationView(annov);
    }

    private void setupView() {
        FamilyUtils.getUserIcon(positionBean.getUser_id());
        // The head image comes from the group listener by user id; with no listener the image is
        // left as inflated.
        if (groupListener != null)
            headicon.setImageBitmap(groupListener.getBitmapById(positionBean.getUser_id()));
    }

    public void updateLocationAndShow(PositionBean positionBean) {
        this.positionBean = positionBean;
        this.loa = positionBean.getRealLocation();
        showOnMap();
    }

    public void updateLocationAndShow() {
        updateLocationAndShow(this.positionBean);
    }

    /**
     * A null location leaves loa as it was, so updateLocationAndShow still redraws at the previous
     * point.
     */
    private void setLocationData(MapLocation location) {
        if (location != null) {
            this.loa = new double[]{location.getLon(), location.getLat()};
            Logu.e("setLocationData[" + this.loa[0] + "," + this.loa[1] + "]");
        }
    }

    public void updateLocationAndShow(MapLocation location) {
        Logu.d();
        setLocationData(location);
        showOnMap();
    }

    public void showOnMap() {
        // overlayContent is rebuilt on every call to describe the id, name and current location.
        overlayContent.delete(0, overlayContent.length());
        overlayContent.append("id:").append(positionBean.user_id).append(",")
                .append("name:").append(positionBean.username).append(", location:[")
                .append(loa[0]).append(",").append(loa[1]).append("]");

        // Outside China the annotation is removed and the method returns early, skipping the
        // redraw and visibility changes; a later call inside China re-shows and re-adds it.
        if (CoordinateTransformUtil.outOfChina(loa[0], loa[1])) {
            mMapView.removeAnnotationView(annov);
            return;
        } else if (!annov.isAddOnMap()) {
            annov.show(headview, DensityUtil.dip2px(50), DensityUtil.dip2px(50), loa[0], loa[1]);
            mMapView.addAnnotationView(annov);
        }

        setupView();
        Logu.e("self location:" + loa[0] + "," + loa[1]);
        // The third argument reflects the visibility from before this call, since
        // setVisibility(VISIBLE) only runs afterwards.
        annov.movePop(loa[0], loa[1],
                getVisibility() == View.VISIBLE ? true : false);
        setVisibility(View.VISIBLE);

        // The local user's own marker never shows an accuracy ring; others show their range only
        // while enable is true.
        if (positionBean.getUser_id().equals(localVariables.getLocalUserId())) {
            annov.showAccuracy(false);
        } else {
            if (enable) {
                Logu.e("", "showAccuracy id:" + positionBean.getUser_id());
                annov.showAccuracy(positionBean.range);
            } else {
                annov.showAccuracy(false);
            }
        }
    }

    /**
     * Rotates only the arrow image, then moves the marker again to the current loa so the change
     * is redrawn.
     */
    public void setRotateAngle(float angle) {
        Logu.d("setRotateAngle:" + angle);
        iv_arrow.setRotation(angle);
        annov.movePop(loa[0], loa[1],
                getVisibility() == View.VISIBLE ? true : false);
    }
}
