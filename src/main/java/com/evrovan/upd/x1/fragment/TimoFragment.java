/*
 * Runs the home screen. It shows one pager page per bound device, keeps the tab strip, title, map
 * size and action buttons in step with the selected page, and passes the selected user id to the
 * child map, phone and flow fragments. setPager copies Constants.aui.deviceBeans into memberList,
 * with online devices first, and then calls setChoicePage. A 30-second timer runs while the screen
 * is resumed and switched on; it re-fetches device info, which calls setPager again. Local
 * broadcasts raise the unread chat count and red points. FamilyManager.currentUserId is static
 * state that this class reads and writes.
 */
package com.evrovan.upd.x1.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivityOld;
import com.evrovan.upd.x1.activity.BindPhoneActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.StartScanningActivity;
import com.evrovan.upd.x1.activity.chat.SessionActivity;
import com.evrovan.upd.x1.adapter.HomePagerAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.fragment.phone.PhoneFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.jvideocall.JCCallUtils;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.map.UploadAdsorb;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.manger.X1UserManager;
import com.evrovan.upd.x1.views.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * One onClick switch serves the location, bind, chat, more, phone and video buttons that initView
 * registers, and it also has a case for the renewal button.
 */
@SuppressLint("InflateParams")
public class TimoFragment extends BaseFragment implements OnClickListener {

    private static final String TAG = TimoFragment.class.getSimpleName();

    /**
     * Tags under which the child fragments are added. setChoicePage and onClick look the fragments
     * up by these same strings, so a changed value breaks those lookups.
     */
    private static final String PHONE = "phone";
    private static final String FLOW = "flow";
    private static final String MAP = "map";

    private RelativeLayout bgLayout;
    private FrameLayout flow_container;
    private ImageView location;
    private ImageView chat;
    private RelativeLayout rl_renewals;
    private TextView tv_days;
    private Button btn_renewals;
    private RelativeLayout dark_mask;
    private TextView title;
    private ImageView more;
    private View moreNumView;
    private LinearLayout pageLayout;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ImageView bindLeftIv, facetimeIv, phoneIv;
    private TextView phoneTv, facetimeTv;
    private LinearLayout locLay, facetimeLay, phoneLay;
    private LinearLayout buttonLay, bottomLay;
    private View divider;
    private ImageView map_shade;

    private List<Fragment> tabFragments;

    private TextView tv_chatnum;

    private HomePagerAdapter viewpagerAdapter;
    private List<ImageView> iconList;

    private PhoneFragment phoneFragment;
    private FlowMapFragment mapFragment;
    private HomeFlowFragment flowFragment;

    /**
     * Created in initData on the main thread. The timer task and the receivers post to it so that
     * their view updates run on the main thread.
     */
    private Handler handler = null;
    /**
     * Unread chat count. onResume reloads it from SessionDao and refreshNums recomputes it.
     * Broadcasts add one per message, and runnableUi redraws the badge from it.
     */
    private int chatNums = 0;

    private MyReceiver mReceiver;
    private SystemReceiver systemReceiver;

    private LocalVariable localVariable;

    private List<ChatContactBean> chatContactBeans;

    /**
     * Holds renewal dialogs that CommonDialog reports back. They are dismissed and the list is
     * cleared in onResume and at the start of each setRenewalsDialog round, so stale dialogs never
     * stack up.
     */
    private ArrayList<AlertDialog> dialogList;
    /**
     * Becomes false only when the account has no binding and no members. The location, chat and
     * phone buttons check it and show the bind prompt instead of opening their page.
     */
    private boolean canEnter = true;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;
    private Runnable mLongPressRunnable;
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Counts touch-downs whose long-press runnable has not fired yet. Each down adds one and each
     * run of the runnable subtracts one, so with two presses inside 10 s only the second runnable
     * reaches zero and may act.
     */
    private int mCounter;
    /**
     * Set on touch-up. With isMoved and pagerSwitch, it makes a pending long-press runnable do
     * nothing.
     */
    private boolean isReleased;
    private boolean pagerSwitch = false;
    private boolean isMoved;

    private Vibrator vibrator;
    /**
     * Vibrator pattern: wait 100 ms, then vibrate for 400 ms. It is played once because it is
     * passed with repeat index -1.
     */
    private long[] pattern = {100, 400};

    /**
     * Pixels a finger may drift in either axis before the touch counts as a move. A move cancels
     * the long-press action.
     */
    private static final int TOUCH_SLOP = 5;

    /**
     * Redraws the badge from the current chatNums. MyReceiver posts it after changing the count so
     * that setChatNums runs on the handler's thread.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            // 更新界面
            setChatNums(chatNums);
        }

    };
    /**
     * Pages handed to HomePagerAdapter. The same list instance is cleared and refilled by
     * setPager, so the adapter sees the new pages after notifyDataSetChanged.
     */
    private List<View> mListViews;
    /**
     * A sorted copy of Constants.aui.deviceBeans. Pager page i and tab i both stand for
     * memberList.get(i).
     */
    private List<DeviceBean> memberList = new ArrayList<>();
    private Boolean noMember = true;
    /**
     * True only until the first setChoicePage call finishes. It stops the empty-list branch there
     * from resetting the title and extending the map on that first pass.
     */
    private Boolean firstTimeSetChoicePage = true;
    /**
     * extendMap passes its negation to onSingleTimo. setPager sets it to false when there are two
     * or more devices.
     */
    private Boolean isMapExtended;

    /**
     * setChoicePage casts the fragments tagged PHONE and FLOW to this type and calls change with
     * the selected user id, or with "" when no device is selected. Both fragments must therefore
     * implement it.
     */
    public interface TeemoChangeListener {
        public void change(String userId);
    }

