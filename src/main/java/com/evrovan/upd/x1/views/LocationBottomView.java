/*
 * Drives the bottom panel of a map location screen: a row of round head icons for tracked members,
 * a detail strip with the member's name, a location-type and accuracy label and an address, and
 * zoom buttons whose enabled state follows the map's zoom. A host-supplied TeemoListener provides
 * positions, head bitmaps and lookups by id, while AngleListener receives camera changes when a
 * head or the overview button is tapped. Selecting a member stores its id in
 * currentSelectedBabyId, which later updates use to filter incoming positions and which
 * refreshLocationInfo uses to mark the selected head in iconMap. Both listeners need to be set
 * before refreshBottomView runs or any head is tapped, and setZoomLevel before
 * setZoomStyle(double). A missing address is fetched asynchronously and shown only if the same
 * member is still selected.
 */
package com.evrovan.upd.x1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.adapter.LocationAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.map.LocationMapController;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationBottomView {
    private String TAG = "LocationBottomView";
    /**
     * Row height last computed by getItemHeight; starts at the plain height of 62 and becomes 73
     * when the first position shows an accuracy stamp.
     */
    private int itemHeight = 62;
    /**
     * Id of the member whose details fill the strip; null until a head is tapped or an id is set,
     * and it is the filter every update method checks.
     */
    String currentSelectedBabyId = null;
    private LinearLayout rolesLayout;
    private ImageView changeview;
    private ImageView zoomInIv;
    private ImageView zoomOutIv;
    private TextView tv_map_current_username;
    private TextView tv_location_type_accuracy;
    private TextView tv_location_time_location;
    /**
     * Zoom bounds from setZoomLevel; both stay 0 until it is called, so setZoomStyle(double) with
     * any level of 0 or more picks the max style until then.
     */
    private double maxLevel;
    private double minLevel;
    private Context mContext;
    private LocationAdapter locationAdapter;

    private LocalVariable lv;

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The parent must be a RelativeLayout holding all the ids looked up in initView, because
     * initView casts it to RelativeLayout.
     */
    public LocationBottomView(View parent) {
        this.mContext = parent.getContext();
        lv = LocalVariable.getInstance();
        initView(parent);
    }

    private View bottom_view_bottom;

    private RelativeLayout rootView;
    private ImageView iv_refresh;
    private TextView tv_location_emergency;
    private LinearLayout layout_location_refresh;

    private void initView(View view) {
        this.rootView = (RelativeLayout) view;
        zoomInIv = (ImageView) view.findViewById(R.id.zoominview);
        zoomOutIv = (ImageView) view.findViewById(R.id.zoomoutview);
        rolesLayout = (LinearLayout) view.findViewById(R.id.ll_rush);
        changeview = (ImageView) view.findViewById(R.id.btn_changeView);
        // The overview button asks the host for the OVERALL angle with no user id; angleListener
        // must already be set or this click fails.
        changeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("location", "locationswitch");
                angleListener.onChangeAngle(LocationMapController.MapAngle.OVERALL, null);
            }
        });
        tv_map_current_username = (TextView) view.findViewById(R.id.tv_map_current_username);
        tv_location_type_accuracy = (TextView) view.findViewById(R.id.tv_location_type_accuracy);
        tv_location_time_location = (TextView) view.findViewById(R.id.tv_location_time_location);
        bottom_view_bottom = view.findViewById(R.id.bottom_view_bottom);
        layout_location_refresh = (LinearLayout) view.findViewById(R.id.layout_location_refresh);
        tv_location_emergency = (TextView) view.findViewById(R.id.tv_location_emergency);
        iv_refresh = (ImageView) view.findViewById(R.id.iv_location_refresh);
    }

    /**
     * Used at the zoom ceiling: zoom-in is disabled so the user can only zoom out.
     */
    private void setMaxZoomStyle() {
        zoomOutIv.setEnabled(true);
        zoomInIv.setEnabled(false);
    }

    /**
     * Used at the zoom floor: zoom-out is disabled so the user can only zoom in.
     */
    private void setMinZoomStyle() {
        zoomInIv.setEnabled(true);
        zoomOutIv.setEnabled(false);
    }

    private void setNormalZoomStyle() {
        zoomInIv.setEnabled(true);
        zoomOutIv.setEnabled(true);
    }

    public void setZoomLevel(double max, double min) {
        Logu.e("maxLevel=" + max + ", minLevel=" + min);
        this.maxLevel = max;
        this.minLevel = min;
    }

    /**
     * Picks a style by comparing with the stored bounds, checking the max first. With max 20 and
     * min 3, level 20 or higher disables zoom-in, level 3 or lower disables zoom-out, and 10
     * enables both. If max is not above min, any level at or above max still takes the max branch.
     */
    public void setZoomStyle(double level) {
        Logu.e("zoom=" + level + ", max=" + maxLevel + ", min=" + minLevel);
        if (level >= maxLevel) {
            setMaxZoomStyle();
        } else if (level <= minLevel) {
            setMinZoomStyle();
        } else {
            setNormalZoomStyle();
        }
    }


    public void setZoomStyle(ZoomStyle style) {
        switch (style) {
            case max:
                setMaxZoomStyle();
                break;
            case min:
                setMinZoomStyle();
                break;
            case normal:
                setNormalZoomStyle();
            default:
                break;
        }
    }

    public enum ZoomStyle {
        max, min, normal
    }

    /**
     * Shows or hides the head row together with the overview button, so both always share one
     * visibility.
     */
    public void setRolesLayoutVisibility(int visibility) {
        rolesLayout.setVisibility(visibility);
        changeview.setVisibility(visibility);
    }

    /**
     * Positions for members other than the selected one are ignored, so a null selection drops
     * every update.
     */
    public void updateRole(final PositionBean teemo) {
        if (!teemo.getUser_id().equals(getCurrentSelectedBabysId())) {
            return;
        }
        Logu.d("id:" + teemo.getUser_id() + ", range:" + teemo.getRange() + ", mode:" + teemo.getMode());

        refreshLocationInfo(teemo);
    }

    /**
     * Only the first position decides the height: 73 when it would show an accuracy stamp,
     * otherwise 62. A null list returns 0 and leaves itemHeight unchanged, while an empty list
     * returns 62.
     */
    public int getItemHeight(List<PositionBean> teemos) {

        if (teemos == null)
            return 0;

        boolean show = false;
        if (teemos.size() > 0) {
            show = showShowTimeStamp(teemos.get(0));

        }
        int h = show ? 73 : 62;
        itemHeight = h;
        LogUtil.d(TAG, "getItemHeight:" + h);
        return h;
    }

    /**
     * True only for a positive range reported for someone other than the local user who is online;
     * refreshLocationInfo uses the same three checks before appending the accuracy text.
     */
    public boolean showShowTimeStamp(PositionBean teemo) {
        return teemo.getRange() > 0
                && !lv.getLocalUserId()
                .equals(teemo.getUser_id())
                && FamilyUtils.getIfOnline(teemo.getUser_id()) == 1;
    }


    /**
     * 选择布克
     *
     * @param userId
     */
    private void chooseTeemo(String userId) {
        // The selection is stored before the host is told, so showRefreshStatus and the later
        // refresh both see the new id. If the host has no position for the id, the strip keeps its
        // old text but the selection has still changed.
        currentSelectedBabyId = userId;
        teemoListener.showRefreshStatus(currentSelectedBabyId);

        PositionBean teemo = teemoListener.getTeemosById(userId);
        if (teemo == null) {
            return;
        }

        refreshLocationInfo(teemo);
    }

    /**
     * Fills the name and the base label from the device record and enables or dims the refresh and
     * emergency controls. Online here means the device record's flag equals 1. It returns the
     * label builder so refreshLocationInfo can append mode and accuracy, or null when no device
     * record exists, which tells callers to stop.
     */
    private StringBuilder refreshUserInfo(String userId) {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
        if (deviceBean == null) {
            return null;
        }
        tv_map_current_username.setText(FamilyUtils.getUserName(userId));
        int isOnline = deviceBean.online == 1 ? 1 : 0;

        StringBuilder sb = new StringBuilder();
        // 海外版本上无权限时要给出tips
        if (deviceBean.gps_switcher == 0 && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
            sb.append("无权限");
        } else if (isOnline == 0) {
            sb.append("未联网");
        }


        tv_location_type_accuracy.setText(sb.toString());
        tv_location_type_accuracy.setVisibility(View.VISIBLE);

        // Offline devices get both controls disabled and drawn at half opacity; online ones are
        // restored to full opacity.
        if (isOnline != 0) {
            layout_location_refresh.setEnabled(true);
            layout_location_refresh.setAlpha(1.0f);

            tv_location_emergency.setEnabled(true);
            tv_location_emergency.setAlpha(1.0f);
        } else {
            layout_location_refresh.setEnabled(false);
            layout_location_refresh.setAlpha(0.5f);

            tv_location_emergency.setEnabled(false);
            tv_location_emergency.setAlpha(0.5f);
        }
        return sb;
    }

    /**
     * @param teemo 刷新地址信息
     */
    private void refreshLocationInfo(PositionBean teemo) {
        Logu.e(TAG,
                "refreshLocationInfo " + teemo.username + ", " + teemo.getAddressInfo() + ", location:" + teemo.getLocation(),
                new Throwable());
        StringBuilder sb = refreshUserInfo(teemo.getUser_id());
        if (sb == null) {
            return;
        }

        // Online state here comes from FamilyUtils.getIfOnline, not the device record used in
        // refreshUserInfo, so the two checks can differ for the same member.
        int isOnline = FamilyUtils.getIfOnline(teemo.getUser_id()) == 1 ? 1 : 0;
        if (isOnline == 1) {

            // Modes 5, 4 and 3 map to Wi-Fi, GPS and base-station labels; any other mode adds
            // nothing.
            if (teemo.getMode() == 5)
                sb.append("Wifi定位");
            else if (teemo.getMode() == 4)
                sb.append("GPS定位");
            else if (teemo.getMode() == 3)
                sb.append("基站定位");
        }


        // The spacer is added only when some text already exists and the member is online, keeping
        // mode and accuracy apart.
        if (sb.length() > 0 && isOnline != 0) {
            sb.append("   ");
        }

        if (teemo.getRange() > 0 && !lv.getLocalUserId()
                .equals(teemo.getUser_id()) && FamilyUtils.getIfOnline(teemo.getUser_id())
                == 1) { // 本地数据不显示
            sb.append(AppContext.getContext()
                    .getString(R.string.tv_accuracy, teemo.getRange() + ""));
        }

        if (isOnline == 0) {
            tv_location_type_accuracy.setTextColor(AppContext.getInstance()
                    .getResources()
                    .getColor(R.color.color_fe5858));
            tv_location_type_accuracy.setBackgroundResource(R.drawable.shape_circle_location_type_offline);
        } else {
            tv_location_type_accuracy.setTextColor(AppContext.getInstance()
                    .getResources()
                    .getColor(R.color.color_0099FB));
            tv_location_type_accuracy.setBackgroundResource(R.drawable.shape_circle_location_type);
        }

        tv_location_type_accuracy.setText(sb.toString());
        tv_location_type_accuracy.setVisibility(View.VISIBLE);
        // Tapping the label opens a help page chosen in showLocationModeInfo for the currently
        // selected member.
        tv_location_type_accuracy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationModeInfo();
            }
        });


        showGeoAddress(teemo, true);

        // Every registered head, including the local user's, is checked so exactly the selected
        // one shows its marker and all others hide it.
        for (Map.Entry<String, View> entry : iconMap.entrySet()) {
            View iv = entry.getValue()
                    .findViewById(R.id.view_select);
            if (entry.getKey()
                    .equals(currentSelectedBabyId)) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the stored address info, followed by the geocoded place name when one exists. With
     * request set and no name yet, a lookup starts and the text shows without the name until it
     * returns.
     */
    private void showGeoAddress(PositionBean pb, boolean request) {
        StringBuilder sb = new StringBuilder();
        sb.append(pb.getAddressInfo());
        if (StringUtils.isNotBlank(pb.location)) {
            sb.append("  ");
            sb.append(pb.location);
        } else if (request) {
            requestLocation(pb);
        }

        tv_location_time_location.setText(sb.toString());
    }

    private void requestLocation(final PositionBean pb) {
        // The result is stored on the bean itself, so later refreshes of the same bean reuse it
        // without a new request. The strip is redrawn only if that member is still selected, and
        // with request false so a success never triggers another lookup. Failures leave the text
        // as it was.
        HttpManager.getGeoAddress(pb.longitude, pb.latitude, new EasyHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                Logu.d("address=" + result);
                if (StringUtils.isNotBlank(result)) {
                    pb.setLocation(result);

                    if (pb.getUser_id().equals(currentSelectedBabyId)) {
                        showGeoAddress(pb, false);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                Logu.d("onFailure");
            }
        });
    }

    /**
     * For each position, finds the head with the same user id and sets its bitmap from the host;
     * ids without a registered head are skipped. The cost grows with list size times the number of
     * heads.
     */
    public void refreshIcons(List<PositionBean> list) {

        int count = list.size();
        for (int i = 0; i < count; i++) {
            for (Map.Entry<String, View> entry : iconMap.entrySet()) {
                String userId = list.get(i).user_id;
                if (entry.getKey()
                        .equals(userId)) {
                    Bitmap bitmap = teemoListener.getBitmapById(userId);
                    View v = entry.getValue();
                    ImageView iv = (ImageView) v.findViewById(R.id.iv_head_pic);
                    iv.setImageBitmap(bitmap);
                    break;
                }
            }
        }
    }

    /**
     * Returns -1, 0 or 1 like Integer.compare; the comparators pass b before a so higher values
     * sort first.
     */
    private static int compareInteger(final int x, final int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Maps user id to its inflated head view; rebuilt on each refreshBottomView and read by
     * refreshLocationInfo and refreshIcons.
     */
    private Map<String, View> iconMap;

    @SuppressLint("InflateParams")
    public boolean refreshBottomView() {
        rolesLayout.removeAllViews();
        if (iconMap == null) {
            iconMap = new HashMap<String, View>();
        } else {
            iconMap.clear();
        }
        List<PositionBean> tempList = teemoListener.getTeemos();

        Logu.e("tempList.size=" + tempList.size());
        // The shared list is sorted as an array copy and then refilled with clear and addAll,
        // because the list iterators of a CopyOnWriteArrayList reject set, which an in-place sort
        // can rely on. Either branch reorders the host's own list.
        if (tempList instanceof CopyOnWriteArrayList) {
            List<PositionBean> temp = Arrays.asList(tempList.toArray(new PositionBean[0]));
            Collections.sort(temp, new Comparator<PositionBean>() {
                @Override
                public int compare(PositionBean a, PositionBean b) {
                    // Online sorts before offline, and the sort is stable, so [A offline, B
                    // online, C offline] becomes [B, A, C].
                    return compareInteger(b.isOnline() ? 1 : 0, a.isOnline() ? 1 : 0);
                }
            });
            tempList.clear();
            tempList.addAll(temp);
        } else {
            Collections.sort(tempList, new Comparator<PositionBean>() {
                @Override
                public int compare(PositionBean a, PositionBean b) {
                    return compareInteger(b.isOnline() ? 1 : 0, a.isOnline() ? 1 : 0);
                }
            });
        }
        List<PositionBean> list = new ArrayList<PositionBean>();

        boolean hasPosition = false;
        if (tempList != null && tempList.size() > 0) {
            list.addAll(tempList);
            hasPosition = true;
        } else {
            // Without positions, the heads are the family's bound babies.
            for (UserInfo.Member member : FamilyUtils.finBindBaby()) {
                // These placeholder beans carry only an id and an icon, with no coordinates, so
                // their heads get no click listener below.
                PositionBean p = new PositionBean();
                p.user_id = member.user_id;
                p.usericon = FamilyUtils.getUserIcon(member.user_id);
                list.add(p);
            }
        }

        if (list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_location_userhead, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_head_pic);
                try {
                    final PositionBean positionBean = list.get(i);
                    // A head matching the current selection shows its marker at once, so a rebuild
                    // keeps the highlight.
                    if (positionBean.getUser_id()
                            .equals(currentSelectedBabyId)) {
                        View vv = view.findViewById(R.id.view_select);
                        vv.setVisibility(View.VISIBLE);
                    }
                    iconMap.put(positionBean.getUser_id(), view);

                    Bitmap bitmap = teemoListener.getBitmapById(positionBean.getUser_id());
                    iv.setImageBitmap(bitmap);

                    // Only heads with both coordinates are tappable; a tap switches the camera to
                    // follow that member, selects them and shows the bottom sheet.
                    if (!StringUtils.isEmpty(positionBean.longitude) && !Utils.isEmpty(positionBean.latitude)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TracLog.opClick("location", "locationswitch");
                                angleListener.onChangeAngle(LocationMapController.MapAngle.FOLLOW, positionBean.user_id);
                                chooseTeemo(positionBean.user_id);
                                showBottom();
                            }
                        });
                    }

                    rolesLayout.addView(view);
                } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        }


        // The local user's head sits in the root layout rather than the row, so it survives
        // removeAllViews and is registered again each time. Tapping it only moves the camera to
        // follow the local user; it does not change the selection.
        final View view = getRootView().findViewById(R.id.layout_parent_head_pic);
        final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_head_pic);
        iconMap.put(lv.getLocalUserId(), view);
        ImageLoader.loadCircler(ivImage, FamilyUtils.getUserIcon(lv.getLocalUserId()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("location", "locationswitch");
                angleListener.onChangeAngle(LocationMapController.MapAngle.FOLLOW, lv.getLocalUserId());
            }
        });

        return hasPosition;
    }

    /**
     * Same effect as tapping a head, except the bottom sheet is not shown here.
     */
    public void setChoiceTeemo(String teemoUserid) {
        TracLog.opClick("location", "locationswitch");

        angleListener.onChangeAngle(LocationMapController.MapAngle.FOLLOW, teemoUserid);
        chooseTeemo(teemoUserid);
    }

    public void chooseTeemo(List<PositionBean> temp) {
    }

    /**
     * 刷新数据
     *
     * @param teemo
     */
    public void updateList(List<PositionBean> teemo) {
        // Refreshes the strip from the first position matching the selection; the rest of the list
        // is ignored.
        for (PositionBean b : teemo) {
            if (b.getUser_id()
                    .equals(currentSelectedBabyId)) {
                refreshLocationInfo(b);
                break;
            }
        }
    }

    /**
     * Single-position form: null is ignored and only the selected member's position redraws the
     * strip.
     */
    public void updateList(PositionBean teemo) {
        if (teemo == null) {
            return;
        }
        if (teemo.getUser_id()
                .equals(currentSelectedBabyId)) {
            refreshLocationInfo(teemo);
        }
    }

    private AngleListener angleListener;

    public interface AngleListener {
        void onChangeAngle(LocationMapController.MapAngle mapAngle, String userId);
    }

    public void setAngleListerner(AngleListener listerner) {
        this.angleListener = listerner;
    }

    private TeemoListener teemoListener;

    public interface TeemoListener {
        List<PositionBean> getTeemos();

        PositionBean getTeemosById(String userid);

        PositionBean getSelfPosition();

        Bitmap getBitmapById(String userId);

        void showRefreshStatus(String userId);

        void onFixLoc(String currentUserId);
    }

    public void setTeemoListener(TeemoListener listerner) {
        this.teemoListener = listerner;
    }

    public String getCurrentSelectedBabysId() {

        return currentSelectedBabyId;
    }

    /**
     * Sets the selection and refreshes only the name, base label and controls; the location text
     * and head markers wait for the next refreshLocationInfo.
     */
    public void setCurrentSelectedBabyId(String userid) {
        Logu.e(new Throwable("setCurrentSelectedBabyId " + userid));
        this.currentSelectedBabyId = userid;
        refreshUserInfo(userid);
    }

    /**
     * Adds the indoor floor view at 34 by 230 dp above the bottom view with 10 dp bottom and 12 dp
     * left margins, hidden at first. A null view is ignored.
     */
    public void setIndoorView(View indoorFloorView) {
        if (indoorFloorView != null) {
            Logu.e("addIndoorView");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 34),
                    Utils.dip2px(mContext, 230));
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
            layoutParams.bottomMargin = Utils.dip2px(mContext, 10);
            layoutParams.leftMargin = Utils.dip2px(mContext, 12);
            rootView.addView(indoorFloorView, layoutParams);

            indoorFloorView.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses a help page for the selected member. Online gets the location-mode explanation;
     * offline gets the FAQ list title, with a page picked by product version when a device record
     * exists. A getIfOnline value other than 1 or 0 leaves title and url unset unless the next
     * check fills them.
     */
    private void showLocationModeInfo() {

        Intent intent = new Intent();
        intent.setClass(mContext, HowDownAppActivity.class);
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(currentSelectedBabyId);

        if (FamilyUtils.getIfOnline(currentSelectedBabyId) == 1) {
            intent.putExtra("url", "http://help.example/web/faqnew/question_3_3_5.html");
            intent.putExtra("title", "定位方式说明");
        } else if (FamilyUtils.getIfOnline(currentSelectedBabyId) == 0) {
            intent.putExtra("title", "常见问题列表");
            if (deviceBean != null) {
                // T1 has its own page; any version outside the listed set and the Joy2 group gets
                // the general page, and the listed versions share another page.
                if (deviceBean.product_version == Constants.ProductionVersionType.T1.getValue()) {
                    intent.putExtra("url", "http://help.example/web/faqnew/question_0_0_4.html");
                } else if (deviceBean.product_version != Constants.ProductionVersionType.T2.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.T2B.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.B2.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.E1.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.M1.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.M1D.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.M1C.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.E2.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.E3.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.Plus.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.PLUS2.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.T3.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.M2.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.M2C.getValue()
                        && !Constants.isJoy2Group(deviceBean.product_version)
                        && deviceBean.product_version != Constants.ProductionVersionType.M2D.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.G1.getValue()
                        && deviceBean.product_version != Constants.ProductionVersionType.JOY.getValue()) {
                    intent.putExtra("url", "http://help.example/web/faqnew/question.html");
                } else {
                    intent.putExtra("url", "http://help.example/web/faqnew/question_1_0_8.html");
                }
            } else {
                intent.putExtra("url", "http://help.example/web/faqnew/question.html");
            }
        }
        // An M2 device with GPS switched off overrides both title and url whatever the online
        // state, since this runs after the branches above.
        if (deviceBean != null && deviceBean.gps_switcher == 0
                && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
            intent.putExtra("title", StringUtils.getString(R.string.tv_no_loc_authority_tips));
            intent.putExtra("url", "http://help.example/web/faqnew/oversea/question.html");
        }
        intent.putExtra("from", "LocationActivity");
        // NEW_TASK lets the start work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void showBottom() {
        if (bottom_view_bottom != null)
            bottom_view_bottom.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        if (bottom_view_bottom != null)
            bottom_view_bottom.setVisibility(View.GONE);
    }

    /**
     * isShown is false if any ancestor is hidden or the view is detached, so this can be false
     * even after showBottom.
     */
    public boolean bottomIsShown() {
        return bottom_view_bottom != null && bottom_view_bottom.isShown();
    }
}
