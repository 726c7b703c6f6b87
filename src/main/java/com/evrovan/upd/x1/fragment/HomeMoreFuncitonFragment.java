/*
 * Builds the "more functions" screen for one bound watch: a header with the member's avatar, name
 * and phone, a QR code with the device serial, shutdown and unbind controls, a grid of functions,
 * and six cards of function rows. onActivityCreated runs initData, initView, setupView and
 * registerReceiver in that order, so the member and device exist before views are filled. onResume
 * then starts several HTTP requests whose callbacks write switch states and red-dot flags onto the
 * shared MainMoreFunctionEnum constants. Each callback then calls adapter.notifyDataSetChanged and
 * updateViewByData, so the grid and the cards both repaint from that enum state. Local broadcasts
 * handled by HomeMoreFuncitonReceiver push live device events back into the screen.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BabyDataActivity;
import com.evrovan.upd.x1.adapter.HomeMoreGirdAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.WatchSettingBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.PhoneMonitorManager;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.database.FenceDao;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.receiver.HomeMoreFuncitonReceiver;
import com.evrovan.upd.x1.utils.CommonUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles grid taps in onItemClick, the QR long-press in onLongClick, and every row, header and
 * title tap in the single onClick switch keyed by view id.
 */
public class HomeMoreFuncitonFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener {
    private final String TAG = HomeMoreFuncitonFragment.class.getSimpleName();
    private View view;
    private GridView functionGv;
    private HomeMoreGirdAdapter adapter;
    /**
     * Functions this device supports, rebuilt from MainMoreFunctionEnum.getFunctionList. It backs
     * the grid adapter and is the set of entries that updateViewByData walks, so it must be
     * refilled in place and never replaced, because the adapter holds this same list object.
     */
    private List<MainMoreFunctionEnum> list = new ArrayList<>();
    private WatchSettingBean settingBean;
    private ImageView qrCodeIv;
    private TextView qrCodeTv;
    private TextView shutdownTv, unboundTv;
    private TextView bindDateTv;
    private RelativeLayout shutdownlayout;
    private DeviceBean device;
    /**
     * Bitmap created in refreshView, which may run many times; it is recycled only in onDestroy.
     */
    private Bitmap qrCodeBm;
    /**
     * Parsed from the locally cached firmware JSON in getFirmVersionInfo; it is null when no cache
     * exists, and refreshView uses null versus non-null to pick the firmware red dot.
     */
    private FirmwareVersionBean firmwareVersionBean;
    private ProgressBar shutdownProgressBar;
    private NestedScrollView scrollV;
    /**
     * One monitor manager shared with the receiver and with every goTo call. It is initialised in
     * setupView, adds its own actions to the broadcast filter, and is stopped in onDestroy.
     */
    private PhoneMonitorManager phoneMonitorManager = PhoneMonitorManager.newInstance();
    private CardView mCardRemoteListener;
    /**
     * Each card map is keyed by MainMoreFunctionEnum.getName(), so a row is linked to its enum
     * constant only through that name string. Two constants with the same name would collide here.
     */
    private Map<String, RelativeLayout> mCardRemoteListenerItems = new HashMap<>();
    private CardView mCardCommunicate;
    private Map<String, RelativeLayout> mCardCommunicateItems = new HashMap<>();
    private CardView mCardFee;
    private Map<String, RelativeLayout> mCardFeeItems = new HashMap<>();
    private CardView mCardSystemSet;
    private Map<String, RelativeLayout> mCardSystemSetItems = new HashMap<>();
    private CardView mCardFunc;
    private Map<String, RelativeLayout> mCardFuncItems = new HashMap<>();
    private CardView mCardOtherApp;
    private Map<String, RelativeLayout> mCardOtherAppItems = new HashMap<>();
    /**
     * Kept so it can be unregistered before a new one is registered and again in onDestroy.
     */
    private HomeMoreFuncitonReceiver mReceiver;
    private ImageView mViewBgTop;

    private ImageView mIvHead;
    private TextView mTvName;
    private TextView mTvPhone;

    private RelativeLayout rl_qrcode;
    private RelativeLayout phoneListen;
    private RelativeLayout phoneContacts;
    private RelativeLayout gameForE1;
    private RelativeLayout senceModel;
    private RelativeLayout qqswitch;
    private RelativeLayout alipay;
    private RelativeLayout sport;
    private RelativeLayout habittrain;
    private RelativeLayout game;
    private RelativeLayout location;
    private RelativeLayout shortcut;
    private RelativeLayout fence;
    private RelativeLayout autoShutdown;
    private RelativeLayout friend;
    private RelativeLayout alarmClock;

