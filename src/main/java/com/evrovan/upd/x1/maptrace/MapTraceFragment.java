/*
 * Shows one bound child's movement trace for a single day on a map, with a row of child heads,
 * previous-day and next-day buttons, and a pop-up calendar limited to roughly the last 30 days.
 * onCreate builds and subscribes the presenter, then initData reads the selected child, date and
 * origin page from the arguments. onCreateView inflates the layout once but rebuilds the map, head
 * row and calendar each time. onResume and every date or child change call refreshData, which asks
 * the presenter for the trace. The presenter answers through showBabyTraceSuccess or
 * showBabyTraceFailed, which clear the map overlays and then draw the trace or recentre the map.
 * currentDate, startDate, endDate, currentBabyId and centerCoordinate are the state these steps
 * share.
 */
package com.evrovan.upd.x1.maptrace;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.weiget.CalendarView;
import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.map.mobile.engine.core.MapController;
import com.evrovan.map.mobile.engine.core.MapStatus;
import com.evrovan.map.mobile.engine.core.MapView;
import com.evrovan.map.mobile.engine.core.MapViewStatusChangeListener;
import com.evrovan.map.mobile.engine.core.OverLine;
import com.evrovan.map.mobile.engine.core.OverPoint;
import com.evrovan.map.mobile.engine.core.Overlay;
import com.evrovan.map.mobile.engine.core.Pixel;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.map.mobile.engine.utils.ViewUtils;
import com.evrovan.map.mobile.geometry.GeoPoint;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.DotImageView;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 描述： 运动轨迹
 */