    private MusicService.MusicBinder musicBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the binder handed back by bindService in connectToNatureService. The callback
            // stores it as soon as the music service is connected.
            musicBinder = (MusicService.MusicBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The inflated view is cached in the field, so inflation and initView happen only on the first
     * call, while setupView runs on every call. The cached view can still be attached to the
     * container from an earlier call, and a view may have only one parent, so it is detached
     * before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_home_new, null);
            initView();
        }
        setupView();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Looks up the layout's views, registers the click handlers and adds the map child fragment.
     * It runs once per inflation. On screens shorter than 854 px it shrinks the button, pager and
     * bottom margins; at density 1.5 the button top margin becomes (int)(185*1.5) = 277 px.
     */
    public void initView() {
        bindLeftIv = (ImageView) view.findViewById(R.id.iv_bind);
        more = (ImageView) view.findViewById(R.id.flow_top_more);
        locLay = (LinearLayout) view.findViewById(R.id.iv_loc_lay);
        facetimeLay = (LinearLayout) view.findViewById(R.id.iv_facetime_lay);
        facetimeIv = (ImageView) view.findViewById(R.id.iv_facetime);
        facetimeTv = (TextView) view.findViewById(R.id.tv_facetime);
        phoneLay = (LinearLayout) view.findViewById(R.id.iv_phone_lay);
        phoneIv = (ImageView) view.findViewById(R.id.iv_phone);
        phoneTv = (TextView) view.findViewById(R.id.tv_phone);
        pageLayout = (LinearLayout) view.findViewById(R.id.layout_page);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        bgLayout = (RelativeLayout) view.findViewById(R.id.layout_bg);
        location = (ImageView) view.findViewById(R.id.iv_loc);
        chat = (ImageView) view.findViewById(R.id.iv_chat);
        tv_chatnum = (TextView) view.findViewById(R.id.tv_chatnum);
        rl_renewals = (RelativeLayout) view.findViewById(R.id.rl_renewals);
        tv_days = (TextView) view.findViewById(R.id.tv_days);
        btn_renewals = (Button) view.findViewById(R.id.btn_renewals);
        dark_mask = (RelativeLayout) view.findViewById(R.id.mask_darken);
        buttonLay = (LinearLayout) view.findViewById(R.id.button_layout);
        bottomLay = (LinearLayout) view.findViewById(R.id.bottom_layout);
        divider = view.findViewById(R.id.divider_line);
        title = (TextView) view.findViewById(R.id.home_title);
        map_shade = (ImageView) view.findViewById(R.id.home_tab_shade);
        flow_container = (FrameLayout) view.findViewById(R.id.flow_container);
        isMapExtended = false;

        moreNumView = view.findViewById(R.id.iv_more_num);

        location.setOnClickListener(this);
        phoneIv.setOnClickListener(this);
        facetimeIv.setOnClickListener(this);
        bindLeftIv.setOnClickListener(this);
        more.setOnClickListener(this);
        chat.setOnClickListener(this);


        mapFragment = FlowMapFragment.newInstance("");

        // The map fragment is added here once per inflation. The phone and flow fragments are
        // added in setupView instead.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment, MAP).commit();
        if (screenHeight < 854) {
            RelativeLayout.LayoutParams paramsOfButton = (RelativeLayout.LayoutParams) buttonLay.getLayoutParams();
            paramsOfButton.topMargin = (int) (185 * dm.density);
            RelativeLayout.LayoutParams paramsOfPager = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            paramsOfPager.topMargin = (int) (6 * dm.density);
            RelativeLayout.LayoutParams paramsOfBottom = (RelativeLayout.LayoutParams) bottomLay.getLayoutParams();
            paramsOfBottom.topMargin = (int) (13 * dm.density);
            // Bottom area height becomes 170 dp on short screens. extendMap and unExtendMap later
            // set it to 172 dp or 139 dp.
            paramsOfBottom.height = (int) (170 * dm.density);
        }

    }

    /**
     * initData must run before registerReceiver, because the receivers post to the handler and
     * read localVariable, both of which initData creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        registerReceiver();
        connectToNatureService();
    }

    /**
     * Builds per-account storage paths into static Constants fields and creates the sound,
     * alarm-ring and ring folders. The sound path is base + userid + separator + familyid +
     * SAVESOUND. It also prepares the long-press runnable that the avatar touch listener posts.
     */
    private void initData() {
        handler = new Handler();
        localVariable = LocalVariable.getInstance();
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        Constants.SAVESOUNDPATH = Constants.SAVEBASEPATH + localVariable.getStrSP("userid") + File.separator + localVariable.getStrSP("familyid") + Constants.SAVESOUND;
        Constants.SAVECHATPATH = Constants.SAVEBASEPATH + localVariable.getStrSP("userid") + File.separator + localVariable.getStrSP("familyid") + File.separator;
        Constants.ALARMRINGPATH = Constants.SAVEBASEPATH + Constants.ALARM + File.separator + localVariable.getLocalFamilyId() + File.separator;
        Constants.RING_PATH = Constants.SAVEBASEPATH + "ring" + File.separator + localVariable.getLocalFamilyId() + File.separator;
        Files.mkdir(Constants.SAVESOUNDPATH);
        Files.mkdir(Constants.ALARMRINGPATH);
        Files.mkdir(Constants.RING_PATH);

        dialogList = new ArrayList<>();
        mHandler = new Handler();
        // Runs 10 s after a touch-down on an avatar. It acts only when it is the last pending
        // press and the finger was not lifted, did not move and the page did not change. It then
        // calls HttpUtils.setOpenMode and vibrates once on success.
        mLongPressRunnable = new Runnable() {
            public void run() {
                mCounter--;

                if (mCounter <= 0 && !pagerSwitch && !isReleased && !isMoved) {
                    HttpUtils.setOpenMode(new HttpListener() {
                        @Override
                        public void onSuccess(Object... result) {
                            if (vibrator != null) {
                                vibrator.vibrate(pattern, -1);
                            }
                        }

                        @Override
                        public void onFailure(Object... result) {

                        }
                    });

                }

            }
        };
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // All these actions share one receiver. MyReceiver compares the action strings, so a
        // string changed here must also change there.
        intentFilter.addAction("com.evrovan.x1.tcp.action.chatnums");
        intentFilter.addAction("com.evrovan.x1.tcp.action.NOTICE");
        intentFilter.addAction("com.evrovan.x1.tcp.action.healthredpoint");
        intentFilter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        intentFilter.addAction("com.evrovan.x1.smsbox.info");
        intentFilter.addAction("com.sosou.x1.facetime.apply_ack");
        intentFilter.addAction("com.evrovan.x1.tcp.action.refresh");
        intentFilter.addAction("com.evrovan.x1.tcp.action.upgrade.progress");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        // The FEEDBACK action is registered with its own filter and priority, using the same
        // receiver instance.
        intentFilter1.setPriority(-1000);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter1);
        //注册系统电池
        systemReceiver = new SystemReceiver();
        IntentFilter intentFilterSystem = new IntentFilter();
        intentFilterSystem.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilterSystem.addAction(Intent.ACTION_SCREEN_ON);
        intentFilterSystem.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilterSystem.addAction(Intent.ACTION_USER_PRESENT);
        getActivity().registerReceiver(systemReceiver, intentFilterSystem);
    }

    /**
     * The dot on the more button reflects only the selected device, through hasReadPoint. The
     * listener instead gets the result for all devices plus the chat count.
     */
    private void showMorePoint() {
        boolean show = hasReadPoint();
        if (moreNumView != null) {
            if (show) {
                moreNumView.setVisibility(View.VISIBLE);
            } else {
                moreNumView.setVisibility(View.GONE);
            }
        }
        if (redPointListener != null) {
            boolean showPoint = hasReadPointAll();
            redPointListener.onRedPoint("timo", showPoint, chatNums);
        }
    }

    /**
     * For a positive num it stores the count, tells redPointListener and shows the badge. Any
     * count above 99 is shown as "99+", so 120 gives "  99+  ", padded with two spaces on each
     * side. Zero or a negative count hides the badge with INVISIBLE, which keeps its layout space.
     */
    private void setChatNums(int num) {
        if (num > 0) {
            setLocalInt("chatnewnum", num);
            String str = "" + num;
            if (redPointListener != null) {
                boolean showPoint = hasReadPointAll();
                redPointListener.onRedPoint("timo", showPoint, num);
            }
            if (buttonLay != null && buttonLay.getVisibility() == View.VISIBLE) {
                if (tv_chatnum != null) {
                    tv_chatnum.setVisibility(View.VISIBLE);
                    if (num > 9) {
                        if (num > 99) {
                            str = "99+";
                        }
                        tv_chatnum.setBackgroundResource(R.drawable.red_dot_home);
                    } else {
                        tv_chatnum.setBackgroundResource(R.drawable.red_dot_home);
                    }
                    tv_chatnum.setText("  " + str + "  ");
                }
            } else {
                if (tv_chatnum != null) {
                    tv_chatnum.setVisibility(View.VISIBLE);
                    if (num > 9) {
                        if (num > 99) {
                            str = "99+";
                        }
                        tv_chatnum.setBackgroundResource(R.drawable.red_dot_home);
                    } else {
                        tv_chatnum.setBackgroundResource(R.drawable.red_dot_home);
                    }
                    tv_chatnum.setText("  " + str + "  ");
                }
            }
        } else {
            if (tv_chatnum != null) {
                tv_chatnum.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void connectToNatureService() {
        Intent connectToMusicIntent = new Intent(mContext, MusicService.class);
        // BIND_AUTO_CREATE starts the music service if needed. onDestroy unbinds the same
        // connection.
        mContext.bindService(connectToMusicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on every onCreateView. The first time the adapter is still null, and setPager creates
     * it later. The page listener is added again on every call.
     */
    private void setupView() {
        viewPager.setAdapter(viewpagerAdapter);
        LogUtil.e(TAG, "screenWidth===" + screenWidth + "screenHeight" + screenHeight);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.map_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Pushes the map below the status bar by setting its top margin to the status bar height.
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());
        relativeLayout.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Page indices beyond memberList, such as the lone add page when there are no
                // devices, are ignored. pagerSwitch = true makes a pending long-press runnable do
                // nothing after a swipe.
                if (index < memberList.size()) {
                    pagerSwitch = true;
                    FamilyManager.currentUserId = memberList.get(index).user_id;
                    LogUtil.d(TAG + "_Video_Call_User_Info", "loginUserId:" + localVariable.getLocalUserId() + "," +
                            "currentDeviceUserId:" + FamilyManager.currentUserId);
                    setChoicePage(index);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        initRedPoint();

        // The first call adds the phone and flow fragments. Later calls re-read them from the
        // child FragmentManager by tag, so they are never added twice.
        if (phoneFragment == null) {
            phoneFragment = PhoneFragment.newInstance("");
            getChildFragmentManager().beginTransaction().replace(R.id.phone_lay, phoneFragment, PHONE).commit();
        } else {
            phoneFragment = (PhoneFragment) getChildFragmentManager().findFragmentByTag(PHONE);
        }
        if (flowFragment == null) {
            flowFragment = HomeFlowFragment.empty();
            getChildFragmentManager().beginTransaction().replace(R.id.flow_container, flowFragment, FLOW).commit();
        } else {
            flowFragment = (HomeFlowFragment) getChildFragmentManager().findFragmentByTag(FLOW);
        }
    }

    /**
     * Sets up the page at position. The product version picks which action buttons show, the
     * device count picks the title and map size, and every child fragment is told the selected
     * user id. It ends by refreshing the health prompt, renewal banner, more dot and chat badge.
     */
    private void setChoicePage(int position) {
        buttonLay.setVisibility(View.VISIBLE);
        if (memberList.isEmpty()) {
            locLay.setVisibility(View.GONE);
            phoneLay.setVisibility(View.GONE);
            facetimeLay.setVisibility(View.GONE);
        } else {
            int version = memberList.get(position).product_version;
            locLay.setVisibility(View.VISIBLE);
            phoneLay.setVisibility(View.VISIBLE);
            facetimeLay.setVisibility(View.VISIBLE);
            // A T1 device keeps only the location button, and an M2 device loses only location.
            // For other versions the video button is hidden when the member's video_call_auth
            // disallows video calls, and it stays visible when no bound member matches.
            if (Constants.ProductionVersionType.T1.getValue() == version) {
                phoneLay.setVisibility(View.GONE);
                facetimeLay.setVisibility(View.GONE);
            } else if (Constants.ProductionVersionType.M2.getValue() == version) {
                locLay.setVisibility(View.GONE);
            } else {
                UserInfo.Member member = null;
                try {
                    member = getMember(memberList.get(position));
                    if (member != null) {
                        boolean canUseVideoCall = JCCallUtils.canVideoCall(member.video_call_auth);
                        if (!canUseVideoCall) {
                            facetimeLay.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Once memberList is empty and this is not the first call, the default title is shown and
        // the map is extended.
        if (memberList.size() == 0 && !firstTimeSetChoicePage) {
            title.setText(getString(R.string.tv_timo));
            extendMap();
        }
        if (memberList != null && memberList.size() > position) {
            if (getMember(memberList.get(position)) != null) {
                // With one device its name becomes the title and the map is extended. With more
                // devices the title is cleared, the map is shrunk and isMapExtended is set to
                // true.
                if (memberList.size() == 1) {
                    if (getMember(memberList.get(0)) != null) {
                        title.setText(getMember(memberList.get(0)).name);
                    }
                    extendMap();
                } else {
                    title.setText("");
                    unExtendMap();
                    isMapExtended = true;
                }
            }
            mapFragment.change(memberList.get(position).user_id);
            ((TeemoChangeListener) getChildFragmentManager().findFragmentByTag(PHONE)).change(memberList.get(position).user_id);
            ((TeemoChangeListener) getChildFragmentManager().findFragmentByTag(FLOW)).change(memberList.get(position).user_id);
        } else {
            // When position has no device, "" is sent to all three children so they show no
            // device.
            mapFragment.change("");
            ((TeemoChangeListener) getChildFragmentManager().findFragmentByTag(PHONE)).change("");
            ((TeemoChangeListener) getChildFragmentManager().findFragmentByTag(FLOW)).change("");
            if (memberList == null) {
                title.setText(getString(R.string.tv_timo));
                extendMap();
            }
        }
        // The more button works only when position indexes a real device, because onClick reads
        // memberList at the current item.
        if (memberList != null && memberList.size() > position) {
            more.setEnabled(true);
        } else {
            more.setEnabled(false);
        }
        setHealthPrompt();
        setRenewalsView(FamilyManager.currentUserId);
        showMorePoint();
        firstTimeSetChoicePage = false;
        setChatNums(chatNums);
    }

    private void setHealthPrompt() {
        if (redPointListener != null) {
            boolean show = hasReadPointAll();
            redPointListener.onRedPoint("timo", show, chatNums);
        }
    }

    /**
     * The dot for the current device: pending friend applications, a firmware notice, unread
     * message-box items or unread new functions. Friend applications are not counted for M2
     * devices.
     */
    private boolean hasReadPoint() {
        boolean friendPoint = false;
        DeviceBean db = FamilyUtils.getDeviceBean(FamilyManager.currentUserId);
        if (db != null && db.product_version != Constants.ProductionVersionType.M2.getValue()) {
            int friendApplyNum = localVariable.getTimoFriendApplysForHomeRed(FamilyManager.currentUserId);
            friendPoint = friendApplyNum > 0;
        }
        boolean firmWareVersionPoint = Utils.isShowHomeMorePoint(FamilyManager.currentUserId);
        boolean smsBoxPoint = localVariable.getTimoMsgBoxForHomeRed(FamilyManager.currentUserId) > 0;
        boolean hasNewFunsUnRead = localVariable.hasNewFunsUnRead(FamilyManager.currentUserId);
        // The bitwise OR combines the four flags, and all of them are already computed above.
        boolean result = friendPoint | firmWareVersionPoint;
        result |= smsBoxPoint | hasNewFunsUnRead;
        Log.d(TAG, "hasReadPoint - friendPoint:" + friendPoint + ",firmWareVersionPoint:" + firmWareVersionPoint
                + ",smsBoxPoint:" + smsBoxPoint + ",hasNewFunsUnRead:" + hasNewFunsUnRead + ",result:" + result);
        return result;
    }

    /**
     * Checks every device, but only for friend applications and firmware notices. It stops at the
     * first device where either is set. With no devices, or a null list, it returns false.
     */
    private boolean hasReadPointAll() {
        boolean result = false;
        if (memberList != null && memberList.size() > 0) {
            boolean friendPoint, firmWareVersionPoint;
            for (DeviceBean db : memberList) {
                int friendApplyNum = localVariable.getTimoFriendApplysForHomeRed(db.user_id);
                friendPoint = friendApplyNum > 0;
                firmWareVersionPoint = Utils.isShowHomeMorePoint(db.user_id);
                result = friendPoint | firmWareVersionPoint;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A service with 1 to 30 days left and expired == 0 shows the days text and the renew button.
     * expired == 1 shows the expiry tip without the button. Anything else hides the banner, for
     * example valid_day 0 or 31, or no matching device.
     */
    private void setRenewalsView(String user_id) {
        DeviceBean db = FamilyUtils.getDeviceBean(user_id);
        if (db != null && db.expired == 0 && db.valid_day > 0
                && db.valid_day <= 30) {
            rl_renewals.setVisibility(View.VISIBLE);
            tv_days.setText(getString(R.string.tv_service_days_left, db.valid_day + ""));
            btn_renewals.setVisibility(View.VISIBLE);
        } else if (db != null && db.expired == 1) {
            rl_renewals.setVisibility(View.VISIBLE);
            btn_renewals.setVisibility(View.GONE);
            tv_days.setText(getString(R.string.tv_service_expire_tips));
        } else {
            rl_renewals.setVisibility(View.GONE);
        }
    }

    private void initRedPoint() {
        // On first install it sets all first-view flags and saves three per-user booleans keyed as
        // userid + suffix. On later runs those saved booleans switch the matching first-view flags
        // back on.
        if (Constants.installFirst) {
            Constants.installFirst = false;
            localVariable.setFirstViewAlarm(true);
            localVariable.setFirstViewPhone(true);
            localVariable.setFirstViewQQ(true);
            localVariable.setFenceFirstView(-1);
            localVariable.saveBoolSP(localVariable.getStrSP("userid") + "_viewQQBind", true);
            localVariable.saveBoolSP(localVariable.getStrSP("userid") + "_viewPhoneBind", true);
            localVariable.saveBoolSP(localVariable.getStrSP("userid") + "_viewAccompany", true);
        } else {
            if (localVariable.getBoolSP(localVariable.getStrSP("userid") + "_viewQQBind")) {
                localVariable.setFirstViewQQ(true);
            }
            if (localVariable.getBoolSP(localVariable.getStrSP("userid") + "_viewPhoneBind")) {
                localVariable.setFirstViewPhone(true);
            }
            if (localVariable.getBoolSP(localVariable.getStrSP("userid") + "_viewAccompany")) {
                localVariable.setFirstViewAlarm(true);
            }
        }
    }

    /**
     * Every resume dismisses earlier renewal dialogs, recomputes canEnter and the unread count,
     * requests fresh user and device info, and restarts the 30 s poll. It then rebuilds the pager
     * from the current device list.
     */
    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("home");

        if (dialogList != null && dialogList.size() > 0) {
            for (AlertDialog dialog : dialogList) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogList.clear();
        }

        if (Constants.aui.isBind == 0 && (Constants.aui.members == null || Constants.aui.members.size() == 0)) {
            canEnter = false;
        } else {
            canEnter = true;
        }
        Files.mkdir(Constants.SAVESOUNDPATH);
        Constants.homeloop = true;
        // The count comes from the local session table. When it is nonzero it is recounted from
        // local contacts and then from the server; when it is zero the badge is just hidden.
        chatNums = SessionDao.getInstance().getUnreadNum(localVariable.getLocalUserId());
        HttpUtils.getUserInfo(mContext);
        getDeviceInfo();
        if (chatNums == 0) {
            tv_chatnum.setVisibility(View.INVISIBLE);
        } else {
            chatContactBeans = ChatManager.getInstance().getChatContactsFromLocal(getActivity(), localVariable.getLocalUserId());
            refreshNums();
            getSessionsFromHttp();
        }

        getFirmWareVersion(Constants.aui.deviceBeans);
        UploadAdsorb.upload();
        setHealthPrompt();
        // stopCheck runs first so an old timer never runs beside the new one. A TimerTask also
        // cannot be scheduled twice, so startCheck needs a fresh one.
        stopCheck();
        startCheck();
        setPager();
        getFeaturesSupport();
    }

    /**
     * Asks for the feature support of the selected device. Both callbacks here are empty.
     */
    public void getFeaturesSupport() {
        OtherFunctionHttpManager.getFeaturesSupport(FamilyManager.currentUserId, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {


            }

            @Override
            public void onFailure(Object... result) {

            }
        });
    }

    /**
     * On success the server contact list replaces chatContactBeans. On failure the count is
     * rebuilt from the list already held. Either way refreshNums redraws the badge.
     */
    private void getSessionsFromHttp() {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                chatContactBeans = (List<ChatContactBean>) result[0];
                refreshNums();
            }

            @Override
            public void onFailure(Object... result) {
                refreshNums();
            }
        };
        ChatHttpManager.getChatContacts(getActivity(), listener);
    }

    /**
     * Adds up the positive unreadnum of every session; sessions with 3 and 0 unread give 3. When
     * makeSessions returns null or nothing, both the count and the badge stay as they were.
     */
    private void refreshNums() {
        List<SessionBean> sessions = ChatManager.getInstance().makeSessions(getActivity(), chatContactBeans);
        if (sessions != null && sessions.size() > 0) {
            setChatNums(0);
            chatNums = 0;
            for (SessionBean sessionBean : sessions) {
                if (sessionBean.unreadnum > 0) {
                    chatNums += sessionBean.unreadnum;
                }
            }
            setChatNums(chatNums);
        }
    }

    /**
     * @param deviceBeans
     * @desc 获取手表的新版本信息
     */
    public void getFirmWareVersion(ArrayList<DeviceBean> deviceBeans) {

        if (deviceBeans == null || deviceBeans.size() == 0) {
            return;
        }
        HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> hashMap = SaveOrReadUtil.readFirmWareVersionData(mContext, getLocalString("token", ""));
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalVariable.getInstance().getToken());
        for (int i = 0; i < deviceBeans.size(); i++) {
            long firmwareLastStamp = 0;
            if (hashMap != null && hashMap.containsKey(deviceBeans.get(i).user_id)) {
                ArrayList<DeviceBean.FirmWareVersion> firmWareVersions = hashMap.get(deviceBeans.get(i).user_id);
                if (firmWareVersions != null && firmWareVersions.size() > 0) {
                    firmwareLastStamp = hashMap.get(deviceBeans.get(i).user_id).get(0).firmwareLastStamp;
                }
            }
            params.put(deviceBeans.get(i).user_id, firmwareLastStamp + "");
        }
        HttpPresenter.getInstance().firmwareVersion(params, new SubscriberListener<FirmwareVersionRespBean>() {

            @Override
            public void onNext(FirmwareVersionRespBean contactRespBean) {
                super.onNext(contactRespBean);
                // The response is parsed and stored first, so getFirmVersionInfo then reads the
                // new data. showMorePoint refreshes the dot from the same data.
                JsonPackHttpResPonseHandler.parseFirmwareVersionInfo(contactRespBean, mContext);
                getFirmVersionInfo();
                showMorePoint();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * 获取手表版本信息
     */
    public void getFirmVersionInfo() {
        if (Constants.aui.deviceBeans == null || Constants.aui.deviceBeans.size() <= 0) {
            return;
        }
        for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
            String firmwareVersion = LocalVariable.getInstance().getFirmwareVersion(Constants.aui.deviceBeans.get(i).user_id);
            if (!Utils.isEmpty(firmwareVersion)) {
                FirmwareVersionBean firmwareVersionBean = new Gson().fromJson(firmwareVersion, new TypeToken<FirmwareVersionBean>() {
                }.getType());
                if (!localVariable.getFirmwareVersionUpdateDialog(Constants.aui.deviceBeans.get(i).user_id,
                        firmwareVersionBean.getVersion())
                        && firmwareVersionBean.getAlert() == 1) {
                    // The flag is saved before the dialog shows, so the 30 s poll, which calls
                    // this again, does not show the same version again.
                    localVariable.saveFirmwareVersionUpdateDialog(Constants.aui.deviceBeans.get(i).user_id,
                            firmwareVersionBean.getVersion(), true);
                    String content = "";
                    if (!Utils.isEmpty(firmwareVersionBean.getBrief_updates())) {
                        content = firmwareVersionBean.getBrief_updates();
                    } else {
                        content = firmwareVersionBean.getContent();
                    }
                    showUpdateVersion(Constants.aui.deviceBeans.get(i).user_id, firmwareVersionBean.getVersion(),
                            content);
                    break;
                }
            }
        }
    }

    /**
     * 显示手表更新
     */
    @SuppressLint("InflateParams")
    private void showUpdateVersion(final String userid, final String version, String content) {
        if (mContext != null) {
            CommonDialog.CallBack dialogCallBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    Bundle arg = new Bundle();
                    arg.putBoolean("Upgrade_Now", true);
                    arg.putString("UserId", userid);
                    EasyPageManager.firmwareversion.showMyPage(getActivity(), arg);
                }

                @Override
                public void cancel() {
                    LocalVariable.getInstance().saveFirmwareVersionUpdateDialog(userid,
                            version, true);
                }
            };
            String notifyStr = getString(R.string.tv_timo_new_version_tips, FamilyUtils.getUserName(userid)) + content;
            CommonDialog.showTwoListenerDialog(mContext, notifyStr, getString(R.string.tv_upgrade_later),
                    getString(R.string.tv_upgrade_now), dialogCallBack, 3);
        }
    }

    /**
     * Rebuilds the pager pages, tabs and title from Constants.aui.deviceBeans, restores the page
     * of FamilyManager.currentUserId, and then applies setChoicePage. The timer path calls it
     * every 30 s, so each run clears and refills the shared lists rather than appending to them.
     */
    @SuppressLint("ResourceAsColor")
    private void setPager() {// 添加home界面的孩子头像，并添加点击事件

        if (iconList != null) {
            iconList.clear();
        } else {
            iconList = new ArrayList<>();
        }

        if (mListViews == null) {
            mListViews = new ArrayList<>();
        } else {
            mListViews.clear();
        }

        if (viewpagerAdapter != null) {
            viewpagerAdapter.notifyDataSetChanged();
        }
        memberList.clear();
        memberList.addAll(Constants.aui.deviceBeans);
        // Sorts by online in descending order (rhs - lhs), so online == 1 comes before 0.
        // Collections.sort is stable, so devices with equal status keep their list order.
        Collections.sort(memberList, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean lhs, DeviceBean rhs) {
                return rhs.online - lhs.online;
            }
        });
        // With no device, one "add" page is shown, and tapping it starts device scanning with the
        // bind flag set.
        if (memberList == null || memberList.size() == 0) {
            View childView = LayoutInflater.from(mContext).inflate(R.layout.item_home_pager_baby, null);
            ImageView iconIv = (ImageView) childView.findViewById(R.id.icon_iv);
            TextView scening_textView = (TextView) childView.findViewById(R.id.tv_scening);
            scening_textView.setVisibility(View.GONE);
            LinearLayout powerLayout = (LinearLayout) childView.findViewById(R.id.ll_power);
            TextView statusText = (TextView) childView.findViewById(R.id.tv_status);
            iconIv.setImageResource(R.drawable.btn_add_new);
            powerLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.bindtimo));
            statusText.setTextColor(getResources().getColor(R.color.all_three));
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    localVariable.setSetToBind(true);
                    startActivity(StartScanningActivity.class);
                }
            });
            mListViews.add(childView);
        } else {
            bindLeftIv.setVisibility(View.VISIBLE);
            for (int i = 0; i < memberList.size(); i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.item_home_pager_baby,
                        null);
                ImageView iconIv = (ImageView) childView.findViewById(R.id.icon_iv);
                iconList.add(iconIv);

                TextView scening_textView = (TextView) childView.findViewById(R.id.tv_scening);
                TextView statusText = (TextView) childView.findViewById(R.id.tv_status);
                LinearLayout powerLayout = (LinearLayout) childView.findViewById(R.id.ll_power);
                ImageView powerIv = (ImageView) childView.findViewById(R.id.iv_power);
                TextView powerText = (TextView) childView.findViewById(R.id.tv_power);
                DeviceBean member = memberList.get(i);
                if (member != null) {
                    ImageLoader.loadCircler(getActivity(), iconIv, FamilyUtils.getUserIcon(member.user_id));
                    // Finds the device with the same user_id in the shared list, fills the status
                    // widgets from it and stops at the first match.
                    if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
                        for (int j = 0; j < Constants.aui.deviceBeans.size(); j++) {
                            DeviceBean db = Constants.aui.deviceBeans.get(j);
                            if (member != null && db != null && member.user_id.equals(db.user_id)) {
                                powerLayout.setVisibility(View.VISIBLE);
                                // The scene label shows only for scening 0 or 1. It is then hidden
                                // again for M2 devices, offline devices and expired devices.
                                if (db.scening == 0) {
                                    scening_textView.setVisibility(View.VISIBLE);
                                    scening_textView.setText(R.string.scening_0);
                                    scening_textView.setTextColor(getResources().getColor(R.color.scening_0));
                                } else if (db.scening == 1) {
                                    scening_textView.setVisibility(View.VISIBLE);
                                    scening_textView.setText(R.string.scening_1);
                                    scening_textView.setTextColor(getResources().getColor(R.color.scening_1));
                                } else {
                                    scening_textView.setVisibility(View.GONE);
                                }
                                if (db.product_version == Constants.ProductionVersionType.M2.getValue()) {//M2 首远不显示场景
                                    scening_textView.setVisibility(View.GONE);
                                }
                                if (db.online == 0 || db.expired == 1) {
                                    scening_textView.setVisibility(View.GONE);
                                }
                                // An offline device shows the no-network text with a help icon.
                                // Tapping it opens a FAQ page chosen by product version: one page
                                // for T1, one for the listed versions and the Joy2 group, and a
                                // general page for the rest. The battery area is hidden.
                                if (db.online == 0) {
                                    statusText.setVisibility(View.VISIBLE);
                                    statusText.setText(getString(R.string.tv_no_network));
                                    statusText.setTextSize(12);
                                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.btn_question_selector);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    statusText.setCompoundDrawables(null, null, drawable, null);
                                    statusText.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TracLog.opClick("question", "qrnonetwork");

                                            Intent intent = new Intent(mContext, HowDownAppActivity.class);
                                            intent.putExtra("title", getString(R.string.tv_question_list));
                                            if (db.product_version == Constants.ProductionVersionType.T1.getValue()) {
                                                intent.putExtra("url", "http://faq.vendor.example/web/faqnew/question_0_0_4.html");
                                            } else if (db.product_version == Constants.ProductionVersionType.T2.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.T2B.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.B2.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.E1.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.M1.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.M1D.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.M1C.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.E2.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.E3.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.Plus.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.T3.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.M2.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.M2C.getValue()
                                                    || Constants.isJoy2Group(db.product_version)
                                                    || db.product_version == Constants.ProductionVersionType.M2D.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.G1.getValue()
                                                    || db.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                                                intent.putExtra("url", "http://faq.vendor.example/web/faqnew/question_1_0_8.html");
                                            } else {
                                                intent.putExtra("url", "http://faq.vendor.example/web/faqnew/question.html");
                                            }
                                            startActivity(intent);
                                        }
                                    });
                                    powerLayout.setVisibility(View.GONE);
                                } else {
                                    statusText.setVisibility(View.GONE);
                                }
                                // Expiry is checked after the online branch, so its text replaces
                                // the no-network text and the battery area stays hidden.
                                if (db.expired == 1) {
                                    powerLayout.setVisibility(View.GONE);
                                    statusText.setText(getString(R.string.tv_service_expire));
                                    statusText.setVisibility(View.VISIBLE);
                                }
                                // charging 0 draws the normal battery icon, and 1 or 2 the
                                // charging icon. Any other value leaves the icon as inflated.
                                if (db.charging == 0) {
                                    ViewUtils.setBattery(db.status_power, db.status_power_percent, powerIv, powerText);
                                } else if (db.charging == 1 || db.charging == 2) {
                                    ViewUtils.set_charging_Battery(db.status_power, db.status_power_percent, powerIv, powerText);
                                }
                                break;
                            }
                        }
                    }
                }

                if (iconIv != null) {
                    // A touch-down records the start point, counts the press, clears the flags and
                    // posts the long-press runnable for 10 s later. A move beyond TOUCH_SLOP sets
                    // isMoved. A touch-up marks the press released and opens the detail page for
                    // that device. Returning true consumes every event given to the avatar.
                    iconIv.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int x = (int) event.getX();
                            final int y = (int) event.getY();
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mLastMotionX = x;
                                    mLastMotionY = y;
                                    mCounter++;
                                    isReleased = false;
                                    isMoved = false;
                                    pagerSwitch = false;
                                    mHandler.postDelayed(mLongPressRunnable, 10000);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    isReleased = true;
                                    TracLog.opClick("home", "homeuserdetail");
                                    localVariable.setTimoNotify(member.user_id, true);// 设置点击的小孩显示黄点
                                    UserInfo.Member deviceMember = getMember(member);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("member", deviceMember);
                                    intent.putExtras(bundle);
                                    intent.setClass(mContext, BabyDataActivityOld.class);
                                    startActivity(intent);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (isMoved) {
                                        break;
                                    }
                                    final int deltaX = mLastMotionX - x;
                                    final int deltaY = mLastMotionY - y;
                                    if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                                        isMoved = true;
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                }
                mListViews.add(childView);
            }
        }
        // When the adapter already exists, the page set is refreshed and the current user follows
        // the page being shown. The first time, the first device becomes current and a new adapter
        // is attached.
        if (viewpagerAdapter != null) {
            if (memberList != null && memberList.size() > 0) {
                for (int i = 0; i < memberList.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tabLayout.addTab(tab, false);
                }
            }
            viewpagerAdapter.notifyDataSetChanged();
            tabLayout.removeAllTabs();
            if (memberList != null && viewPager != null && viewPager.getCurrentItem() < memberList.size()) {
                FamilyManager.currentUserId = memberList.get(viewPager.getCurrentItem()).user_id;
            }
        } else {
            if (memberList != null && memberList.size() > 0) {
                FamilyManager.currentUserId = memberList.get(0).user_id;
            }
            viewpagerAdapter = new HomePagerAdapter(mListViews);
            viewPager.setAdapter(viewpagerAdapter);
        }
        // Builds the tabs from the adapter's pages, one tab per page.
        tabLayout.setupWithViewPager(viewPager);
        if (memberList != null && memberList.size() > 0) {
            // One device hides the tabs and shows its name as the title. Two or three devices get
            // fixed tabs. More than three get scrollable tabs at least 130 px wide, and the map is
            // shrunk in both multi-device cases.
            if (memberList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                if (getMember(memberList.get(0)) != null)
                    title.setText(getMember(memberList.get(0)).name);
            } else if (memberList.size() == 2 || memberList.size() == 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                title.setText("");
                unExtendMap();
                isMapExtended = false;

            } else if (memberList.size() > 3) {
                title.setText("");
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setMinimumWidth(130);
                unExtendMap();
                isMapExtended = false;
            }
            ViewHolder viewHolder = null;

            // Gives each tab the home_tab layout with the member's name. A tab whose device has no
            // bound member keeps its layout without a name. The already-selected tab gets the
            // selected look: 18 sp, black, shade visible.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab = tabLayout.getTabAt(i);
                    tab.setCustomView(R.layout.home_tab);
                    if (memberList.size() > 3) tab.getCustomView().setMinimumWidth(130);
                    viewHolder = new ViewHolder(tab.getCustomView());
                    if (memberList.size() > i && getMember(memberList.get(i)) != null) {
                        viewHolder.tvTabName.setText(getMember(memberList.get(i)).name);
                    } else {
                        continue;
                    }
                    if (tab.isSelected()) {
                        tab.select();
                        viewPager.setCurrentItem(tab.getPosition());
                        viewHolder = new ViewHolder(tab.getCustomView());
                        viewHolder.tvTabName.setSelected(true);
                        viewHolder.tvTabName.setTextSize(18);
                        viewHolder.tvTabShade.setVisibility(View.VISIBLE);
                        viewHolder.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                    }
                }
            }
        }
        // A selected tab gets 18 sp black text with the shade shown and moves the pager. An
        // unselected tab goes back to 14 sp grey with the shade hidden.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewHolder viewHolder;
                if (tab.getCustomView() != null) {
                    tab.select();
                    viewPager.setCurrentItem(tab.getPosition());
                    viewHolder = new ViewHolder(tab.getCustomView());
                    viewHolder.tvTabName.setSelected(true);
                    viewHolder.tvTabName.setTextSize(18);
                    viewHolder.tvTabShade.setVisibility(View.VISIBLE);
                    viewHolder.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewHolder viewHolder;
                if (tab.getCustomView() != null) {
                    viewHolder = new ViewHolder(tab.getCustomView());
                    viewHolder.tvTabName.setSelected(false);
                    viewHolder.tvTabName.setTextSize(14);
                    viewHolder.tvTabName.setTextColor(getResources().getColor(R.color.tab_grey));
                    viewHolder.tvTabShade.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Turns back to the page of the user that was selected before the rebuild, if that user is
        // still in the list. Otherwise the pager stays where it is.
        if (!Utils.isEmpty(FamilyManager.currentUserId)) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).user_id.equals(FamilyManager.currentUserId)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
        // Called last, so the buttons, title and children match the final page.
        setChoicePage(viewPager.getCurrentItem());

        // Shows guide 11 once the pager has been laid out, when it has not been shown yet and
        // there are avatars. The listener removes itself, so it fires only once.
        if (!localVariable.getShowGuide11()
                && iconList != null && iconList.size() > 0) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ((HomeActivity) getActivity()).showGuide(
                                    11, TimoFragment.this.more, flow_container);
                            viewPager
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    });
        }

    }

    /**
     * Wraps the name and shade views of one home_tab custom view. A new holder is built wherever a
     * tab is styled.
     */
    class ViewHolder {
        TextView tvTabName;
        ImageView tvTabShade;

        public ViewHolder(View rootView) {
            this.tvTabName = (TextView) rootView.findViewById(R.id.home_tab_name);
            this.tvTabShade = (ImageView) rootView.findViewById(R.id.home_tab_shade);
        }
    }

    /**
     * Cancels and clears both the timer and the task. A cancelled Timer cannot be reused, so
     * startCheck must find both null to make new ones.
     */
    private void stopCheck() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs the task at once and then every 30 000 ms. The Timer thread only posts to the main
     * handler, which runs getDeviceInfo. Call it only after stopCheck, as onResume and the
     * screen-on handler do, because a TimerTask can be scheduled only once.
     */
    private void startCheck() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e(TAG, "timetask");
                            getDeviceInfo();
                        }
                    });
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 30 * 1000);
        }
    }

    /**
     * On success it requests firmware info again. It rebuilds the pager, banner and renewal
     * dialogs only while the fragment is attached, since those steps read resources and the
     * activity.
     */
    public void getDeviceInfo() {
        HttpUtils.getDeviceInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                getFirmWareVersion(Constants.aui.deviceBeans);
                if (isAdded()) {
                    LogUtil.e(TAG, "getdevice info===" + Constants.aui.deviceBeans.size());
                    setPager();
                    setRenewalsView(FamilyManager.currentUserId);
                    setRenewalsDialog();
                }
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    /**
     * Dismisses the dialogs from the last round, then lets CommonDialog decide for each device
     * whether to show a renewal dialog. Shown dialogs come back through dissDailog and are kept
     * for the next dismissal.
     */
    private void setRenewalsDialog() {
        if (dialogList != null && dialogList.size() > 0) {
            for (AlertDialog dialog : dialogList) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogList.clear();
        }

        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
                CommonDialog.setRenewalsDialog(mContext, Constants.aui.deviceBeans.get(i), new CommonDialog.CallBackDialog() {

                    @Override
                    public void dissDailog(AlertDialog dialog) {
                        dialogList.add(dialog);
                    }
                });
            }
        }
    }

    /**
     * Searches the bound-member list, a local variable here that hides the field of the same name,
     * for the member with the device's user_id. Returns null when the list is empty or has no
     * match.
     */
    private UserInfo.Member getMember(DeviceBean db) {
        List<UserInfo.Member> memberList = FamilyUtils.getBindBabyList();
        if (memberList != null && memberList.size() > 0) {
            for (UserInfo.Member member : memberList) {
                if (db.user_id.equals(member.user_id)) {
                    return member;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_loc:
                if (canEnter) {
                    TracLog.opClick("home", "homelocation");
                    intent = new Intent(mContext, LocationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("activity", "HomeActivity");
                    // The user_id extra is added only when the current page indexes a real device.
                    if (memberList != null && memberList.size() > viewPager.getCurrentItem()) {
                        intent.putExtra("user_id", memberList.get(viewPager.getCurrentItem()).user_id);
                    }
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                } else {
                    popPrompt(R.string.bindnull);
                }

                break;
            case R.id.iv_bind:
                TracLog.opClick("home", "homeaddinvite");
                showBindDialog();
                break;
            case R.id.iv_chat:
                if (canEnter) {
                    intent = new Intent();
                    intent.setClass(mContext, SessionActivity.class);
                    startActivity(intent);
                    TracLog.opClick("home", "hometalking");
                } else {
                    popPrompt(R.string.bindnull);
                }

                break;
            case R.id.flow_top_more:
                // Opens the more-functions page with the selected device bean. Nothing happens
                // when there are no devices.
                if (memberList != null && memberList.size() > 0 && memberList.get(viewPager.getCurrentItem()) != null) {
                    TracLog.opClick("home", "homemorefunc");
                    Bundle args = new Bundle();
                    args.putSerializable("Device", memberList.get(viewPager.getCurrentItem()));
                    EasyPageManager.homeMoreFunction.showMyPage(getActivity(), args);
                }
                break;
            case R.id.iv_phone:
                TracLog.opClick("home", "homecontact");
                if (canEnter) {
                    // Calls are offered for non-T1 devices only. With a phone number saved locally
                    // the phone fragment opens its call view; otherwise the user is sent to bind a
                    // phone with JumpType 2.
                    if (memberList != null && memberList.size() > 0 && memberList.get(viewPager.getCurrentItem()).product_version !=
                            Constants.ProductionVersionType.T1.getValue()) {
                        if (!Utils.isEmpty(LocalVariable.getInstance().getLocalPhone())) {
                            ((PhoneFragment) getChildFragmentManager().findFragmentByTag(PHONE)).jumpCallView(PhoneFragment.CALL_NORMAL);
                        } else {
                            intent = new Intent();
                            intent.setClass(mContext, BindPhoneActivity.class);
                            intent.putExtra("JumpType", 2);
                            startActivity(intent);
                        }
                    } else {
                        popPrompt(R.string.phone_pop_content1);
                    }
                } else {
                    popPrompt(R.string.bindnull);
                }

                break;
            case R.id.iv_facetime:// 视频电话
                go2VideoCommunication();
                break;
            case R.id.btn_renewals:
                intent = new Intent();
                // A TreeMap keeps the parameters sorted by key (id, stamp, token, v) when they are
                // passed to signatureURL. If signing throws, the page opens with an empty url.
                Map<String, String> map = new TreeMap<>();
                map.put("id", FamilyManager.currentUserId);
                map.put("stamp", "" + System.currentTimeMillis());
                map.put("token", localVariable.getToken());
                map.put("v", "3");
                String url = "";
                try {
                    url = Utils.signatureURL(URLs.DOMAIN_NAME + "/mall/info.do?", map, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("id", FamilyManager.currentUserId);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.h5_title_period_of_validity));
                intent.setClass(mContext, HowDownAppActivity.class);
                mContext.startActivity(intent);
                TracLog.opClick("home", "renewals");
                break;
            default:
                break;
        }
    }

    /**
     * 提示，无用户信息，或者无手表信息
     */
    @SuppressLint("InflateParams")
    private void popPrompt(int textId) {
        // 创建对话框
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        // 取得window
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View alert_dialog = inflater.inflate(R.layout.handledialog, null);
        TextView content = (TextView) alert_dialog.findViewById(R.id.content);
        content.setText(textId);
        // 设置窗口样式
        window.setContentView(alert_dialog);

        TextView detail = (TextView) window.findViewById(R.id.btn_detail);
        detail.setText(getString(R.string.tv_see_detail));
        // 设置确定按钮
        detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example");// 里面定义了要访问的链接地址
                intent.setData(content_url);
                startActivity(intent);
                dlg.dismiss();
            }
        });

        // 设置取消按钮
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setText(getString(R.string.dialog_btn_no));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
    }

    /**
     * Starts the given activity with a plain explicit intent built on mContext.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        startActivity(intent);
    }

    //添加手表或者邀请家友弹出窗口
    private void showBindDialog() {
        final View windowView = LayoutInflater.from(mContext).inflate(R.layout.window_bind, null);

        final PopupWindow popupWindow = new PopupWindow(windowView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        windowView.findViewById(R.id.tv_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                localVariable.setSetToBind(true);
                startActivity(StartScanningActivity.class);
                popupWindow.dismiss();
                TracLog.opClick("home", "settingadddevice");
            }
        });

        windowView.findViewById(R.id.tv_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.putExtra("JumpType", 1);// 1代表邀请家友
                intent.setClass(mContext, InviteOtherMemberActivity.class);
                startActivity(intent);
                TracLog.opClick("home", "homeinvite");
            }
        });

        // A non-null background lets the popup close on outside touches on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        dark_mask.setVisibility(View.VISIBLE);

        if (windowBindListener != null) {
            windowBindListener.onWindowBind(true);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dark_mask.setVisibility(View.INVISIBLE);
                if (windowBindListener != null) {
                    windowBindListener.onWindowBind(false);
                }
            }
        });

        popupWindow.showAsDropDown(bindLeftIv,
                DensityUtil.dip2px(mContext, 8), -DensityUtil.dip2px(mContext, 5));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll stops whenever the screen leaves the foreground, and onResume starts it again.
        // onStop repeats the stop, which does nothing when both fields are already null.
        stopCheck();
        TracLog.opOut("home");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCheck();
    }

    /**
     * Chat-count and feedback broadcasts add one each to chatNums and post the badge redraw. A
     * bind or unbind notice also reloads user and device info. Friend, health and message-box
     * actions refresh the more dot, and refresh or upgrade-progress actions reload user and device
     * info.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {

                ChatMsgBean cmb = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                if (cmb != null && !Utils.isEmpty(cmb.getNotice_type()) &&
                        (cmb.getNotice_type().equals("userBind") || cmb.getNotice_type().equals("userUnbind"))) {

                    LogUtil.e(TAG, "notice_type===" + cmb.getNotice_type());
                    HttpUtils.getUserInfo(mContext);
                    getDeviceInfo();
                }

                chatNums++;
                // 运行在UI线程
                handler.post(runnableUi);
            }

            if (action.equals("com.evrovan.x1.tcp.action.FEEDBACK")) {
                chatNums++;
                // 运行在UI线程
                handler.post(runnableUi);
            }

            if (action.equals("com.evrovan.x1.tcp.action.friend_apply")) {
                showMorePoint();
            } else if (action.equals("com.evrovan.x1.tcp.action.healthredpoint")) {
                showMorePoint();
            } else if (action.equals("com.evrovan.x1.smsbox.info")) {
                showMorePoint();
            } else if (action.equals("com.evrovan.x1.tcp.action.refresh") || action.equals("com.evrovan.x1.tcp.action.upgrade.progress")) {
                HttpUtils.getUserInfo(mContext);
                getDeviceInfo();
            }

            LogUtil.d(TAG + "_Video_Call", "receive Action:" + action);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers and the music service connection registered in onCreate are released
        // here, matching that single registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(systemReceiver);

        if (bgLayout != null) {
            Drawable d = bgLayout.getBackground();
            if (d != null) {
                // Clearing the drawable callback and the background stops the drawable from
                // keeping a reference to the view.
                d.setCallback(null);
            }
            bgLayout.setBackgroundDrawable(null);
        }
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }
        DownloadManager.destory();
    }

    /**
     * Empty override, so this fragment leaves the system UI visibility unchanged.
     */
    @Override
    protected void setSystemUIVisibility() {

    }

    /**
     * Turns the battery level into a fraction: level 45 with scale 100 gives 0.45 in
     * Constants.BATTERY_PERCENT. Screen-on restarts the 30 s poll and screen-off stops it.
     */
    public class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getExtras().getInt("level");// 获得当前电量
                int scale = intent.getExtras().getInt("scale");// 获得手机总电量
                Constants.BATTERY_PERCENT = (float) level / (float) scale;
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {// 屏幕复亮
                LogUtil.e(TAG, "screen on");
                stopCheck();
                startCheck();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 手机黑屏
                LogUtil.e(TAG, "screen_off");
                stopCheck();
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                LogUtil.e(TAG, "screen_user percent");
            }
        }
    }

    /**
     * When camera or microphone permission is missing, both are requested through PermissionUtils
     * with the listener. Otherwise accept is called directly, if a listener was given.
     */
    public void checkPermission(PermissionUtils.PermissionListener listener) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance(mContext);
        boolean isCameraPermission = permissionUtils.hasPermission(Manifest.permission.CAMERA);
        boolean isAudioPermission = permissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO);
        if (!isCameraPermission || !isAudioPermission) {


            permissionUtils.requestVoideoPermissions(getActivity(), listener);

        } else {
            if (listener != null)
                listener.accept();
        }

    }

    /**
     * Checks run in order and the first failure shows its own notice: the device is in a
     * do-not-disturb scene, the phone has no network, the device is offline, or the TCP link is
     * down. Only when all pass does the call flow start.
     */
    public void go2VideoCommunication() {


        LogUtil.d(TAG + "_Video_Call_Main_Process", "videoCallBtn clicked");
        // 1，如果没有网络，直接提示提示用户连接网络，然后跳转到主界面
        // 2，检测x1tcp是否连接，如果没有连接，提示用户连接，然后跳转到主界面
        // 3，没有问题后，进入通话流程
        boolean isTcpConnected = TCPService.isTcpConnected();
        LogUtil.d(TAG + "_Video_Call", "tcpBinder.isTcpConnected:" + isTcpConnected);

        DeviceBean deviceBean = getCurrentDeviceBean();
        if (FamilyUtils.inDisturbScene(memberList.get(viewPager.getCurrentItem()).user_id)) {
            CommonDialog.showKnowDialog(getActivity(), "现在是上课时间，宝贝的糖猫处于免打扰模式，该功能暂时不能用哦~~");
        } else if (!NetUtils.isNetworkAvailable()) {// 1.判断当前是否连接了可用网络
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_no_network_please_check_1), getString(R.string.tv_btn_sure), new CommonDialog.CallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }
            });
        } else if (deviceBean.online == 0) {
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_no_network_please_check), getString(R.string.tv_btn_sure), new CommonDialog.CallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void cancel() {
                }
            });
        } else if (!TCPService.isTcpConnected()) {// 2.检测x1tcp是否连接，如果没有连接，提示用户连接，然后跳转到主界面
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_network_bad_try_again_later), getString(R.string.tv_btn_sure), new CommonDialog.CallBack() {

                @Override
                public void ok() {
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            // 3，没有问题后，进入通话流程
            go2VideoCall();
        }

    }

    /**
     * After permissions are granted, the remote user is the device on the current page. It returns
     * silently when that id is blank or has no bound member. callType defaults to 2 and becomes 1
     * only when canUseTecentSDK holds and the network type is 2. If canUseJuFengSDK is true that
     * path is used and refused while a call is in progress; otherwise canUseTecentSDK must be true
     * or a no-permission toast is shown.
     */
    private void go2VideoCall() {
        checkPermission(new PermissionUtils.PermissionListener() {
            @Override
            public void accept() {
                String remoteUserId = memberList.get(viewPager.getCurrentItem()).user_id;
                UserInfo.Member member = getMember(memberList.get(viewPager.getCurrentItem()));
                if (StringUtils.isBlank(remoteUserId) || member == null) {
                    return;
                }
                int videoCallAuthFlag = member.video_call_auth;
                boolean canUseJuFengSDK = JCCallUtils.canUseJVideoCallSDK(videoCallAuthFlag);
                boolean canUseTecentSDK = JCCallUtils.canUseTecentVideoCallSDK(videoCallAuthFlag);
                LogUtil.e("video_call_auth=" + videoCallAuthFlag + ", canUseJVideoCallSDK=" + canUseJuFengSDK);
                // 用户信息
                String remoteUserNickName = FamilyUtils.getUserName(remoteUserId);
                String remoteUserIcon = FamilyUtils.getUserIcon(remoteUserId);
                int callType = 2;
                if (
                        canUseTecentSDK &&
                                NetUtils.getAPNType(getActivity()) == 2) {
                    callType = 1;
                }
                Intent intent;
                if (canUseJuFengSDK) {
                    if (JCManager.INSTANCE.get().isInCallProcess()) {
                        ToastUtil.showShort("请稍后再试！");
                        return;
                    }
                    intent = VideoCallActivity.getJufengVideoCallActivity(mContext,
                            CallDirection.CallOut.getValue(), Long.valueOf(X1UserManager.getInstance().getLoginUserId()),
                            callType, remoteUserNickName, remoteUserIcon, remoteUserId);
                } else {
                    if (!canUseTecentSDK) {
                        ToastUtil.showShort("没有视频通话的权限！");
                        return;
                    }
                    ArrayList<String> userIdList = new ArrayList<>();
                    userIdList.add(remoteUserId);
                    intent = VideoCallActivity.getTencentVideoCallActivity(mContext,
                            CallDirection.CallOut.getValue(), Long.valueOf(X1UserManager.getInstance().getLoginUserId()),
                            callType, remoteUserNickName, remoteUserIcon, userIdList);
                }
                startActivity(intent);
            }

            @Override
            public void ask(String permission) {
                CommonDialog.showKnowDialog(mContext, "视频通话需要使用这些权限,请进行授权");
            }

            @Override
            public void refuse(String permission) {
                CommonDialog.showKnowDialog(mContext, "视频通话需要使用这些权限,请进行授权");
            }
        });
    }

    /**
     * Maps the current pager page to the matching bean in Constants.aui.deviceBeans by user_id, or
     * returns null when there is none.
     */
    public DeviceBean getCurrentDeviceBean() {
        DeviceBean deviceBeanPager = memberList.get(viewPager.getCurrentItem());
        for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
            DeviceBean deviceBean = Constants.aui.deviceBeans.get(i);
            if (deviceBean.user_id.equals(deviceBeanPager.user_id)) {
                return deviceBean;
            }
        }
        return null;
    }

    /**
     * Hides the tabs and sets the bottom area to 172 dp, then tells the listener with the negation
     * of isMapExtended before setting it to true. The first call after it was false reports true,
     * and repeated calls report false.
     */
    public void extendMap() {
        tabLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLay.getLayoutParams();
        int marginTop = (int) (15 * dm.density);
        params.height = (int) (172 * dm.density);

        if (mapExtensionListener != null) {
            mapExtensionListener.onSingleTimo(!isMapExtended, marginTop, params.height);
        }
        isMapExtended = true;
    }

    /**
     * Shows the tabs and sets the bottom area to 139 dp. The listener always gets true with a 15
     * dp top margin, and isMapExtended is not changed here.
     */
    public void unExtendMap() {
        tabLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLay.getLayoutParams();
        int marginTop = (int) (15 * dm.density);
        params.height = (int) (139 * dm.density);
        if (mapExtensionListener != null) {
                mapExtensionListener.onMultipleTimo(true, marginTop, params.height);
        }
    }

}