    private RelativeLayout remotephoto;
    private RelativeLayout autoAnswer;
    private RelativeLayout phoneCallRecord;
    private RelativeLayout smsboxinfo;
    private RelativeLayout queryCharge;
    private RelativeLayout wifi;
    private RelativeLayout volume;
    private RelativeLayout bright;
    private RelativeLayout firmware;
    private RelativeLayout interceptMessage;
    private RelativeLayout phonedialpadintercept;
    private RelativeLayout renewals;
    private RelativeLayout everydayStory;
    private RelativeLayout teemoNews;
    private RelativeLayout cloudAlbum;
    private RelativeLayout pet;
    private RelativeLayout appstore;
    private RelativeLayout privacy;
    private RelativeLayout interestingdubbing;
    private RelativeLayout newThings;
    private RelativeLayout locationmode;
    private RelativeLayout handhabit;
    private RelativeLayout wear_duration;
    /**
     * Family member for the device's user_id. setupView, refreshView, the HTTP calls and the click
     * handlers dereference it outside any null check, so a missing member fails at the first of
     * those calls.
     */
    private UserInfo.Member member;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the layout's root layout params are not resolved against the
        // container, and the view is not attached here; the fragment machinery attaches the
        // returned view.
        return inflater.inflate(R.layout.frag_home_more_function, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. initView needs the layout already in place, setupView needs member
        // and device from initData and the views and maps from initView, and registerReceiver
        // hands member to the receiver.
        initData();
        initView();
        setupView();
        registerReceiver();

    }