public class MapTraceFragment extends BaseFragment implements MapTraceContact.View, View.OnClickListener {
    private static final String TAG = "MapTraceFragment";
    public ImageView status_bar, iv_left, iv_right;
    public TextView tv_title;
    public TextView tv_last_day,tv_current_day,tv_next_day,tv_info_toast;
    public RelativeLayout rl_current_day;
    public LinearLayout view;
    public ImageView iv_arrow;
    public ImageView btn_zoomOut, btn_zoomIn;
    public RelativeLayout  mapContainer;
    public LinearLayout ll_roles;
    public LinearLayout ll_calender;
    public MapView mapView;
    public Bitmap mLastSelectBitmap = null;
    public Bitmap mCurrentSelectBitMap = null;
    /**
     * Screen point used as the anchor for the animated zoom in moveMap2IncludePoint; set once in
     * initData.
     */
    public Pixel centerPixel;
    /**
     * Runs the zoom-button updates after a map gesture ends, and the trace reload that waits for
     * the head animation.
     */
    public Handler mHandler = new Handler();
    /**
     * Trace from the last successful load. Dot i on the map matches points[i] here, which
     * getBabyTraceInterval relies on.
     */
    public BabyTrace mBabyTrace;
    /**
     * Map centre kept on the fragment, so a recreated MapView in setupView can be put back where
     * the last trace left it.
     */
    private Coordinate centerCoordinate, currentDevicePos;
    /**
     * Written once by the layout listener in setupView and zero until the map container has been
     * laid out.
     */
    public int mapWidth, mapHeight;
    /**
     * Zoom level last applied by moveMap2IncludePoint, so the zoom animation runs only when the
     * level changes. Starts at 0.0.
     */
    public double currentz;
    protected MapTraceContact.Presenter mPresenter;
    /**
     * lastSelectBabyId holds the child selected before the current one, so animationSelect knows
     * which head to shrink.
     */
    public String currentBabyId,lastSelectBabyId;
    public List<UserInfo.Member> babyArray = new ArrayList<>();
    /**
     * startDate and endDate bound the days that can be loaded. currentDate is the day being shown
     * and must lie between them.
     */
    public Date currentDate,startDate,endDate;
    public CalendarView mCalendarView;
    /**
     * Origin page read from the FROM argument. The back button compares it with FROM_LOCATION.
     */
    private String from = "";
    public static final String FROM = "FROM_PAGE";
    public static final String FROM_LOCATION = "FROM_LOCATION_PAGE";
    /**
     * Argument keys read by initData. newInstance callers put the child id under CURRENTUSERID and
     * a millisecond time under TIMESTAMP.
     */
    public static final String CURRENTUSERID = "currentUserId";
    public static final String TIMESTAMP = "timeStamp";
    public static final String FROM_DAYNAMIC_FLOW = "FROM_DAYNAMIC_FLOW";
    /**
     * Head-switch animation. Head clicks are ignored while it is running.
     */
    ValueAnimator animator = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MapTracePresenter(this);
        mPresenter.subscribe();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = (LinearLayout) inflater.inflate(R.layout.fragment_map_trace, container, false);
            initView(view);
        }
        setupView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Compares only the day parts, so any time of day on startDate or endDate still counts as
     * inside the window. Out-of-range days show the 30-day toast and send no request. The date is
     * passed as yyyyMMdd.
     */
    public void refreshData() {
        if (TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                <= TimestampUtils.cutDate2YearMonthDay(endDate).getTime()
                && TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                >= TimestampUtils.cutDate2YearMonthDay(startDate).getTime()) {
            String token = lv.getToken();
            getPresenter().getBabyTrace(getCurrentDateStr(), currentBabyId, token);
        } else {
            showCustomToast("只能显示最近30天的运动轨迹哦~");
        }
    }

    public void setupView() {
        StatusBarUtils.setStatusBar(getActivity(), true);
        RelativeLayout titleView  = view.findViewById(R.id.title);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        // Pushes the title bar down by the status bar height so it sits below the status bar.
        layoutParam.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());
        titleView.setLayoutParams(layoutParam);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_title.setText(getString(R.string.history_trace));
        tv_last_day.setOnClickListener(this);
        tv_next_day.setOnClickListener(this);
        rl_current_day.setOnClickListener(this);
        ll_calender.setOnClickListener(this);
        btn_zoomOut.setOnClickListener(this);
        btn_zoomIn.setOnClickListener(this);
        tv_info_toast.setVisibility(View.GONE);
        //监听mapContainer的宽高
        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapWidth = mapContainer.getWidth();
                mapHeight = mapContainer.getHeight();
                mapContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // When the inflated view is reused, the previous MapView is still in the container and is
        // removed before a new one is added.
        if (mapView != null) {
            mapContainer.removeView(mapView);
        }
        mapView = new MapView(getActivity(), Constants.SAVEMAPSTYLEPATH);
        mapContainer.addView(mapView);
        // Limits zooming out to level 3. The min-zoom check in the status listener compares
        // against this value.
        mapView.getCamera().setZoomMin(3);
        mapView.getGpsView().setDirectionViewVisable(false);
        mapView.getGpsView().setPointViewVisable(false);
        mapView.getUISettings().getScaleBar().setVisibility(View.GONE);
        mapView.getGesture().setEnableRotateX(false);
        mapView.getGesture().setEnableRotateZ(false);
        // Starts on layer 1, one of the two states changeLayer switches between.
        mapView.setLayerVisable(1, true);
        mapView.addMapStatusChangeListener(new MapViewStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChanging(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinished(final MapStatus mapStatus) {
                TracLog.opDrag("fence", "fencedragmap");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //记录新的地图中心
                        if (centerCoordinate != null && centerCoordinate != mapStatus.center) {
                            centerCoordinate = mapStatus.center;
                        }
                        if (mapView != null) {
                            // The zoom level is rounded before comparing. For example, with a max
                            // of 19, a level of 18.6 rounds to 19, so the max style disables
                            // zoom-in.
                            if (Math.round(mapStatus.zoomLevel) == mapView.getCamera().getZoomMax()) {
                                //最大级别
                                setMaxZoomStyle();
                            } else if (Math.round(mapStatus.zoomLevel) == mapView.getCamera().getZoomMin()) {
                                //最小级别
                                setMinZoomStyle();
                            } else {
                                //正常级别
                                setNormalZoomStyle();
                            }
                        }
                    }
                });
            }
        });
        // Restores the centre from the previous trace or from initData after the map is recreated.
        if(centerCoordinate != null){
            mapView.setCenter(centerCoordinate.getX(), centerCoordinate.getY());
        }
        refreshRoles();
        initCanlender();
        // Runs last so the day buttons and the date label match currentDate once the calendar has
        // been set up.
        change2Date(currentDate);
    }

    /**
     * Limits the calendar to startDate..endDate and opens it at currentDate, using the first three
     * array elements joined with dots. It is called again each time the calendar is shown.
     */
    public void initCanlender() {
        int[] dateArra = CalendarUtil.getDateArra(currentDate);
        String startDateStr = TimestampUtils.getDateStr(startDate);
        String endDateStr = TimestampUtils.getDateStr(endDate);
        LogUtil.d(TAG, "initCanlender - startDate:" + startDateStr + ",date:" + startDate + "\nendDate:" + endDateStr + ",date:" + endDate);
        mCalendarView
                .setStartEndDate(startDateStr, endDateStr)
                .setInitDate(dateArra[0] + "." + dateArra[1])
                .setSingleDate(dateArra[0] + "." + dateArra[1] + "." + dateArra[2])
                .init();
        mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
            }
        });
        mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, final DateBean date) {
                // Only items of type 1 react to a tap. Every other type is ignored.
                if (date.getType() != 1) {
                    return;
                }
                // The date switches and the reload starts only after the calendar has finished
                // fading out.
                hideCalendar(new DefaultAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        change2Date(convert2Date(date));
                        refreshData();
                    }
                });
            }
        });
    }

    public void checkArrowState() {
        if (ll_calender.getVisibility() == View.VISIBLE) {
            iv_arrow.setImageResource(R.drawable.btn_calender_up);
        } else {
            iv_arrow.setImageResource(R.drawable.btn_calender_down);
        }
    }

    /**
     * Builds a yyyyMMdd string from the solar year, month and day and zero-pads a month or day
     * below 10. For example, month 3 and day 7 become 03 and 07. If parsing fails it returns the
     * current time.
     */
    public Date convert2Date(DateBean dateBean) {
        String date = "";
        date = date + dateBean.getSolar()[0];

        if (dateBean.getSolar()[1] / 10 == 0) {
            date = date + "0";
        }
        date = date + dateBean.getSolar()[1];
        if (dateBean.getSolar()[2] / 10 == 0) {
            date = date + "0";
        }
        date = date + dateBean.getSolar()[2];
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date tmpDate = new Date();
        try {
            tmpDate = format.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpDate;
    }

    /**
     * Does nothing for a null coordinate, for example when the presenter has no position for the
     * child.
     */
    public void move2Center(Coordinate coordinate) {
        if (coordinate != null) {
            mapView.setCenter(coordinate.getX(), coordinate.getY());
        }
    }

    public void initData() {
        // Default child is the first bound one. The centre below is looked up for this default
        // before the arguments can pick another child.
        babyArray = FamilyUtils.finBindBaby();
        if (babyArray != null && babyArray.size() > 0) {
            currentBabyId = babyArray.get(0).user_id;
        }
        centerCoordinate = getPresenter().getCoord4UserId(currentBabyId);
        long timStamp = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null when the key is missing. The blank check further down then
            // falls back to the first child.
            currentBabyId = bundle.getString(CURRENTUSERID);
            timStamp = bundle.getLong(TIMESTAMP);
            from = bundle.getString(FROM);
        }

        // A timestamp of 0, or no arguments, means today.
        if(timStamp ==0){
            currentDate = new Date();
        }else{
            currentDate = new Date(timStamp);
        }
        endDate = new Date();
        // 30L forces long arithmetic: 30*24*60*60*1000 = 2,592,000,000 ms, which is more than the
        // int maximum of about 2.147 billion.
        startDate = new Date(endDate.getTime()-30L*24*60*60*1000);//最新30天，第一天的日期
        // An argument date older than the 30-day window moves startDate back to it, so that day
        // stays loadable.
        if(currentDate.getTime()<startDate.getTime()){//选择的日期早于30天前，则从该日期开始
            startDate = currentDate;
        }
        if(babyArray.size() == 0){
            showCustomToast("未绑定糖猫");
        }else if(StringUtils.isBlank(currentBabyId)){
            currentBabyId = babyArray.get(0).user_id;
        }
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        int bottomToolBarHeight = Utils.dip2px(getActivity(), 65);
        // Centre of the area between the status bar and a 65 dp bottom bar. For example, 1080x1920
        // with a 72 px status bar and 195 px bar height gives about (540, 826).
        centerPixel = new Pixel(screenWidth / 2, (screenHeight - statusBarHeight - bottomToolBarHeight) / 2);
        mCurrentSelectBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_unlock);
        mLastSelectBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_face_unlock);
    }

    public void initView(View view) {
        status_bar = (ImageView) view.findViewById(R.id.fragment_status_bar);
        iv_left = (ImageView) view.findViewById(R.id.fragment_base_title_left_iv);
        iv_right = (ImageView) view.findViewById(R.id.fragment_base_title_right_iv);
        tv_title = (TextView) view.findViewById(R.id.fragment_base_title_tv);
        // The right title icon acts as the map layer toggle; see changeLayer.
        iv_right.setImageResource(R.drawable.selector_fence_wx);
        iv_right.setVisibility(View.VISIBLE);
        tv_last_day = (TextView) view.findViewById(R.id.tv_last_day);
        rl_current_day = (RelativeLayout) view.findViewById(R.id.rl_current_day);
        tv_current_day = (TextView) view.findViewById(R.id.tv_current_day);
        tv_next_day = (TextView) view.findViewById(R.id.tv_next_day);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        btn_zoomOut = (ImageView) view.findViewById(R.id.btn_zoomout);
        btn_zoomIn = (ImageView) view.findViewById(R.id.btn_zoomin);
        mapContainer = (RelativeLayout) view.findViewById(R.id.map_container);
        ll_roles = (LinearLayout) view.findViewById(R.id.ll_roles);
        ll_calender = (LinearLayout) view.findViewById(R.id.ll_calender);
        mCalendarView = (CalendarView) view.findViewById(R.id.calendar);
        tv_info_toast = view.findViewById(R.id.tv_info_toast);
    }

    /**
     * Rebuilds one head per child in babyArray order. findImageViewByUserId depends on row child i
     * being babyArray entry i. The selected head is 80 dp and the others are 44 dp, the two ends
     * of animationSelect.
     */
    public void refreshRoles() {
        ll_roles.removeAllViews();
        if (babyArray == null) {
            return;
        }
        for (int i = 0; i < babyArray.size(); i++) {
            final UserInfo.Member baby = babyArray.get(i);
            final DeviceBean deviceBean = FamilyUtils.getDeviceBean(baby.user_id);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.include_baby_head, null);
            final ImageView headView = (ImageView) itemView.findViewById(R.id.iv_headview);
            if (baby.user_id.equals(currentBabyId)) {
                // Also makes the selected child the previous one, so the next switch shrinks this
                // head.
                lastSelectBabyId = baby.user_id;
                currentBabyId = baby.user_id;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headView.getLayoutParams();
                params.width = (DensityUtil.dip2px(80));
                params.height = (DensityUtil.dip2px(80));
                headView.setLayoutParams(params);
                // Opening the page on a child in ultra-long standby mode shows an explanatory
                // dialog whose buttons do nothing.
                if(deviceBean.geo_mode == 6){//超长待机模式
                    CommonDialog.showKnowDialog(getContext(), null, "手表当前处在超长待机模式\n无法查看历史轨迹或设置报平安", "知道了", new CommonDialog.CallBack() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {

                        }
                    });
                }
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headView.getLayoutParams();
                params.width = (DensityUtil.dip2px(44));
                params.height = (DensityUtil.dip2px(44));
                headView.setLayoutParams(params);
            }
            ImageLoader.getInstance().displayImage(FamilyUtils.getUserIcon(baby.user_id), headView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    baby.user_id.equals(currentBabyId);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
            // A tap on a child in standby mode only shows the dialog. Otherwise the selection
            // swaps to this child, the heads animate, and the trace reloads.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(deviceBean.geo_mode == 6){//超长待机模式
                        CommonDialog.showKnowDialog(getContext(), null, "手表当前处在超长待机模式\n无法查看历史轨迹或设置报平安", "知道了", new CommonDialog.CallBack() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void ok() {

                            }
                        });
                    }else{
                        if (currentBabyId == baby.user_id) {
                            return;

                        }
                        // Ignores taps while a switch animation is running, so two animations
                        // never resize the same heads at once.
                        if (animator != null && animator.isRunning()) {
                            return;
                        }
                        lastSelectBabyId = currentBabyId;
                        currentBabyId = baby.user_id;

                        animationSelect();
                        // The 500 ms delay matches the animator's duration, so the reload starts
                        // once the heads have settled.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshData();
                            }
                        }, 500);
                    }
                }
            });
            ll_roles.addView(itemView);
        }
    }

    /**
     * Maps animator values 0..100 onto 0..36 dp. The new head grows from 44 to 80 dp and the old
     * one shrinks from 80 to 44. At value 50 both are 62 dp. Each frame also re-applies the cached
     * icon when one is found.
     */
    public void animationSelect(){
        final SelectableRoundedImageView last_headView = findImageViewByUserId(lastSelectBabyId);
        final SelectableRoundedImageView current_headView = findImageViewByUserId(currentBabyId);
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                int alpha = (int) (value * 1.0 / 100.0 * DensityUtil.dip2px(36));
                LogUtil.d(TAG,"onAnimationUpdate:"+value+",alpha:"+alpha);
                if(current_headView != null){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) current_headView.getLayoutParams();
                    params.height = (DensityUtil.dip2px(44)+alpha);
                    params.width = (DensityUtil.dip2px(44)+alpha);
                    current_headView.setLayoutParams(params);
                    Bitmap cachedBitMap = getCachedBitMap(FamilyUtils.getUserIcon(currentBabyId));
                    if(cachedBitMap != null){
                        current_headView.setImageBitmap(cachedBitMap);
                    }
                }
                if(last_headView !=  null){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) last_headView.getLayoutParams();
                    params.height = (DensityUtil.dip2px(80)-alpha);
                    params.width = (DensityUtil.dip2px(80) - alpha);
                    last_headView.setLayoutParams(params);
                    Bitmap cachedBitMap = getCachedBitMap(FamilyUtils.getUserIcon(lastSelectBabyId));
                    if(cachedBitMap != null){
                        last_headView.setImageBitmap(cachedBitMap);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Finds the head by the child's position in babyArray and takes that row child's image view.
     * Returns null when no child has the id, including a null id.
     */
    public SelectableRoundedImageView findImageViewByUserId(String userId){
        int index = -1;
        for (int i = 0; i < babyArray.size(); i++) {
            if (babyArray.get(i).user_id.equals(userId)) {
                index = i;
                break;
            }
        }
        if(index != -1 && index >=0 && index < babyArray.size()){
            View childAt = ll_roles.getChildAt(index);
            return childAt.findViewById(R.id.iv_headview);
        }
        return null;
    }

    /**
     * At the deepest zoom only zoom-out stays enabled. setMinZoomStyle below is the mirror case.
     */
    private void setMaxZoomStyle() {
        btn_zoomOut.setEnabled(true);
        btn_zoomIn.setEnabled(false);
    }

    private void setMinZoomStyle() {
        btn_zoomIn.setEnabled(true);
        btn_zoomOut.setEnabled(false);
    }

    private void setNormalZoomStyle() {
        btn_zoomIn.setEnabled(true);
        btn_zoomOut.setEnabled(true);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public MapTraceContact.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Arguments are read later in onCreate through initData.
     */
    public static MapTraceFragment newInstance(Bundle bundle) {
        MapTraceFragment mapTraceFragment = new MapTraceFragment();
        mapTraceFragment.setArguments(bundle);
        return mapTraceFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_base_title_left_iv:
                // Coming from the location page, back opens LocationActivity in a new task before
                // finishing. Otherwise it only finishes.
                if(FROM_LOCATION.equals(from)){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getActivity(), LocationActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }else{
                    getActivity().finish();
                }
                break;
            case R.id.fragment_base_title_right_iv:
                changeLayer();
                break;
            case R.id.tv_last_day:
                lastDayClicked();
                break;
            case R.id.rl_current_day:
                currentDayClicked();
                break;
            case R.id.tv_next_day:
                nextDayClicked();
                break;
            case R.id.btn_zoomin:
                zoomIn();
                break;
            case R.id.btn_zoomout:
                zoomOut();
                break;
            case R.id.ll_calender:
                // A tap on the calendar panel fades it out without changing the date.
                hideCalendar(null);
                break;
        }
    }

    /**
     * Zooms around the horizontal centre three quarters of the way down the map, animated over 240
     * ms. For a 1080x1600 map the anchor is (540, 1200).
     */
    public void zoomIn(){
        MapController controller = mapView.getController();
        Pixel pixel = new Pixel(mapWidth/2,mapHeight*0.75);
        controller.zoomIn(pixel, true, 240);
    }

    public void zoomOut(){
        MapController controller = mapView.getController();
        Pixel pixel = new Pixel(mapWidth/2,mapHeight*0.75);
        controller.zoomOut(pixel, true, 240);
    }

    /**
     * Switches between layer 1 and layers 2 and 4, depending on whether the map reports layer
     * state 6.
     */
    public void changeLayer(){
        if(mapView.getLayerVisableState() == 6){
            mapView.setLayerVisable(1, true);
        }else{
            mapView.setLayerVisable(2, true);
            mapView.setLayerVisable(4, true);
        }
    }
    public void lastDayClicked() {
        // Shows the toast only when the current day is already before startDate. On startDate
        // itself change2Date has disabled this button instead.
        if(TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                < TimestampUtils.cutDate2YearMonthDay(startDate).getTime()){
            showCustomToast("只能显示最近30天的运动轨迹哦~");
            return;
        }

        // The calendar view supplies the previous day. If the calendar is open, its page follows
        // the new date.
        DateBean dateBean = mCalendarView.lastDate();
        change2Date(dateBean.toDate());
        refreshData();
        if(isCalenderShowing()){
            mCalendarView.move2DateBean(dateBean);
        }
    }


    /**
     * Toggles the calendar. It is re-initialised before it is shown so it opens at the current
     * date.
     */
    public void currentDayClicked() {
        if(ll_calender.getVisibility() == View.VISIBLE){
            ll_calender.setVisibility(View.GONE);
        }else{
            initCanlender();
            ll_calender.setVisibility(View.VISIBLE);
        }
        checkArrowState();
    }

    public void nextDayClicked() {
        // Shows the toast only when the current day is after endDate. At endDate change2Date has
        // already disabled next-day.
        if(TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                > TimestampUtils.cutDate2YearMonthDay(endDate).getTime()){
            showCustomToast("只能显示最近30天的运动轨迹哦~");
            return;
        }

        DateBean dateBean = mCalendarView.nextDate();
        change2Date(dateBean.toDate());
        refreshData();
        if(isCalenderShowing()){
            mCalendarView.move2DateBean(dateBean);
        }
    }
    public  boolean isCalenderShowing(){
        return ll_calender.getVisibility() == View.VISIBLE;
    }

    /**
     * The parameter hides the field. Button states come from the argument, and setCurrentDate must
     * run before the label is built, because getCurrentDateStr2Show reads the field.
     */
    public void change2Date(Date currentDate){
        if(TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                >= TimestampUtils.cutDate2YearMonthDay(endDate).getTime()){
            tv_next_day.setEnabled(false);
            tv_last_day.setEnabled(true);
        }else if(TimestampUtils.cutDate2YearMonthDay(currentDate).getTime()
                <= TimestampUtils.cutDate2YearMonthDay(startDate).getTime()){
            tv_next_day.setEnabled(true);
            tv_last_day.setEnabled(false);
        }else{
            tv_next_day.setEnabled(true);
            tv_last_day.setEnabled(true);
        }
        setCurrentDate(currentDate);
        // The today check runs last, so its result wins. It disables next for today and re-enables
        // next for any other day, even where the bound checks disabled it.
        if(TimestampUtils.isToday(currentDate.getTime())){
            tv_current_day.setText(getString(R.string.tv_today));
            tv_next_day.setEnabled(false);
        }else{
            tv_current_day.setText(getCurrentDateStr2Show());
            tv_next_day.setEnabled(true);
        }
    }

    /**
     * Fades the calendar out over 500 ms. At the end alpha goes back to 1, so the next show is
     * opaque, and the view is set to GONE before the optional listener runs.
     */
    public void hideCalendar(DefaultAnimatorListener listener){
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ll_calender, "alpha", 1f, 0f).setDuration(500);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ll_calender.setAlpha(1);
                ll_calender.setVisibility(View.GONE);
                checkArrowState();
                if(listener != null){
                    listener.onAnimationEnd(animation);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alpha.start();
    }

    /**
     * No-op listener, so callers of hideCalendar override only the methods they need.
     */
    public class DefaultAnimatorListener implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public void clearOverLayer() {
        // Removes every overlay on the layer, both the trace line and the numbered dots.
        mapView.getOverlayLayer().removeOverlays();
    }

    public void drawLine(ArrayList<GeoPoint> points) {
        try {
            OverLine.Style textStyle = new OverLine.Style();
            // Flattens points into x,y pairs. Three points give six floats: x0,y0,x1,y1,x2,y2.
            float[] fls = new float[2 * points.size()];
            for (int i = 0; i < points.size(); i++) {
                LogUtil.d(TAG,"point["+i+"] -  x:"+points.get(i).getX()+",y:"+points.get(i).getY());
                fls[2 * i] = (float) points.get(i).getX();
                fls[2 * i + 1] = (float) points.get(i).getY();
            }

            // One count of 10 per point, so the array length matches the point count.
            int[] counts = new int[points.size()];
            int size = points.size();
            for (int i = 0; i < size; i++) {
                counts[i] = 10;
            }

            // The line body has two cascades: a plain 6 dp colour layer and a 6 dp white layer
            // that carries the trace image.
            OverLine.Style.Cascade c1 = new OverLine.Style.Cascade();
            c1.color = 0xff7BB8FF;
            c1.width = ViewUtils.getPixel(getActivity(), 6);
            OverLine.Style.Cascade c2 = new OverLine.Style.Cascade();
            c2.color = 0xffffffff;
            c2.width = ViewUtils.getPixel(getActivity(), 6);
            c2.image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guiji);
            textStyle.body = new OverLine.Style.Cascade[]{c1, c2};
            //自己设置绘制level
            float[] scales = new float[19];
            for (int i = 0; i < scales.length; i++) {
                scales[i] = 1f;
            }
            OverLine textLine = new OverLine(fls, counts);
            textLine.setStyle(textStyle);
            textLine.setScales(scales);
            textLine.setMaskable(false);

            // Added at layer 100, the same layer drawDot uses. Any exception while building the
            // line is printed and the line is skipped.
            mapView.getOverlayLayer().addOverlay(100, textLine);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds one marker per point, labelled 1, 2, 3 and so on in trace order. A marker gets start
     * and end times only when pointList has an entry at that index.
     */
    public void drawDot(ArrayList<GeoPoint> points, List<BabyTrace.Point> pointList) {
        for (int i = 0; i < points.size(); i++) {
            GeoPoint point = points.get(i);
            Coordinate coordinate = new Coordinate();
            coordinate.setX(point.getX());
            coordinate.setY(point.getY());
            coordinate.setZ(0.0);
            // Draws the dot in a software layer before toBitmap turns it into the marker image.
            final DotImageView dot = new DotImageView(mContext, DensityUtil.dip2px(30), DensityUtil.dip2px(30));
            dot.setSpaceBorder(DensityUtil.dip2px(2));
            dot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dot.setNum("" + (i + 1));
            Bitmap bitmap = dot.toBitmap();
            Pixel pixel = new Pixel(0.5, 0.5);
            try {
                MyOverPoint item = new MyOverPoint(coordinate, pixel, bitmap, "dot");
                if(i < pointList.size()){
                    item.start = pointList.get(i).start;
                    item.end = pointList.get(i).end;
                }
                // Each marker shows at every level from the camera's minimum zoom to its maximum.
                int maxLevel = (int) mapView.getCamera().getZoomMax();
                int minLevel = (int) mapView.getCamera().getZoomMin();
                item.setMinDisplayLevel(minLevel);
                item.setMaxDisplayLevel(maxLevel);
                item.setRank(7.1f);
                item.setOrder(10);
                item.setMaskable(false);
                // Copied to a final local so the click listener can capture the index.
                final int finalI = i;
                item.addListener(new Overlay.Listener() {
                    @Override
                    public void onClick(Overlay overlay, Coordinate coordinate) {
                        overlay.getList();
                        // A dot tap shows that point's time interval, plus those of other points
                        // at the same spot, in the on-map info label.
                        String traceInterval = getBabyTraceInterval(finalI);
                        tv_info_toast.setVisibility(View.VISIBLE);
                        tv_info_toast.setText(traceInterval);
                    }
                });
                mapView.getOverlayLayer().addOverlay(100, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showBabyTraceSuccess(BabyTrace babyTrace) {
        clearOverLayer();
        this.mBabyTrace = babyTrace;
        ArrayList<GeoPoint> mercator = new ArrayList<>();
        List<BabyTrace.Point> pointList = new ArrayList<>();
        if (babyTrace != null && babyTrace.points != null && babyTrace.points.size() > 0) {
            pointList = babyTrace.points;
            for (int i = 0; i < pointList.size(); i++) {
                BabyTrace.Point point = pointList.get(i);
                // LL2Mer takes longitude first and latitude second.
                double mercatorXY[] = CoordinateConvertor.LL2Mer(point.lon, point.lat);
                GeoPoint geoPoint = new GeoPoint();
                geoPoint.setX(mercatorXY[0]);
                geoPoint.setY(mercatorXY[1]);
                mercator.add(geoPoint);
            }
        }
        drawLine(mercator);
        drawDot(mercator, pointList);
        moveMap2IncludePoint(mercator);
    }

    @Override
    public void showBabyTraceFailed(int code, String msg) {
        switch (code) {
            case -2://网络异常
                showCustomToast("网络异常");
                break;
            default:
                showCustomToast(msg);
                break;
        }
        tv_info_toast.setVisibility(View.GONE);
        move2Center(getPresenter().getCoord4UserId(currentBabyId));
        clearOverLayer();
    }

    /**
     * Marker that also stores the start and end times of its trace point. Both stay 0 when no
     * matching point exists.
     */
    public class MyOverPoint extends OverPoint {
        public long start;
        public long end;

        MyOverPoint(Coordinate coordinate, Pixel pixel, Bitmap bitmap, String id) {
            super(coordinate, pixel, bitmap, id);

        }
    }

    /**
     * Returns start-end for point tag, followed by the intervals of up to two other points with
     * exactly the same lat and lon. For example, if points 3, 5 and 7 match tag 0, points 3 and 5
     * are appended and the loop stops at 7. An out-of-range tag returns an empty string.
     */
    public String getBabyTraceInterval(int tag) {
        List<BabyTrace.Point> pointList = mBabyTrace.points;
        if(tag > pointList.size() - 1){
            return "";
        }
        BabyTrace.Point point = pointList.get(tag);
        String interval = TimestampUtils.getTimeStringHm(point.start) + "-" + TimestampUtils.getTimeStringHm(point.end);
        LogUtil.d(TAG, "start:" + point.start + ",end:" + point.end);
        int count  = 0;
        for (int i = 0; i < pointList.size(); i++) {
            BabyTrace.Point o = pointList.get(i);
            if(i == tag){
                continue;
            }
            if (point.lat == o.lat && point.lon == o.lon) {
                count ++;
                if(count > 2){
                    break;
                }
                interval = interval + "," + TimestampUtils.getTimeStringHm(o.start) + "-" + TimestampUtils.getTimeStringHm(o.end);
                LogUtil.d(TAG, "start:" + o.start + ",end:" + o.end);
            }
        }
        return interval;
    }

    /**
     * Grows a bounding box point by point and recentres on its midpoint at each step, so the final
     * centre and zoom come from the full box. The zoom animation runs only when the level differs
     * from currentz.
     */
    public void moveMap2IncludePoint(ArrayList<GeoPoint> mercator) {
        GeoPoint topLeft = new GeoPoint();
        GeoPoint bottomRight = new GeoPoint();
        if (mercator == null || mercator.size() == 0) {
            return;
        }
        topLeft.setX(mercator.get(0).getX());
        topLeft.setY(mercator.get(0).getY());
        bottomRight.setX(mercator.get(0).getX());
        bottomRight.setY(mercator.get(0).getY());

        for (int i = 0; i < mercator.size(); i++) {
            GeoPoint geoPoint = mercator.get(i);
            double minx = topLeft.getX() < geoPoint.getX() ? topLeft.getX() : geoPoint.getX();
            double miny = topLeft.getY() < geoPoint.getY() ? topLeft.getY() : geoPoint.getY();
            topLeft.setX(minx);
            topLeft.setY(miny);

            double maxx = bottomRight.getX() > geoPoint.getX() ? bottomRight.getX() : geoPoint.getX();
            double maxy = bottomRight.getY() > geoPoint.getY() ? bottomRight.getY() : geoPoint.getY();
            bottomRight.setX(maxx);
            bottomRight.setY(maxy);
            // Midpoint of the box. An x range of 100 to 300 gives a centre x of 200.
            Coordinate newCenter = new Coordinate(topLeft.getX() + (bottomRight.getX() - topLeft.getX()) / 2, topLeft.getY() + (bottomRight.getY() - topLeft.getY()) / 2);
            double newDis = CoordinateConvertor.DistanceMer(bottomRight.getX(), bottomRight.getY(), topLeft.getX(), topLeft.getY());
            // Picks a level that fits the box's corner-to-corner distance into the map height
            // minus 220 dp, then goes one level further out.
            double newzoom = Utils.calculateLevel(mapView.getCamera(), newDis, mapHeight - Utils.dip2px(mContext, 220)) - 1;

            mapView.setCenter(newCenter.getX(), newCenter.getY());
            if (currentz != newzoom) {
                mapView.getController().zoomTo(newzoom, centerPixel, true, 1000);
                currentz = newzoom;
            }
            centerCoordinate = newCenter;
        }
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }
    /**
     * Same yyyyMMdd form that convert2Date parses. refreshData sends it as the day key.
     */
    public String getCurrentDateStr(){
        SimpleDateFormat  sdf= new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(currentDate);
        LogUtil.d(TAG,"getCurrentDateStr:"+dateStr);
        return dateStr;
    }
    /**
     * Text for the current-day button on days other than today.
     */
    public String getCurrentDateStr2Show(){
        SimpleDateFormat  sdf= new SimpleDateFormat("MM月dd日");
        return sdf.format(currentDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A blank icon path gives the default face drawable. Otherwise the first memory-cache key that
     * contains the path is used. Returns null when nothing matches, and animationSelect then keeps
     * the head's current image.
     */
    public Bitmap getCachedBitMap(String iconPath){
        Bitmap result  = null;
        if(StringUtils.isBlank(iconPath)){
           return  BitmapFactory.decodeResource(getResources(),R.drawable.ic_face_unlock);
        }else{
            String cacheKey  =  null;
            MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
            if(memoryCache != null && memoryCache.keys() != null){
                Iterator<String> iterator = memoryCache.keys().iterator();
                while (iterator.hasNext()){
                    String next = iterator.next();
                    if(next.contains(iconPath)){
                        cacheKey = next;
                        break;
                    }
                }
            }
            if(!StringUtils.isBlank(cacheKey)){
               return ImageLoader.getInstance().getMemoryCache().get(cacheKey);
            }
        }
        return result;
    }
    /**
     * Inflates a centred, long-duration toast from the application context, not the fragment's
     * activity.
     */
    public void showCustomToast(String msg){
        Toast toast = new Toast(AppContext.getContext());
        View layout = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.custom_toast, null);
        TextView title = (TextView) layout.findViewById(R.id.tv_info_toast);
        title.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
