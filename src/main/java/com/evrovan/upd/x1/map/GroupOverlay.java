/*
 * Draws one map marker for several teammates, showing up to three head images at the mean of their
 * locations. addPositionBeans replaces the members, recomputes the centre and log text, fills the
 * heads from groupListener, then setupView creates or moves annov and showOnMap adds or removes it
 * by the region check. refreshHeadLevel moves one member to the front slot and raises the marker's
 * z order.
 */
package com.evrovan.upd.x1.map;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.utils.CoordinateTransformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 队友聚合控件
 */
public class GroupOverlay extends BaseOverlay {
    //限制最多显示3个头像
    private static final int MAX_ROLE_COUNT = 3;
    /**
     * Slot i shows member i of list, so only the first three members get a head.
     */
    private ImageView role_heads[];

    /**
     * Own copy of the members; addPositionBeans replaces its contents and refreshHeadLevel
     * reorders it in place.
     */
    private List<PositionBean> list = null;

    public GroupOverlay(X1MapView mapview2, GroupListener groupListener) {
        super(mapview2);
        this.groupListener = groupListener;

        init();
    }

    private void init() {
        list = new ArrayList<>();
        initView();
    }

    private void initView() {
        headview = LayoutInflater.from(mContext).inflate(R.layout.groupicon, null);
        // Measuring with zero (unspecified) specs gives the layout's natural size, which replaces
        // the screen-based size from the base constructor.
        headview.measure(0, 0);
        this.width = headview.getMeasuredWidth();
        this.height = headview.getMeasuredHeight();
        Logu.e("GroupOverlay width=" + width + ", height=" + height);
        role_heads = new ImageView[MAX_ROLE_COUNT];
        role_heads[0] = (ImageView) headview.findViewById(R.id.iv_role_head1);
        role_heads[1] = (ImageView) headview.findViewById(R.id.iv_role_head2);
        role_heads[2] = (ImageView) headview.findViewById(R.id.iv_role_head3);
        // annov is still null here, so this does nothing; the marker is first shown through
        // showOnMap.
        setVisibility(View.INVISIBLE);
    }

    public void addPositionBeans(List<PositionBean> list) {
        if (list == null) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (PositionBean up : list) {
            ids.append("[" + up.getUser_id() + "," + up.getUsername() + "]");
        }
        Logu.e("addPositionBeans " + ids.toString());
        // The caller's list is copied, so later changes to it don't reach this overlay.
        this.list.clear();
        this.list.addAll(list);
        computeCenter(this.list);

        // Two members show heads 0 and 1 and set head 2 to GONE; five members fill all three slots
        // and leave two without a head.
        for (int i = 0; i < MAX_ROLE_COUNT; i++) {
            if (i < list.size()) {
                role_heads[i].setVisibility(View.VISIBLE);
                PositionBean roleBean = list.get(i);
                Logu.e(roleBean.username + ", groupListener=" + groupListener + ", " + this);
                if (groupListener != null) {
                    Bitmap bmp = groupListener.getBitmapById(roleBean.getUser_id());
                    Logu.e("addPositionBeans " + roleBean.username + ", bmp=" + bmp);
                    role_heads[i].setImageBitmap(bmp);
                    updateOnlineState(roleBean, role_heads[i]);
                }
            } else {
                role_heads[i].setVisibility(View.GONE);
            }
        }
        // setupView runs first so annov exists before showOnMap reads it.
        setupView();
        showOnMap();
    }

    private void computeCenter(List<PositionBean> positionBeanList) {
        this.loa[0] = this.loa[1] = 0;
        for (PositionBean up : positionBeanList) {
            double[] latlon = up.getRealLocation();
            this.loa[0] += latlon[0];
            this.loa[1] += latlon[1];
        }
        // The centre is the plain mean, e.g. (30.0, 120.0) and (31.0, 121.0) give (30.5, 120.5).
        this.loa[0] = this.loa[0] / positionBeanList.size();
        this.loa[1] = this.loa[1] / positionBeanList.size();
        // The log text is rebuilt from scratch for each new member set.
        overlayContent.delete(0, overlayContent.length());
        for (PositionBean up : positionBeanList) {
            overlayContent.append("name:").append(up.getUsername()).append(", id:").append(up.getUser_id()).append(" | ");
        }
        overlayContent.append("[").append(this.loa[0]).append(",").append(this.loa[1]).append("]");
        Logu.d(overlayContent.toString());
    }

    private void showOnMap() {
        Logu.d();
        // annov stays non-null after removal, so it is shown and added back here once the centre
        // is inside the region again; the following setupView only moves it.
        if (CoordinateTransformUtil.outOfChina(loa[0], loa[1])) {
            // Outside the region the marker leaves the map but annov is kept, and setVisibility
            // below still marks it visible.
            mMapView.removeAnnotationView(annov);
        } else if (!annov.isAddOnMap()) {
            annov.show(headview, width, height, loa[0], loa[1]);
            mMapView.addAnnotationView(annov);
        }
        setupView();
        setVisibility(View.VISIBLE);
    }

    private void setupView() {
        Logu.d("[" + loa[0] + "," + loa[1] + "] " + this);
        // The first call obtains the annotation view and places it at the centre; later calls only
        // move it there.
        if (annov == null) {
            annov = X1AnnotationView.getAnnotationView(mMapView, mContext);
            annov.show(headview, width, height, loa[0], loa[1]);
            mMapView.addAnnotationView(annov);
        } else {
            annov.movePop(loa[0], loa[1], false);
        }
    }

    /**
     * 根据在线状态刷新头像图片的透明度
     */
    private void updateOnlineState(PositionBean roleBean, ImageView head) {
        if (!roleBean.isOnline) {
            // Offline members are drawn at 128 of 255 alpha, about half transparent.
            head.setImageAlpha(128);
        } else {
            head.setImageAlpha(255);
        }
    }

    public void clear() {
        // Empties only the member list; heads and annotation view keep what they showed.
        list.clear();
    }

    public List<PositionBean> getList() {
        return list;
    }

    public boolean isExist(String userId) {
        // Only INVISIBLE counts as hidden, so a GONE group is still searched.
        if (getVisibility() == View.INVISIBLE) {
            return false;
        }
        boolean exist = false;
        for (PositionBean roleBean : list) {
            if (roleBean.user_id.equals(userId)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public int refreshHeadLevel(String userId, int z_order) {
        int index = 0;
        for (PositionBean roleBean : list) {
            if (roleBean.getUser_id().equals(userId)) {
                break;
            }
            index++;
        }
        // If the user isn't a member, index equals the list size and z_order comes back unchanged.
        // E.g. [A, B, C] with C becomes [C, B, A], and z_order 5 becomes 6 for bringToFront and is
        // returned.
        if (index < list.size()) {
            PositionBean mainRole = list.get(0);
            list.set(0, list.get(index));
            list.set(index, mainRole);

            for (int i = 0; i < MAX_ROLE_COUNT; i++) {
                if (i < list.size()) {
                    role_heads[i].setVisibility(View.VISIBLE);
                    PositionBean roleBean = list.get(i);
                    if (groupListener != null) {
                        role_heads[i].setImageBitmap(groupListener.getBitmapById(roleBean.getUser_id()));
                        updateOnlineState(roleBean, role_heads[i]);
                    }
                } else {
                    role_heads[i].setVisibility(View.GONE);
                }
            }
            setupView();
            z_order++;
            annov.bringToFront(z_order);
        }
        return z_order;
    }

}