    /**
     * Reads the DeviceBean passed under the "Device" argument key and resolves its family member.
     * Without that key, device and member both stay null.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("Device")) {
            device = (DeviceBean) bundle.getSerializable("Device");
            LogUtil.e(TAG, "babyId====" + device.user_id);
            // The member is looked up by the device's user_id, and later code assumes the two
            // describe the same watch.
            member = FamilyUtils.getMember(device.user_id);
        }
    }

    public void initView() {

        // Views are found through caller rather than through the fragment's own root view. This
        // works only because onActivityCreated runs after the view returned by onCreateView is in
        // place.
        scrollV = caller.findViewById(R.id.scrollV);

        functionGv = (GridView) caller.findViewById(R.id.funciton_girdview);
        qrCodeIv = (ImageView) caller.findViewById(R.id.iv_qrcode);
        qrCodeTv = (TextView) caller.findViewById(R.id.tv_qrcode);
        rl_qrcode = (RelativeLayout) caller.findViewById(R.id.rl_qrcode);
        // A long press on the QR block copies device details in onLongClick.
        rl_qrcode.setOnLongClickListener(this);

        shutdownlayout = (RelativeLayout) caller.findViewById(R.id.shutdownlayout);
        shutdownTv = (TextView) caller.findViewById(R.id.tv_shutdown);
        bindDateTv = (TextView) caller.findViewById(R.id.binddate);

        shutdownProgressBar = (ProgressBar) caller.findViewById(R.id.bar1);
        unboundTv = (TextView) caller.findViewById(R.id.unbound);

        mViewBgTop = caller.findViewById(R.id.view_bg_top);

        mIvHead = caller.findViewById(R.id.ivHead);
        mIvHead.setOnClickListener(this);
        mTvName = caller.findViewById(R.id.tvName);
        mTvPhone = caller.findViewById(R.id.tvPhone);

        //-----------远程管理------
        mCardRemoteListener = caller.findViewById(R.id.cardRemoteListener);
        // Each row is looked up inside its card, so rows in different cards can reuse child ids
        // such as iv, tv and tvSwitch without clashing.
        phoneListen = mCardRemoteListener.findViewById(R.id.phoneListen);
        phoneListen.setOnClickListener(this);
        // The map entry ties this row to the enum constant's name, and updateViewByData uses that
        // entry to decide whether the row and its card are shown.
        mCardRemoteListenerItems.put(MainMoreFunctionEnum.phoneListen.getName(), phoneListen);

        remotephoto = mCardRemoteListener.findViewById(R.id.remotephoto);
        remotephoto.setOnClickListener(this);
        mCardRemoteListenerItems.put(MainMoreFunctionEnum.remotephoto.getName(), remotephoto);


        //-------------亲情通讯录-----
        mCardCommunicate = caller.findViewById(R.id.cardCommunicate);
        phoneContacts = mCardCommunicate.findViewById(R.id.phoneContacts);
        phoneContacts.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.phoneContacts.getName(), phoneContacts);

        phoneCallRecord = mCardCommunicate.findViewById(R.id.phoneCallRecord);
        phoneCallRecord.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.phoneCallRecord.getName(), phoneCallRecord);

        autoAnswer = mCardCommunicate.findViewById(R.id.autoAnswer);
        autoAnswer.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.autoAnswer.getName(), autoAnswer);

        phonedialpadintercept = mCardCommunicate.findViewById(R.id.phonedialpadintercept);
        phonedialpadintercept.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.phonedialpadintercept.getName(), phonedialpadintercept);

        smsboxinfo = mCardCommunicate.findViewById(R.id.smsboxinfo);
        smsboxinfo.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.smsboxinfo.getName(), smsboxinfo);

        interceptMessage = mCardCommunicate.findViewById(R.id.interceptMessage);
        interceptMessage.setOnClickListener(this);
        mCardCommunicateItems.put(MainMoreFunctionEnum.interceptMessage.getName(), interceptMessage);


        //------------ 服务费用 --------------
        mCardFee = caller.findViewById(R.id.cardFee);
        queryCharge = mCardFee.findViewById(R.id.queryCharge);
        queryCharge.setOnClickListener(this);
        mCardFeeItems.put(MainMoreFunctionEnum.queryCharge.getName(), queryCharge);

        renewals = mCardFee.findViewById(R.id.renewals);
        renewals.setOnClickListener(this);
        mCardFeeItems.put(MainMoreFunctionEnum.renewals.getName(), renewals);


        //-------------手表设置-------------
        mCardSystemSet = caller.findViewById(R.id.cardSystemSet);

        wifi = mCardSystemSet.findViewById(R.id.wifi);
        wifi.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.wifi.getName(), wifi);

        locationmode = mCardSystemSet.findViewById(R.id.locationmode);
        locationmode.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.locationmode.getName(), locationmode);

        volume = mCardSystemSet.findViewById(R.id.volume);
        volume.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.volume.getName(), volume);

        bright = mCardSystemSet.findViewById(R.id.bright);
        bright.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.bright.getName(), bright);

        autoShutdown = mCardSystemSet.findViewById(R.id.autoShutdown);
        autoShutdown.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.autoShutdown.getName(), autoShutdown);

        privacy = mCardSystemSet.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.privacy.getName(), privacy);

        firmware = mCardSystemSet.findViewById(R.id.firmware);
        firmware.setOnClickListener(this);
        mCardSystemSetItems.put(MainMoreFunctionEnum.firmware.getName(), firmware);

        // 功能应用
        mCardFunc = caller.findViewById(R.id.cardFunc);

        friend = mCardFunc.findViewById(R.id.friend);
        friend.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.friend.getName(), friend);

        shortcut = mCardFunc.findViewById(R.id.shortcut);
        shortcut.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.shortcut.getName(), shortcut);

        sport = mCardFunc.findViewById(R.id.sport);
        sport.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.sport.getName(), sport);


        location = mCardFunc.findViewById(R.id.location);
        location.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.location.getName(), location);

        fence = mCardFunc.findViewById(R.id.fence);
        fence.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.fence.getName(), fence);

        senceModel = mCardFunc.findViewById(R.id.senceModel);
        senceModel.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.senceModel.getName(), senceModel);


        wear_duration = mCardFunc.findViewById(R.id.wear_duration);
        wear_duration.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.wear_duration.getName(), wear_duration);

        handhabit = mCardFunc.findViewById(R.id.handhabit);
        handhabit.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.handhabit.getName(), handhabit);


        teemoNews = mCardFunc.findViewById(R.id.teemoNews);
        teemoNews.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.teemoNews.getName(), teemoNews);


        everydayStory = mCardFunc.findViewById(R.id.everydayStory);
        everydayStory.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.everydayStory.getName(), everydayStory);

        interestingdubbing = mCardFunc.findViewById(R.id.interestingdubbing);
        interestingdubbing.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.interestingdubbing.getName(), interestingdubbing);

        alarmClock = mCardFunc.findViewById(R.id.alarmClock);
        alarmClock.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.alarmClock.getName(), alarmClock);


        newThings = mCardFunc.findViewById(R.id.newThings);
        newThings.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.newThings.getName(), newThings);

        habittrain = mCardFunc.findViewById(R.id.habittrain);
        habittrain.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.habittrain.getName(), habittrain);

        game = mCardFunc.findViewById(R.id.game);
        game.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.game.getName(), game);


        gameForE1 = mCardFunc.findViewById(R.id.gameForE1);
        gameForE1.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.gameForE1.getName(), gameForE1);

        cloudAlbum = mCardFunc.findViewById(R.id.cloudAlbum);
        cloudAlbum.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.cloudAlbum.getName(), cloudAlbum);

        pet = mCardFunc.findViewById(R.id.pet);
        pet.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.pet.getName(), pet);

        appstore = mCardFunc.findViewById(R.id.appstore);
        appstore.setOnClickListener(this);
        mCardFuncItems.put(MainMoreFunctionEnum.appstore.getName(), appstore);

        // 第三方应用
        mCardOtherApp = caller.findViewById(R.id.cardOtherApp);
        qqswitch = mCardOtherApp.findViewById(R.id.qqswitch);
        qqswitch.setOnClickListener(this);
        mCardOtherAppItems.put(MainMoreFunctionEnum.qqswitch.getName(), qqswitch);

        alipay = mCardOtherApp.findViewById(R.id.alipay);
        alipay.setOnClickListener(this);
        mCardOtherAppItems.put(MainMoreFunctionEnum.alipay.getName(), alipay);
    }

    public void setupView() {
        caller.setTitleLeftIv(R.drawable.navigation_back_white, this);
        caller.setTitleColor(Color.WHITE);
        if (member != null) {
            // The member name is substituted into the title format string, and the title text
            // starts hidden. The scroll listener below shows it once the header name has scrolled
            // out of view.
            String title = String.format(getString(R.string.tv_who_s_tmio), member.name);
            caller.setTitleTv(title);
            caller.setTitleTextVisibility(View.GONE);

            // A gender of "1" selects the first colour. Any other value, including null, selects
            // the second, because "1".equals(null) is false.
            int color = "1".equals(member.gender) ? 0xff496ff2 : 0xfff2496c;
            caller.baseSetTitleBgColor(color);

            if ("1".equals(member.gender)) {
                // ImageView.setImageTintList exists only from Lollipop on, so older devices keep
                // the header image's own colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mViewBgTop.setImageTintList(ColorStateList.valueOf(0xff496ff2));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mViewBgTop.setImageTintList(ColorStateList.valueOf(0xfff2496c));
                }
            }

            StatusBarUtils.setStatusBar(caller, false);


            // This uses device.user_id although member was found by that same id, so it assumes
            // the "Device" argument was supplied.
            String imageUrl = FamilyUtils.getUserIcon(device.user_id);
            Logu.d("imageUrl=" + imageUrl);
            /**
             * 加载圆形图片
             */
            ImageLoader.loadCircleWithBolder(getActivity(),
                    mIvHead,
                    imageUrl,
                    2.5f);
            mTvName.setText(member.name);
            mTvPhone.setText(member.phone);

        }

        // Clears and refills rather than reassigning, so that any adapter built on this list keeps
        // seeing current data. member must be non-null here, since product_version is read outside
        // the member check above.
        list.clear();
        list.addAll(MainMoreFunctionEnum.getFunctionList(member.product_version, device));
        // Rows are made visible from the enum state before the grid adapter exists. The adapter is
        // created just after.
        updateViewByData();

        // The adapter must be set before refreshView runs, because refreshView ends with
        // adapter.notifyDataSetChanged and would throw on a null adapter.
        adapter = new HomeMoreGirdAdapter(caller, list);
        functionGv.setAdapter(adapter);
        functionGv.setOnItemClickListener(this);

        // The monitor manager must be initialised before registerReceiver calls addMonitorAction
        // and before any goTo uses it.
        phoneMonitorManager.init(caller, member);

        refreshView();

        // The listener is checked on every scroll change. When the header name view is fully out
        // of sight the title-bar text takes its place; otherwise the title text is hidden again.
        scrollV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Logu.i("可见性：" + ViewUtils.isFullyInvisable(mTvName));

                if (ViewUtils.isFullyInvisable(mTvName)) {
                    caller.setTitleTextVisibility(View.VISIBLE);
                } else {
                    caller.setTitleTextVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 从数据源更新界面
     */
    private void updateViewByData() {
        // Only ever makes cards and rows visible and never hides them, so a function that drops
        // out of the list leaves its row and card as they were. Entries with no row in any map are
        // skipped and appear only in the grid.
        for (MainMoreFunctionEnum mmfe : list) {
            RelativeLayout item = null;
            RelativeLayout remoteListenItem = mCardRemoteListenerItems.get(mmfe.getName());
            RelativeLayout communicateItem = mCardCommunicateItems.get(mmfe.getName());
            RelativeLayout feeItem = mCardFeeItems.get(mmfe.getName());
            RelativeLayout systemSetItem = mCardSystemSetItems.get(mmfe.getName());
            RelativeLayout funcItem = mCardFuncItems.get(mmfe.getName());
            RelativeLayout otherAppItem = mCardOtherAppItems.get(mmfe.getName());

            // A name found in several maps is placed in the first match, in this order: remote
            // listening, communication, fees, watch settings, functions, third-party apps. Showing
            // the row also reveals its card.
            if (remoteListenItem != null) {
                item = remoteListenItem;
                mCardRemoteListener.setVisibility(View.VISIBLE);
            } else if (communicateItem != null) {
                item = communicateItem;
                mCardCommunicate.setVisibility(View.VISIBLE);
            } else if (feeItem != null) {
                item = feeItem;
                mCardFee.setVisibility(View.VISIBLE);
            } else if (systemSetItem != null) {
                item = systemSetItem;
                mCardSystemSet.setVisibility(View.VISIBLE);
            } else if (funcItem != null) {
                item = funcItem;
                mCardFunc.setVisibility(View.VISIBLE);
            } else if (otherAppItem != null) {
                item = otherAppItem;
                mCardOtherApp.setVisibility(View.VISIBLE);
            }

            if (item == null) {
                continue;
            }
            initItemView(mmfe, item);
        }
    }

    /**
     * Fills one card row from its enum constant: icon, label, the on, off or stopped switch text,
     * and the red dot. It assumes every row layout contains iv, ivRedPoint, tv and tvSwitch, since
     * none of the lookups is null-checked.
     */
    private void initItemView(MainMoreFunctionEnum mmfe, RelativeLayout rl) {
        // Runs on every update, so the row stays visible once any update has listed its function.
        rl.setVisibility(View.VISIBLE);

        ImageView iv = (ImageView) rl.findViewById(R.id.iv);
        ImageView ivRedPoint = (ImageView) rl.findViewById(R.id.ivRedPoint);
        TextView tv = (TextView) rl.findViewById(R.id.tv);
        TextView tvSwitch = (TextView) rl.findViewById(R.id.tvSwitch);

        iv.setImageResource(mmfe.getIconResId());
        tv.setText(mmfe.getName());

        //统一在此控制开关状态的显示
        switch (mmfe) {
            // Generic switch display. Status 1 shows on, 0 shows off, and 2 shows stopped; for
            // example a fence status of 2 set by refreshView for an M2 watch with GPS off reads
            // "stopped". A status of -1 leaves the label's visibility and text unchanged.
            case pet:
            case fence:
            case senceModel:
            case everydayNews:
            case everydayStory:
            case alarmClock:
            case cloudAlbum:
            case smsboxinfo:
            case autoAnswer:
            case teemoNews:
            case qqswitch:
            case autoShutdown:
                if (mmfe.getSwitchStatus() != -1) {
                    tvSwitch.setVisibility(View.VISIBLE);
                }

                if (mmfe.getSwitchStatus() == 1) {
                    tvSwitch.setText(R.string.on);
                } else if (mmfe.getSwitchStatus() == 0) {
                    tvSwitch.setText(R.string.off);
                } else if (mmfe.getSwitchStatus() == 2) {
                    tvSwitch.setText(R.string.stopped);
                }
                break;
            // Location shows a label only when its status is 0, and then reads stopped.
            // refreshView sets this status from gps_switcher only for M2 devices, so other devices
            // keep whatever status the constant already held.
            case location:
                if (mmfe.getSwitchStatus() == 0) {
                    //单独判断M2
                    tvSwitch.setVisibility(View.VISIBLE);
                    tvSwitch.setText(R.string.stopped);
                } else {
                    tvSwitch.setVisibility(View.INVISIBLE);
                }
                break;
            // Like the generic group but with no stopped state. Status 0 shows off, 1 shows on,
            // and any other value keeps the previous text.
            case interceptMessage:
                if (mmfe.getSwitchStatus() != -1) {
                    tvSwitch.setVisibility(View.VISIBLE);
                }

                if (mmfe.getSwitchStatus() == 0) {
                    tvSwitch.setText(R.string.off);
                } else if (mmfe.getSwitchStatus() == 1) {
                    tvSwitch.setText(R.string.on);

                }
                break;
            // The label is hidden for any status other than 1. For status 1 it keeps its current
            // visibility and text.
            case wifi:
                if (mmfe.getSwitchStatus() != 1) {
                    tvSwitch.setVisibility(View.GONE);
                }
                break;
            // The mapping is inverted: status 0 shows on and 1 shows off. The value comes from
            // contact_filter_closed in getWatchSetting, so 1 means the filter is closed.
            // Visibility is not changed in this case.
            case phonedialpadintercept:
                if (mmfe.getSwitchStatus() == 0) {
                    tvSwitch.setText(R.string.on);
                } else if (mmfe.getSwitchStatus() == 1) {
                    tvSwitch.setText(R.string.off);
                }
                break;
            default:
                tvSwitch.setVisibility(View.GONE);
                break;
        }

        // 只有部分功能（按枚举序号）显示红点
        switch (mmfe.ordinal()) {
            case 7:
            case 11:
            case 12:
            case 20:
            case 22:
            case 26:
            case 28:
            case 29:
            case 30:
            case 37:
                if (mmfe.isPoint()) {
                    ivRedPoint.setVisibility(View.VISIBLE);
                } else {
                    ivRedPoint.setVisibility(View.GONE);
                }
                break;
            default:
                ivRedPoint.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 刷新更多功能界面的数据
     */
    public void refreshView() {
        // refreshView is also reached from async HTTP callbacks, so it returns early once the
        // fragment is detached or its activity is finishing. This avoids calls to getString and
        // resources on a dead fragment.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
        // Takes the freshest DeviceBean from FamilyUtils for this member. When none is found,
        // nothing on the page is refreshed, including the enum flags.
        if (FamilyUtils.getDeviceBean(member.user_id) != null) {
            device = FamilyUtils.getDeviceBean(member.user_id);
            // Offline (online == 0) greys out and disables the shutdown row. Nothing here
            // re-enables it when the device comes back online.
            if (device.online == 0) {
                shutdownlayout.setClickable(false);
                shutdownTv.setTextColor(Color.GRAY);
            }

            int width = (int) caller.getResources()
                    .getDimension(R.dimen.br_width);
            int height = (int) caller.getResources()
                    .getDimension(R.dimen.br_height);

            // A QR image of member.timo_code sized from dimension resources. Each call replaces
            // the bitmap field without recycling the previous one.
            qrCodeBm = CommonUtils.createQRImage(member.timo_code, width, height);
            qrCodeIv.setImageBitmap(qrCodeBm);
            bindDateTv.setText(getString(R.string.tv_bind_at) + device.bind_date);
            String unboundText = String.format(getString(R.string.unbind_str), member.name);
            unboundTv.setText(unboundText);
            String snText = getString(R.string.tv_device_sn) + "：" + device.getDeviceId();
            qrCodeTv.setText(snText);
            qrCodeTv.setOnLongClickListener(this);

            // The fence switch reads 1 if any stored fence has a non-zero id. An empty fence list
            // or only id 0 entries leave it 0; for example ids {0, 5} give 1.
            int fenceSwitch = 0;
            List<FenceBean> beans = FenceDao.getInstance().getAllFence();
            for (FenceBean fence : beans) {
                if (fence.getId() != 0) {
                    fenceSwitch = 1;
                }
            }


            // On an M2 watch with GPS off, fences are shown as stopped (status 2) whatever fences
            // exist. Otherwise the fence count result from above is used.
            if (device != null && device.gps_switcher == 0 && device.product_version == Constants.ProductionVersionType.M2.getValue()) {
                MainMoreFunctionEnum.fence.setSwitchStatus(2);
            } else {
                MainMoreFunctionEnum.fence.setSwitchStatus(fenceSwitch);
            }

            //单独判断M2
            if (device != null && device.product_version == Constants.ProductionVersionType.M2.getValue()) {
                MainMoreFunctionEnum.location.setSwitchStatus(device.gps_switcher);
            }


            // Cached firmware versions keyed by baby user_id, read under the stored login token.
            // The firmware dot is set from firmwareVersionBean only when this device has an entry.
            HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> map = SaveOrReadUtil
                    .readFirmWareVersionData(caller,
                            caller.getLocalString("token", ""));
            if (map != null && map.containsKey(device.user_id)) {
                if (firmwareVersionBean != null) {
                    MainMoreFunctionEnum.firmware.setPoint(true);
                } else {
                    MainMoreFunctionEnum.firmware.setPoint(false);
                }
            }


            // The friend dot needs both a positive count of pending friend requests and the home
            // request view flag for this device.
            MainMoreFunctionEnum.friend.setPoint(lv.getTimoFriendApplysForHomeRed(device.user_id) > 0
                    && lv.getFriendHomeApplyView(device.user_id));

            // A positive unread count for the message box turns its dot on; zero or a negative
            // count turns it off.
            MainMoreFunctionEnum.smsboxinfo.setPoint(lv.getTimoMsgBoxForHomeRed(member.user_id) > 0 ? true : false);

            MainMoreFunctionEnum.cloudAlbum.setPoint(lv.isCloudAlbumNewFunUnRead(member.user_id));

            MainMoreFunctionEnum.newThings.setPoint(lv.isNewThingsNewFunUnRead(member.user_id));

            MainMoreFunctionEnum.teemoNews.setPoint(lv.isTeemoNewsFunUnRead(member.user_id));

            MainMoreFunctionEnum.alipay.setPoint(lv.isAliPayNewFunUnRead(member.user_id));

            // The firmware dot is assigned here a second time, from Utils.isShowHomeMorePoint.
            MainMoreFunctionEnum.firmware.setPoint(Utils.isShowHomeMorePoint(member.user_id));

            MainMoreFunctionEnum.remotephoto.setPoint(lv.isRemotePhotoNewFunUnRead(member.user_id));

            MainMoreFunctionEnum.interestingdubbing.setPoint(lv.isInstestNewFunUnRead(member.user_id));

            MainMoreFunctionEnum.appstore.setPoint(lv.isAppStoreNewFunUnRead(member.user_id));

            // Repaints both surfaces from the updated enum flags: the grid through its adapter and
            // the card rows through updateViewByData.
            adapter.notifyDataSetChanged();
            updateViewByData();
        }
    }

    /**
     * Unregisters any earlier receiver first, so calling this again never leaves two receivers
     * listening for the same actions.
     */
    private void registerReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
        // The receiver gets this fragment, the shared monitor manager and the member, so it can
        // call back into methods such as setShutDownView and refreshView.
        mReceiver = new HomeMoreFuncitonReceiver(this, phoneMonitorManager, member);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.SHUTDOWN");
        intentFilter.addAction("com.evrovan.x1.tcp.action.GROUP");
        intentFilter.addAction("com.evrovan.x1.tcp.action.VOLUME");
        intentFilter.addAction("com.evrovan.x1.tcp.action.BRIGHT");
        intentFilter.addAction("com.evrovan.x1.tcp.action.UNBIND");
        intentFilter.addAction("com.evrovan.x1.smsbox.info");

        // The monitor manager adds its own actions to the same filter, so one receiver handles
        // both the device TCP events and the monitor events.
        phoneMonitorManager.addMonitorAction(intentFilter);

        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
        // process through the same manager reach the receiver.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each visit re-fetches settings, device info, profile data and feature support. The
        // callbacks may finish in any order, and each one repaints from the shared enum state.
        getWatchSetting();
        getDeviceInfo();
        getProfileInfo(1);
        getFeaturesSupport();
    }

    public void getWatchSetting() {
        // Requests the watch's setting switches for this member. On success the first callback
        // argument is cast to WatchSettingBean, so a different type would throw. Failures are
        // ignored and the previous enum states are kept.
        OtherFunctionHttpManager.getSocialWitchs(member.user_id, new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                settingBean = (WatchSettingBean) objs[0];

                // The values are stored on the enum constants themselves, so every screen reading
                // MainMoreFunctionEnum sees them until they are overwritten.
                MainMoreFunctionEnum.senceModel.setSwitchStatus(settingBean.scene);
                MainMoreFunctionEnum.autoShutdown.setSwitchStatus(settingBean.auto_switch);
                MainMoreFunctionEnum.alarmClock.setSwitchStatus(settingBean.alarm);
                MainMoreFunctionEnum.everydayStory.setSwitchStatus(settingBean.story);
                MainMoreFunctionEnum.everydayNews.setSwitchStatus(settingBean.morning);
                // gameForE1 stores a play count as its switch status, but it has no case in
                // initItemView, so its row shows no switch label.
                MainMoreFunctionEnum.gameForE1.setSwitchStatus(settingBean.game_play_count);
                //拨号盘拦截开关
                MainMoreFunctionEnum.phonedialpadintercept.setSwitchStatus(settingBean.contact_filter_closed);
                MainMoreFunctionEnum.autoAnswer.setSwitchStatus(settingBean.auto_answer_call);

                MainMoreFunctionEnum.wifi.setSwitchStatus(settingBean.wifi_status);

                MainMoreFunctionEnum.smsboxinfo.setSwitchStatus(settingBean.sms_upload_switch);

                MainMoreFunctionEnum.cloudAlbum.setSwitchStatus(settingBean.cloud_image_sync);
                MainMoreFunctionEnum.teemoNews.setSwitchStatus(settingBean.headline_switch);
                MainMoreFunctionEnum.interceptMessage.setSwitchStatus(settingBean.strange_sms_filter);
                MainMoreFunctionEnum.pet.setSwitchStatus(settingBean.pet_switch);
                MainMoreFunctionEnum.qqswitch.setSwitchStatus(settingBean.qq_switch);
                MainMoreFunctionEnum.interestingdubbing.setSwitchStatus(settingBean.daily_practice_remind_switch);
                MainMoreFunctionEnum.appstore.setSwitchStatus(settingBean.app_store_passwd_switch);

                // Repaints after updating the switches. updateViewByData runs initItemView again
                // for every listed row.
                adapter.notifyDataSetChanged();

                updateViewByData();
            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
    }

    private void getDeviceInfo() {
        // The page is refreshed whether the device-info request succeeds or fails, so cached data
        // still repaints. Only success goes on to the firmware check.
        OtherFunctionHttpManager.getDeviceInfo(new HttpListener() {

            @Override
            public void onSuccess(Object... objs) {
                refreshView();
                // Uses the device field as it stands after refreshView, which may have just
                // replaced it from FamilyUtils.
                getFrimwareVertion(device.user_id);
            }

            @Override
            public void onFailure(Object... objs) {
                refreshView();
            }
        });
    }

    private void getFrimwareVertion(final String babyId) {
        // On success, the firmware info is reloaded from the local cache in getFirmVersionInfo. On
        // failure nothing is done, and the firmware dot keeps its last value.
        OtherFunctionHttpManager.getFrimwareVertion(new HttpListener() {

            @Override
            public void onSuccess(Object... objs) {
                getFirmVersionInfo(babyId);
            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
    }


    /**
     * 获取接口返回来的对应Feature功能支持数据
     */
    public void getFeaturesSupport() {
        // After the feature-support request succeeds, the function list is rebuilt. The new list
        // is the product version and device run through getFunctionList again, so getFunctionList
        // is relied on to reflect any supported features the request stored.
        OtherFunctionHttpManager.getFeaturesSupport(device.user_id, new HttpListener() {

            @Override
            public void onSuccess(Object... objs) {
                // Refilled in place for the same reason as in setupView: the adapter holds this
                // list.
                list.clear();
                list.addAll(MainMoreFunctionEnum.getFunctionList(member.product_version, device));
                adapter.notifyDataSetChanged();
                updateViewByData();
            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
    }


    private void getProfileInfo(int type) {
        // Fetches the health profile from the newest timestamp already read in the profile map, so
        // only newer entries are requested. Both callbacks are empty; this screen uses none of the
        // result.
        SportHttpManager.getMedicalProfile(caller, type, HealthDataManager.findMaxStampReadedDynamic(HealthDataManager.getProfileMap()), new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {

            }

            @Override
            public void onFailure(Object... objs) {

            }
        });
    }

    public void getFirmVersionInfo(final String babyId) {
        // Reset first, so a missing or empty cache leaves the bean null and refreshView does not
        // show the firmware dot from stale data.
        firmwareVersionBean = null;
        String preFile = LocalVariable.getInstance().getFirmwareVersion(babyId);
        // The cached value is a JSON string parsed by Gson into FirmwareVersionBean. Malformed
        // JSON would throw from fromJson.
        if (!Utils.isEmpty(preFile)) {
            Gson gson = new Gson();
            Type type = new TypeToken<FirmwareVersionBean>() {
            }.getType();
            firmwareVersionBean = gson.fromJson(preFile, type);
        }

        // Runs refreshView after the bean is updated, so the firmware dot check in refreshView
        // sees the new value.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // Most row ids forward to MainMoreFunctionEnum.goTo with their matching constant and a
        // null adapter. Only shutdown, unbind and the avatar are handled here directly.
        switch (v.getId()) {
            //返回
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.newThings:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.newThings, member, device, null);
                break;
            case R.id.habittrain:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.habittrain, member, device, null);
                break;
            case R.id.game:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.game, member, device, null);
                break;
            case R.id.gameForE1:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.gameForE1, member, device, null);
                break;
            case R.id.autoShutdown:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.autoShutdown, member, device, null);
                break;
            case R.id.fence:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.fence, member, device, null);
                break;
            // 通话监听
            case R.id.phoneListen:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.phoneListen, member, device, null);
                break;
            // 手表拍照
            case R.id.remotephoto:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.remotephoto, member, device, null);
                break;
            case R.id.autoAnswer:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.autoAnswer, member, device, null);
                break;
            case R.id.queryCharge:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.queryCharge, member, device, null);
                break;
            case R.id.friend:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.friend, member, device, null);
                break;
            case R.id.alipay:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.alipay, member, device, null);
                break;
            case R.id.sport:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.sport, member, device, null);
                break;
            case R.id.location:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.location, member, device, null);
                break;
            case R.id.shortcut:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.shortcut, member, device, null);
                break;
            case R.id.phoneContacts:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.phoneContacts, member, device, null);
                break;
            //情景模式
            case R.id.senceModel:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.senceModel, member, device, null);
                break;
            // Shutdown is offered only while at least one baby is bound; with none, a toast is
            // shown instead. The dialog gets the progress bar so it can show progress, and
            // setShutDownView resets that bar once the shutdown is reported.
            case R.id.shutdownlayout:
                TracLog.opClick("homemorefunc", "morefuncshutdown");
                int bindBabys = FamilyUtils.getBindBabys();
                if (bindBabys > 0) {
                    OtherFunctionHttpManager.showDialog(caller, null, R.string.shutdown, 1, shutdownProgressBar, member.user_id);
                } else {
                    ToastUtil.showShort(R.string.nobindbaby);
                }
                break;
            case R.id.unbound:
                TracLog.opClick("homemorefunc", "morefuncfreebind");
                // With more than one bound baby, the unbind warning names this member. With
                // exactly one, a separate message is shown, and with none, only a toast. All
                // dialog branches pass action type 2, against 1 for shutdown.
                int babies = FamilyUtils.getBindBabys();
                if (babies > 1) {
                    String unbindstr = getString(R.string.tv_unbind_timo_warning, member.name);
                    OtherFunctionHttpManager.showDialog(caller, unbindstr, 0, 2, null, member.user_id);
                } else if (babies == 1) {
                    OtherFunctionHttpManager.showDialog(caller, null, R.string.onlyteemounbind, 2, null, member.user_id);
                } else {
                    ToastUtil.showShort(R.string.nobindbaby);
                }
                break;
            // 音量调节
            case R.id.volume:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.volume, member, device, null);
                break;
            // 通讯记录
            case R.id.phoneCallRecord:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.phoneCallRecord, member, device, null);
                break;
            // 短信记录
            case R.id.smsboxinfo:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.smsboxinfo, member, device, null);
                break;
            // 亮度调节
            case R.id.bright:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.bright, member, device, null);
                break;
            // 固件更新
            case R.id.firmware:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.firmware, member, device, null);
                break;
            case R.id.privacy:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.privacy, member, device, null);
                break;
            case R.id.phonedialpadintercept:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.phonedialpadintercept, member, device, null);
                break;
            case R.id.interceptMessage:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.interceptMessage, member, device, null);
                break;
            case R.id.teemoNews:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.teemoNews, member, device, null);
                break;
            case R.id.renewals:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.renewals, member, device, null);
                break;
            case R.id.locationmode:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.locationmode, member, device, null);
                break;

            case R.id.interestingdubbing:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.interestingdubbing, member, device, null);
                break;
            case R.id.alarmClock:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.alarmClock, member, device, null);
                break;

            case R.id.everydayStory:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.everydayStory, member, device, null);
                break;
            case R.id.appstore:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.appstore, member, device, null);
                break;
            case R.id.wifi:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.wifi, member, device, null);
                break;
            case R.id.cloudAlbum:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.cloudAlbum, member, device, null);
                break;

            case R.id.pet:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.pet, member, device, null);
                break;
            case R.id.qqswitch:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.qqswitch, member, device, null);
                break;
            case R.id.handhabit:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.handhabit, member, device, null);
                break;
            case R.id.wear_duration:
                MainMoreFunctionEnum.goTo(this, phoneMonitorManager, MainMoreFunctionEnum.wear_duration, member, device, null);
                break;
            case R.id.ivHead:

                // This local member is rebuilt from the device and shadows the field of the same
                // name. It is passed under the "member" key to BabyDataActivity.
                UserInfo.Member member = UserInfo.getMember(device);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("member", member);
                intent.putExtras(bundle);
                intent.setClass(mContext, BabyDataActivity.class);
                startActivity(intent);

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map directly onto list, so list must stay in step with what the adapter last
        // rendered. Unlike the card rows, grid taps pass the adapter to goTo.
        MainMoreFunctionEnum mmfe = list.get(position);
        MainMoreFunctionEnum.goTo(this, phoneMonitorManager, mmfe, member, device, adapter);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.rl_qrcode) {
            // Only the QR block copies device details. Other views registered for long press, such
            // as the serial text, do nothing here.
            CommonUtils.copyToBoard(device);
        }
        // Returning false leaves the long press unconsumed, so other long-press handling still
        // runs.
        return false;
    }

    /**
     * Puts the shutdown row into its finished state: progress hidden, row disabled and greyed, and
     * the shut-down text shown. Nothing in this class reverses it, apart from rebuilding the view.
     */
    public void setShutDownView() {

        shutdownProgressBar.setVisibility(View.GONE);
        shutdownlayout.setClickable(false);
        shutdownTv.setTextColor(Color.GRAY);
        shutdownTv.setText(getString(R.string.tv_timo_shutdown));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK triggers a reload. Other results, including a
        // cancelled screen, leave the page unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshView();
            getDeviceInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Unregisters here, at destroy, not in onPause, so broadcasts keep updating the page
            // while it is in the background.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }

        // Recycles only the last QR bitmap, and only if it was not already recycled.
        if (qrCodeBm != null && !qrCodeBm.isRecycled()) {
            qrCodeBm.recycle();
        }
        if (phoneMonitorManager != null) {
            // Stops the monitor this fragment initialised in setupView, since the manager was
            // created for this fragment.
            phoneMonitorManager.stopMonitor();
        }
    }
}
