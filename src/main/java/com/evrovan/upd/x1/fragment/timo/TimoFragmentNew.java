package com.evrovan.upd.x1.fragment.timo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.AnyExKt;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BabyDataActivity;
import com.evrovan.upd.x1.activity.BindPhoneActivity;
import com.evrovan.upd.x1.activity.FeedItemDetailActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.StartScanningActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.activity.chat.SessionActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.outdoor.OutDoorActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.step.StepCountActivity;
import com.evrovan.upd.x1.adapter.HomePagerAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bean.sport.SportHealthProfileBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.FlowMapFragment;
import com.evrovan.upd.x1.fragment.HomeFlowFragment;
import com.evrovan.upd.x1.fragment.phone.PhoneFragment;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.jvideocall.JCCallUtils;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.map.UploadAdsorb;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.base.BasePresenter;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.manger.X1UserManager;
import com.evrovan.upd.x1.videocall.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the presenter's view and as the single click listener for the header buttons, the
 * sport and health tiles and the renewal button; onClick dispatches on the view id.
 */
public class TimoFragmentNew extends BaseFragment implements TimoContact.View, View.OnClickListener {
    private ViewPager viewPager;
    private HomePagerAdapter viewpagerAdapter;
    /**
     * One inflated page per entry of memberList, in the same order, so one pager index selects
     * both the bean and its page view.
     */
    private List<View> mListViews;
    private ImageView more_head_pic;
    private PopupWindow teemolistPop;
    private TextView tv_device_num;
    /**
     * Working copy of Constants.aui.deviceBeans, sorted online-first and, with two or more
     * devices, given an extra reference at each end; the real devices then sit at indices 1 to
     * size-2.
     */
    private List<DeviceBean> memberList = new ArrayList<>();
    private LinearLayout phoneLay;
    private LinearLayout facetimeLay;
    private RelativeLayout chatLay;
    private ImageView iv_add, iv_more_new, iv_top_bg;
    private TextView tv_chatnum, tv_days;
    /**
     * Unread chat count for the badge; reloaded from SessionDao in onResume and raised by
     * updateChatNums.
     */
    private int chatNums = 0;
    private Button btn_renewals;
    private ConstraintLayout rl_renewals;

    private Vibrator vibrator;
    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread and may touch
     * views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mapLayout;
    private FlowMapFragment mapFragment;
    private RelativeLayout iv_more_lay;
    /**
     * Part of the long-press guard; the runnable only acts while this is false.
     */
    private boolean pagerSwitch = false;
    private CardView layout_sport_health;

    private TextView tv_sport_step_default;
    private TextView tv_sport_step_value;
    private View sportStepLay;
    private TextView tv_sport_time_default;
    private TextView tv_sport_time_value;
    private View sportTimeLay;
    private TextView tv_heart_count_default;
    private TextView tv_heart_count_value;
    private TextView tv_heart_count_last_time;
    private View heartCountLay;
    private TextView tv_pressure_default;
    private TextView tv_pressure_value;
    private TextView tv_pressure_last_time;
    private View pressureLay;
    private TextView tv_temp_default;
    private TextView tv_temp_value;
    private TextView tv_temp_last_time;
    private View tempLay;
    private MusicService.MusicBinder musicBinder;
    private TimoPresenter presenter;
    private HomeFlowFragment flowFragment;
    /**
     * Set by ACTION_UP; a long-press runnable still pending sees it and does nothing.
     */
    private boolean isReleased;
    /**
     * Set once the finger drifts more than TOUCH_SLOP pixels from the down point; stops the
     * long-press action.
     */
    private boolean isMoved;
    /**
     * Pattern for Vibrator.vibrate: wait 100 ms, then vibrate 400 ms, played once because the
     * repeat index passed with it is -1.
     */
    private long[] pattern = {100, 400};
    private Runnable mLongPressRunnable;
    /**
     * Counts long-press runnables still pending: each ACTION_DOWN adds one and each run removes
     * one, so only the run that brings it to zero can act. Example: two quick touches post two
     * runnables; the first run leaves 1 and returns, the second reaches 0 and goes on to its other
     * checks.
     */
    private int mCounter;
    /**
     * Movement threshold in raw pixels, checked separately against the x and the y distance.
     */
    private static final int TOUCH_SLOP = 5;
    private int mLastMotionX, mLastMotionY;
    /**
     * Child fragment tags; the flow and phone fragments are looked up again by these when their
     * fields are already set.
     */
    private static final String PHONE = "phone";
    private static final String FLOW = "flow";
    private static final String MAP = "map";
    private PhoneFragment phoneFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TimoPresenter(this);
        presenter.registerReceiver();
        connectToNatureService();
        // lv is read by onResume, the click handlers and initRedPoint, so it is set before the
        // view is built.
        lv = LocalVariable.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view field lives as long as the fragment instance, so a later onCreateView returns
        // the same hierarchy without inflating again or re-running initView and setupView.
        if (view == null) {
            // Inflated with a null parent, so the root's XML layout params are not applied at this
            // point.
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_timo_new, null);
            initView();
            setupView();
        }
        return view;
    }

    private void initView() {
        // Only looks up views and wires listeners; no device data is shown yet, that comes from
        // setPager.
        viewPager = view.findViewById(R.id.viewPager);
        more_head_pic = view.findViewById(R.id.more_head_pic);
        tv_device_num = view.findViewById(R.id.tv_device_num);
        phoneLay = view.findViewById(R.id.iv_phone_lay);
        chatLay = view.findViewById(R.id.iv_chat_lay);
        facetimeLay = view.findViewById(R.id.iv_facetime_lay);
        iv_add = view.findViewById(R.id.iv_add);
        tv_chatnum = view.findViewById(R.id.tv_chatnum);
        iv_more_new = view.findViewById(R.id.iv_new);

        rl_renewals = view.findViewById(R.id.rl_renewals);
        tv_days = view.findViewById(R.id.tv_days);
        btn_renewals = view.findViewById(R.id.btn_renewals);
        layout_sport_health = view.findViewById(R.id.layout_sport_health);
        mapLayout = view.findViewById(R.id.map_layout);
        iv_more_lay = view.findViewById(R.id.iv_more_lay);

        tv_sport_step_default = view.findViewById(R.id.tv_step_default);
        tv_sport_step_value = view.findViewById(R.id.tv_step);
        sportStepLay = view.findViewById(R.id.layout_step_count);

        tv_sport_time_default = view.findViewById(R.id.tv_sport_time_default);
        tv_sport_time_value = view.findViewById(R.id.tv_sport_time);
        sportTimeLay = view.findViewById(R.id.layout_sport_time);

        tv_heart_count_default = view.findViewById(R.id.tv_heart_default);
        tv_heart_count_value = view.findViewById(R.id.tv_heart_count);
        tv_heart_count_last_time = view.findViewById(R.id.tv_heart_last_time);
        heartCountLay = view.findViewById(R.id.layout_heart_value);

        tv_pressure_default = view.findViewById(R.id.tv_pressure_default);
        tv_pressure_value = view.findViewById(R.id.tv_pressure_value);
        tv_pressure_last_time = view.findViewById(R.id.tv_pressure_last_time);
        pressureLay = view.findViewById(R.id.layout_pressure_value);

        tv_temp_default = view.findViewById(R.id.tv_temperature_default);
        tv_temp_value = view.findViewById(R.id.tv_temperature_value);
        tv_temp_last_time = view.findViewById(R.id.tv_temperature_last_time);
        tempLay = view.findViewById(R.id.layout_temperature_value);
        iv_top_bg = view.findViewById(R.id.iv_top_bg);

        view.findViewById(R.id.layout_sport_1).setOnClickListener(this);
        view.findViewById(R.id.layout_sport_2).setOnClickListener(this);
        view.findViewById(R.id.layout_heart).setOnClickListener(this);
        view.findViewById(R.id.layout_pressure).setOnClickListener(this);
        view.findViewById(R.id.layout_temp).setOnClickListener(this);
        more_head_pic.setOnClickListener(this);

        // A selected page updates currentUserId and every panel through setChoicePage, the
        // next-avatar preview and child fragments through refreshTeemoMore, and then calls
        // HomeActivity.showByPermission.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setChoicePage(i);
                refreshTeemoMore();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((HomeActivity) getActivity()).showByPermission();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE: once a swipe settles on a padding entry,
                // the pager jumps without animation to the real page it duplicates. Example with
                // devices A, B, C padded to C, A, B, C, A: settling on index 0 jumps to index 3
                // (the real C), settling on index 4 jumps to index 1 (the real A).
                if (i == 0) {
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(memberList.size() - 2, false);
                    } else if (viewPager.getCurrentItem() == memberList.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    private void setupView() {
        // The map fragment is created and replaced on every setupView, while the flow and phone
        // fragments are reused when their fields are already set.
        mapFragment = FlowMapFragment.newInstance("");
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment, MAP).commit();

        if (flowFragment == null) {
            flowFragment = HomeFlowFragment.empty();
            getChildFragmentManager().beginTransaction().replace(R.id.flow_container, flowFragment, FLOW).commit();
        } else {
            // Re-reads the instance by its tag so the field points at the fragment the child
            // manager actually holds.
            flowFragment = (HomeFlowFragment) getChildFragmentManager().findFragmentByTag(FLOW);
        }

        if (phoneFragment == null) {
            phoneFragment = PhoneFragment.newInstance("");
            getChildFragmentManager().beginTransaction().replace(R.id.phone_lay, phoneFragment, PHONE).commit();
        } else {
            phoneFragment = (PhoneFragment) getChildFragmentManager().findFragmentByTag(PHONE);
        }
        chatLay.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_more_lay.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        facetimeLay.setOnClickListener(this);
        view.findViewById(R.id.iv_empty_add).setOnClickListener(this);

        // Restores the first-view flags when the view is built; see initRedPoint.
        initRedPoint();

        // Posted 10 s after each ACTION_DOWN on a page's head image. It sends the open-mode
        // request only if it is the last pending runnable and the finger has neither lifted nor
        // moved, and on a successful response it vibrates once with pattern.
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                mCounter--;
                if (mCounter <= 0 && !pagerSwitch && !isReleased && !isMoved) {
                    HttpUtils.setOpenMode(new HttpListener() {

                        @Override
                        public void onSuccess(Object... objects) {
                            // The Vibrator is fetched on the first success and reused afterwards.
                            if (vibrator == null) {
                                vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            vibrator.vibrate(pattern, -1);
                        }

                        @Override
                        public void onFailure(Object... objects) {

                        }
                    });
                }
            }
        };
    }

    @Override
    public void onResume() {
        // Each return to the screen does a full refresh: chat count from the database, closing
        // leftover renewal dialogs, rebuilding the pager and subscribing the presenter, which
        // onPause unsubscribes.
        super.onResume();
        StatusBarUtils.setStatusBar(caller, false);
        // Unread session count for the local user id.
        chatNums = SessionDao.getInstance().getUnreadNum(lv.getLocalUserId());
        // A zero count hides the badge here; a positive count is drawn when a device page is
        // selected and setChoicePage calls setChatNums.
        if (chatNums == 0)
            tv_chatnum.setVisibility(View.INVISIBLE);

        // Dialogs recorded by setRenewalsDialog are closed and the list emptied, so the next
        // setRenewalsDialog starts from an empty list.
        if (dialogList != null && dialogList.size() > 0) {
            for (AlertDialog dialog : dialogList) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogList.clear();
        }
        UploadAdsorb.upload();
        setHealthPrompt();
        setPager();
        presenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribe in onResume.
        presenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver made in onCreate.
        presenter.unRegisterReceiver();
        // Unbinds whether or not onServiceConnected has delivered a binder yet. The binding itself
        // is made in onCreate through connectToNatureService.
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }
    }

    private void setHealthPrompt() {
        // Reports the family-wide red-point flag and the unread chat count under the key "timo";
        // nothing happens while no listener is attached.
        if (redPointListener != null) {
            redPointListener.onRedPoint("timo", FamilyUtils.hasReadPointAll(), chatNums);
        }
    }

    /**
     * AlertDialogs handed back by CommonDialog.setRenewalsDialog; closed and cleared in onResume
     * and at the start of setRenewalsDialog.
     */
    private List<AlertDialog> dialogList = new ArrayList<>();

    @Override
    public void refreshPager() {
        if (!isAdded()) {
            return;
        }
        LogUtil.e("getdevice info===" + Constants.aui.deviceBeans.size());
        setPager();
        // The renewal banner and dialogs are refreshed here; a page switch through setChoicePage
        // refreshes the banner but not the dialogs.
        setRenewalsView(FamilyManager.currentUserId);
        setRenewalsDialog();
    }

    private void setPager() {
        // mListViews is emptied and the adapter notified before the rebuild, so the adapter sees
        // the empty list before the new pages are added.
        if (mListViews == null)
            mListViews = new ArrayList<View>();
        else
            mListViews.clear();

        if (viewpagerAdapter != null) viewpagerAdapter.notifyDataSetChanged();
        memberList.clear();
        memberList.addAll(Constants.aui.deviceBeans);


        // Sorts by online, highest first: o2.online - o1.online puts a bean with online 1 before
        // one with online 0. Collections.sort is stable, so beans with equal online keep their
        // order from deviceBeans.
        Collections.sort(memberList, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean o1, DeviceBean o2) {
                return (o2.online - o1.online);
            }
        });


        Logu.e("memeberList.size=" + memberList.size());
        // pad both ends so the pager can loop around
        if (Constants.aui.deviceBeans.size() > 1) {
            DeviceBean firstItem = memberList.get(memberList.size() - 1);
            DeviceBean lastItem = memberList.get(0);
            memberList.add(0, firstItem);
            memberList.add(lastItem);
        }
        // No devices: every device control is hidden, the empty layout with its add button is
        // shown, and the flow fragment is given an empty user id.
        if (memberList.size() == 0) {
            layout_sport_health.setVisibility(View.GONE);
            tv_device_num.setVisibility(View.GONE);
            more_head_pic.setVisibility(View.GONE);
            phoneLay.setVisibility(View.GONE);
            facetimeLay.setVisibility(View.GONE);
            iv_add.setVisibility(View.GONE);
            iv_more_lay.setVisibility(View.GONE);

            viewPager.setVisibility(View.GONE);
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            if (flowFragment != null)
                flowFragment.change("");
        } else {
            more_head_pic.setVisibility(View.VISIBLE);
            phoneLay.setVisibility(View.VISIBLE);
            facetimeLay.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            iv_more_lay.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            // One page per memberList entry, padding entries included, so mListViews and
            // memberList share indices.
            for (DeviceBean deviceBean : memberList) {
                mListViews.add(createTeemoView(deviceBean));
            }

            // With an existing adapter, the device under the current pager position becomes
            // current; the bounds check guards against the list having shrunk.
            if (viewpagerAdapter != null) {
                viewpagerAdapter.notifyDataSetChanged();
                if (memberList != null && viewPager != null && viewPager.getCurrentItem() < memberList.size()) {
                    Logu.i("FamilyManager.currentUserId:" + FamilyManager.currentUserId);
                    FamilyManager.currentUserId = memberList.get(viewPager.getCurrentItem()).user_id;
                }
            } else {
                // First build: index 1 is the first real device when the list is padded, index 0
                // when there is a single device.
                int position = (memberList != null && memberList.size() > 1) ? 1 : 0;
                FamilyManager.currentUserId = memberList.get(position).user_id;
                viewpagerAdapter = new HomePagerAdapter(mListViews);
                viewPager.setAdapter(viewpagerAdapter);
                viewPager.setCurrentItem(position);
            }

            // Moves the pager to the first index, scanning from 0, whose user_id equals
            // currentUserId, so a device selected before the rebuild stays selected.
            if (!Utils.isEmpty(FamilyManager.currentUserId)) {
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).user_id.equals(FamilyManager.currentUserId)) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
            // Both run here as well as from onPageSelected, so the panels are refreshed even when
            // the selected index did not change.
            refreshTeemoMore();
            setChoicePage(viewPager.getCurrentItem());
        }
    }

    /**
     * Re-renders only the current page's view from its bean; the pager is not rebuilt.
     */
    public void refreshState() {
        refreshTeemoView(memberList.get(viewPager.getCurrentItem()), mListViews.get(viewPager.getCurrentItem()));
    }

    /**
     * Shows the avatar of the device on the next page and the device count, then tells the map,
     * flow and phone fragments which user is current.
     */
    private void refreshTeemoMore() {


        if (Constants.aui.deviceBeans.size() > 1) {
            more_head_pic.setVisibility(View.VISIBLE);
            // The next index wraps to 0 at the end. Example with C, A, B, C, A on index 1 (A): pos
            // is 2, so B's avatar is shown; on index 4, pos is 0.
            int pos = viewPager.getCurrentItem() == memberList.size() - 1 ? 0 : viewPager.getCurrentItem() + 1;
            ImageLoader.loadCircleWithBolder(getActivity(), more_head_pic, FamilyUtils.getUserIcon(memberList.get(pos).user_id), 1.5f);
            // The count badge is shown only with three or more devices.
            if (Constants.aui.deviceBeans.size() > 2) {
                tv_device_num.setVisibility(View.VISIBLE);
                tv_device_num.setText(Constants.aui.deviceBeans.size() + "");
            } else
                tv_device_num.setVisibility(View.GONE);
        } else {
            more_head_pic.setVisibility(View.GONE);
            tv_device_num.setVisibility(View.GONE);
        }

        if (mapFragment != null) {
            mapFragment.change(FamilyManager.currentUserId);
        }
        if (flowFragment != null) {
            flowFragment.change(FamilyManager.currentUserId);
        }

        if (phoneFragment != null) {
            phoneFragment.change(FamilyManager.currentUserId);
        }
    }

    /**
     * Fills one page view from a bean. The visibility rules run in sequence, so later checks
     * override earlier ones: the scene label is set from scening, then hidden for M2 devices, then
     * hidden when the device is offline or expired.
     */
    private void refreshTeemoView(DeviceBean deviceBean, View view) {
        ImageView iv_head_teemo = view.findViewById(R.id.layout_head_teemo);
        TextView tv_teemo_state = view.findViewById(R.id.tv_teemo_state);
        View vSplit = view.findViewById(R.id.vSplit);
        TextView tv_status = view.findViewById(R.id.tv_status);
        TextView tv_teemo_name = view.findViewById(R.id.tv_teemo_name);
        RelativeLayout layout_power_image = view.findViewById(R.id.layout_power_image);
        ImageView iv_battery = view.findViewById(R.id.iv_battery);
        TextView tv_battery = view.findViewById(R.id.tv_battery);

        String headUrl = FamilyUtils.getUserIcon(deviceBean.user_id);
        Logu.d("imageUrl=" + headUrl);
        ImageLoader.loadCircleWithBolder(getActivity(), iv_head_teemo, headUrl, 2.5f);
        tv_teemo_name.setText(FamilyUtils.getUserName(deviceBean.user_id));
        // scening 1 and 0 select different labels; any other value makes the label invisible while
        // keeping its space.
        if (deviceBean.scening == 1) {
            tv_teemo_state.setVisibility(View.VISIBLE);
            vSplit.setVisibility(View.VISIBLE);
            tv_teemo_state.setText(R.string.scening_1);
            tv_teemo_state.setTextColor(getResources().getColor(R.color.white));
        } else if (deviceBean.scening == 0) {
            tv_teemo_state.setVisibility(View.VISIBLE);
            vSplit.setVisibility(View.VISIBLE);
            tv_teemo_state.setText(R.string.scening_0);
            tv_teemo_state.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_teemo_state.setVisibility(View.INVISIBLE);
            vSplit.setVisibility(View.INVISIBLE);
        }

        if (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
            tv_teemo_state.setVisibility(View.GONE);
            vSplit.setVisibility(View.GONE);
        }

        if (deviceBean.online == 0 || deviceBean.expired == 1) {
            tv_teemo_state.setVisibility(View.GONE);
            vSplit.setVisibility(View.GONE);
        }

        // Offline: the status line shows the no-network text with a question icon and opens the
        // FAQ page chosen by getQuestionUrl when tapped; the battery views are hidden.
        if (deviceBean.online == 0) {
            Logu.i("refresh trace --> 展示未联网");
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.tv_no_network));
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_question);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_status.setCompoundDrawables(null, null, drawable, null);
            tv_status.setCompoundDrawablePadding(5);
            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("question", "qrnonetwork");
                    Intent intent = new Intent(mContext, HowDownAppActivity.class);
                    intent.putExtra("title", getString(R.string.tv_question_list));
                    intent.putExtra("url", getQuestionUrl(deviceBean));
                    startActivity(intent);
                }
            });
            layout_power_image.setVisibility(View.GONE);
            tv_battery.setVisibility(View.GONE);
        } else {
            Logu.i("refresh trace --> 隐藏未联网");
            tv_status.setVisibility(View.GONE);
        }

        // Expired replaces the offline text when both apply and hides the battery views as well.
        if (deviceBean.expired == 1) {
            layout_power_image.setVisibility(View.GONE);
            tv_battery.setVisibility(View.GONE);
            tv_status.setText(getString(R.string.tv_service_expire));
            tv_status.setVisibility(View.VISIBLE);
        }
        // Online devices that are not charging get the normal battery view; charging values 1 and
        // 2 use the charging view whether or not the device is online. Any other charging value,
        // or 0 while offline, skips both calls.
        if (deviceBean.charging == 0 && deviceBean.online == 1) {
            ViewUtils.setBattery(deviceBean.status_power, deviceBean.status_power_percent, iv_battery, tv_battery);
        } else if (deviceBean.charging == 1 || deviceBean.charging == 2) {
            ViewUtils.set_charging_Battery(deviceBean.status_power, deviceBean.status_power_percent, iv_battery, tv_battery);
        }
        // The map fragment is told to refresh for this device's user id.
        if (mapFragment != null) {
            mapFragment.refresh(deviceBean.user_id);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private View createTeemoView(DeviceBean deviceBean) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_teemo, null);
        refreshTeemoView(deviceBean, view);
        final ImageView iv_head_teemo = view.findViewById(R.id.layout_head_teemo);
        if (iv_head_teemo != null) {
            iv_head_teemo.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The listener returns true for every event, so the head image takes the whole
                    // gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mLastMotionX = x;
                            mLastMotionY = y;

                            // Each down posts a new runnable without removing earlier ones;
                            // mCounter lets only the newest one act.
                            mCounter++;
                            isReleased = false;
                            isMoved = false;
                            pagerSwitch = false;
                            // 10000 ms must pass before the long-press action is considered.
                            mHandler.postDelayed(mLongPressRunnable, 10000L);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Marks the gesture released so any pending runnable stands down;
                            // every release then opens the detail screen for this device's member.
                            isReleased = true;

                            TracLog.opClick("home", "homeuserdetail");

                            lv.setTimoNotify(deviceBean.user_id, true);

                                // The member built from the bean travels as a Serializable extra
                                // under "member".
                                UserInfo.Member member = UserInfo.getMember(deviceBean);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("member", member);
                                intent.putExtras(bundle);
                                intent.setClass(mContext, BabyDataActivity.class);
                                TimoFragmentNew.this.startActivity(intent);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only the first crossing of the slop matters; isMoved then stays true
                            // until the next ACTION_DOWN. Example: down at (100, 100) and move to
                            // (104, 107) gives deltaY -7, whose absolute value exceeds 5, so
                            // isMoved becomes true.
                            if (!isMoved) {
                                int deltaX = mLastMotionX - x;
                                int deltaY = mLastMotionY - y;
                                if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                                    isMoved = true;
                                }
                            }
                            break;
                    }
                    return true;

                }
            });
        }

        return view;
    }


    /**
     * Maps product_version to one of three FAQ pages: one for T1, one shared by the long list of
     * later models and the Joy2 group, and a generic page for every other value.
     */
    private String getQuestionUrl(DeviceBean deviceBean) {
        if (deviceBean.product_version == Constants.ProductionVersionType.T1.getValue()) {//T1
            return "http://x1.evrovan.com/web/faqnew/question_0_0_4.html";
        } else if (deviceBean.product_version == Constants.ProductionVersionType.T2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.T2B.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.B2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M1D.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M1C.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E3.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.Plus.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.T3.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(deviceBean.product_version)
                || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue()) {
            return "http://x1.evrovan.com/web/faqnew/question_1_0_8.html";
        } else {
            return "http://x1.evrovan.com/web/faqnew/question.html";
        }
    }

    /**
     * Renewal banner for the given user. Example: expired 0 with valid_day 12 shows the banner
     * with 12 days left and the renew button; valid_day 0 or 31 hides it; expired 1 shows the
     * expiry tip without the button; an unknown user hides it.
     */
    private void setRenewalsView(String userId) {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
        if (deviceBean != null && deviceBean.expired == 0 && deviceBean.valid_day > 0 && deviceBean.valid_day <= 30) {
            rl_renewals.setVisibility(View.VISIBLE);
            tv_days.setText(getString(R.string.tv_service_days_left, deviceBean.valid_day + ""));
            btn_renewals.setVisibility(View.VISIBLE);
            // The listener is attached only in this branch; the btn_renewals case in onClick opens
            // the signed renewal page.
            btn_renewals.setOnClickListener(this);
        } else if (deviceBean != null && deviceBean.expired == 1) {
            rl_renewals.setVisibility(View.VISIBLE);
            btn_renewals.setVisibility(View.GONE);
            tv_days.setText(getString(R.string.tv_service_expire_tips));
        } else {
            rl_renewals.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the previous batch of renewal dialogs, then passes every device to
     * CommonDialog.setRenewalsDialog; each AlertDialog reported back through the callback is kept
     * in dialogList so the next call or onResume can close it.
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
                    public void dissDailog(AlertDialog alertDialog) {
                        dialogList.add(alertDialog);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btn_renewals:
                Intent intent = new Intent();
                // TreeMap iterates keys in sorted order, so the parameters reach signatureURL as
                // id, stamp, token, v; stamp is the current time in milliseconds.
                Map<String, String> param = new TreeMap<>();
                param.put("id", FamilyManager.currentUserId);
                param.put("stamp", System.currentTimeMillis() + "");
                param.put("token", lv.getToken());
                param.put("v", "3");
                String url = "";
                // If signing throws, url stays empty and the web screen is still opened with it.
                try {
                    url = Utils.signatureURL(URLs.DOMAIN_NAME + "/mall/info.do?", param, "");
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
            case R.id.iv_add:
                TracLog.opClick("home", "homeaddinvite");
                showBindDialog();

                break;
            case R.id.iv_chat_lay:
                intent = new Intent();
                intent.setClass(mContext, SessionActivity.class);
                this.startActivity(intent);
                TracLog.opClick("home", "hometalking");
                break;
            case R.id.iv_empty_add:
                // Marks the scan flow as a bind before opening the scanner, as the first option of
                // the add popup does.
                lv.setSetToBind(true);
                startActivity(StartScanningActivity.class);
                break;
            case R.id.iv_facetime_lay:
                go2VideoCommunication();
                break;
            case R.id.iv_more_lay:
                // Opens the more-functions page for the bean at the current pager index; a padding
                // entry there is the same object as the real device's bean.
                if (memberList != null && memberList.size() > 0 && memberList.get(viewPager.getCurrentItem()) != null) {
                    TracLog.opClick("home", "homemorefunc");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Device", memberList.get(viewPager.getCurrentItem()));
                    EasyPageManager.homeMoreFunction.showMyPage(getActivity(),bundle);
                }

                break;
            case R.id.iv_phone_lay:
                TracLog.opClick("home", "homecontact");
                // T1 devices, and an empty list, get the prompt instead of a call. Otherwise a
                // stored local phone number is needed: with one, the phone fragment starts a
                // normal call; without one, the bind-phone screen opens with JumpType 2.
                if (memberList != null && memberList.size() > 0 && memberList.get(viewPager.getCurrentItem()).product_version != Constants.ProductionVersionType.T1.getValue()) {
                    if (!Utils.isEmpty(LocalVariable.getInstance().getLocalPhone())) {
                        if (phoneFragment != null) {
                            phoneFragment.jumpCallView(PhoneFragment.CALL_NORMAL);
                        }

                    } else {
                        Intent intentBindPhone = new Intent();
                        intentBindPhone.setClass(mContext, BindPhoneActivity.class);
                        intentBindPhone.putExtra("JumpType", 2);
                        startActivity(intentBindPhone);
                    }
                } else {
                    popPrompt(R.string.phone_pop_content1);
                }

                break;
            case R.id.layout_sport_1:
                // Both sport tiles require the current device's protocol agreement; isMustAgree
                // true makes the dialog appear even if it was shown before.
                if (!getCurrentDeviceBean().getAgreeProtol()) {
                    showAgreeDialog(true, FamilyManager.currentUserId);
                } else
                    StepCountActivity.Companion.startActivity(getActivity(), FamilyManager.currentUserId);
                break;
            case R.id.layout_sport_2:
                if (!getCurrentDeviceBean().getAgreeProtol()) {
                    showAgreeDialog(true, FamilyManager.currentUserId);
                } else
                    OutDoorActivity.Companion.startActivity(getActivity(), FamilyManager.currentUserId);
                break;

            //多人头像
            case R.id.more_head_pic:
                // With two devices sorted A, B the list is B, A, B, A: from index 1 the pager
                // scrolls to 0, which the idle handler swaps for index 2 (the real B); from any
                // other index it scrolls to 1. With three or more devices the picker popup opens.
                if (Constants.aui.deviceBeans.size() == 2) {
                    int pos = viewPager.getCurrentItem() == 1 ? 0 : 1;
                    viewPager.setCurrentItem(pos, true);
                } else {
                    showTeemoListDialog();
                }
                break;

            default:
                break;
        }
    }

    private void jumpFeedItemDetail(Context context) throws JSONException {
        JSONObject json = new JSONObject("{\n" +
                "    \"sender\":\"15150774\",\n" +
                "    \"apollo_push_id\":0,\n" +
                "    \"push_id\":\"2695233087\",\n" +
                "    \"page\":\"feed\",\n" +
                "    \"extra\":\"456404502\",\n" +
                "    \"random\":\"23ccf95c-bb2b-4fbf-af6e-d6ab198038e9\",\n" +
                "    \"category_id\":0,\n" +
                "    \"type\":\"comment\",\n" +
                "    \"obj_id\":\"2875\"\n" +
                "}");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("PUSH", true);
        intent.setClass(context, FeedItemDetailActivity.class);

        FeedCommentItemBean bean = new FeedCommentItemBean();
        if (json.has("sender")) {
            String sender = json.getString("sender");
            if (!Utils.isEmpty(sender)) {
                bean.sender.user_id = Long.valueOf(sender);
            }
        }

        if (json.has("extra")) {
            String extra = json.getString("extra");
            if (!Utils.isEmpty(extra)) {
                bean.setFeed_id(Long.valueOf(extra));
            }
        }

        if (json.has("obj_id")) {
            String obj_id = json.getString("obj_id");
            String type = json.getString("type");
            if (type.equals("comment")) {
                if (!Utils.isEmpty(obj_id)) {
                    bean.setComment_id(Long.valueOf(obj_id));
                    intent.putExtra("Input", true);
                }
            }
        }
        intent.putExtra("Bean", bean);
        context.startActivity(intent);
    }

    /**
     * Drop-down under the add button with two choices: scan to bind a new device, or invite
     * another member with JumpType 1. While it is open the add icon is turned 45 degrees and
     * windowBindListener gets true; dismissal restores the rotation and sends false.
     */
    private void showBindDialog() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.window_bind_new, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.tv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lv.setSetToBind(true);
                startActivity(StartScanningActivity.class);
                popupWindow.dismiss();
                TracLog.opClick("home", "settingadddevice");
            }
        });
        view.findViewById(R.id.tv_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.putExtra("JumpType", 1);
                intent.setClass(mContext, InviteOtherMemberActivity.class);
                startActivity(intent);
                TracLog.opClick("home", "homeinvite");
            }
        });

        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        if (windowBindListener != null) {
            windowBindListener.onWindowBind(true);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (windowBindListener != null) {
                    windowBindListener.onWindowBind(false);
                }
                iv_add.setRotation(0);
            }
        });
        iv_add.setRotation(45);
        // Placed 112 dp left and 10 dp below the add button's bottom-left corner, converted to
        // pixels for the screen density.
        popupWindow.showAsDropDown(iv_add, -DensityUtil.dip2px(mContext, 112), DensityUtil.dip2px(mContext, 10));
    }

    /**
     * Scrolls with animation to the first memberList index, from 0, whose user_id matches, then
     * closes the picker popup if it is showing. If the match is the padding entry at index 0, the
     * idle handler then moves to the real page; with no match the pager stays put.
     */
    private void switch2Teemo(DeviceBean originalActualDeviceBean) {
        int position = 0;
        for (DeviceBean deviceBean : memberList) {
            if (originalActualDeviceBean.user_id.equals(deviceBean.user_id)) {
                viewPager.setCurrentItem(position, true);
                break;
            }
            position++;
        }
        if (teemolistPop != null && teemolistPop.isShowing())
            teemolistPop.dismiss();
    }

    /**
     * Picker popup under the avatar listing the real devices, with an arrow pointing back at the
     * avatar.
     */
    private void showTeemoListDialog() {

        final View view = LayoutInflater.from(mContext).inflate(R.layout.window_teemo_list, null);
        RecyclerView list_teemo = view.findViewById(R.id.list_teemo);
        list_teemo.setLayoutManager(new LinearLayoutManager(mContext));
        list_teemo.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        TeemoAdapter adapter = new TeemoAdapter();
        adapter.data.clear();
        // Skips index 0 and the last index, the padding entries, so each device appears once.
        // Example: C, A, B, C, A yields A, B, C.
        for (int i = 1; i < memberList.size() - 1; i++) {
            adapter.data.add(memberList.get(i));
        }
        list_teemo.setAdapter(adapter);
        // More than five devices: the list is capped at five row heights and scrolls.
        if (adapter.data.size() > 5) {
            list_teemo.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.item_home_teemo_height) * 5;
        }

        teemolistPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        teemolistPop.setBackgroundDrawable(new BitmapDrawable());
        teemolistPop.setOutsideTouchable(true);
        if (windowBindListener != null) {
            windowBindListener.onWindowBind(true);
        }
        teemolistPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (windowBindListener != null) {
                    windowBindListener.onWindowBind(false);
                }
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural width before the
        // popup is shown.
        teemolistPop.getContentView().measure(0, 0);
        int viewWidth = teemolistPop.getContentView().getMeasuredWidth();
        TimoActivity activity = (TimoActivity) getActivity();
        int screenWidth = TimoActivity.screenWidth;
        // The popup is centred on the avatar in both branches; they differ only in the arrow's
        // left margin. The space is screenWidth - avatar right + half the avatar width. Example:
        // popup width 600, screen 1080, avatar right 1000 and width 100 give 130; 300 exceeds it,
        // so with right padding 20 and arrow width 40 the margin is 600 - 20 - 130 - 20 = 430,
        // otherwise 300 - 20 - 20 = 260.
        if (viewWidth / 2 > screenWidth - more_head_pic.getRight() + more_head_pic.getWidth() / 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_arrow.getLayoutParams();
            layoutParams.leftMargin = viewWidth - view.getPaddingRight() - (screenWidth - more_head_pic.getRight() + more_head_pic.getWidth() / 2) - iv_arrow.getMeasuredWidth() / 2;
            iv_arrow.setLayoutParams(layoutParams);
            teemolistPop.showAsDropDown(more_head_pic, more_head_pic.getWidth() / 2 - viewWidth / 2, DensityUtil.dip2px(mContext, 6));
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_arrow.getLayoutParams();
            layoutParams.leftMargin = viewWidth / 2 - view.getPaddingRight() - iv_arrow.getMeasuredWidth() / 2;
            iv_arrow.setLayoutParams(layoutParams);
            teemolistPop.showAsDropDown(more_head_pic, more_head_pic.getWidth() / 2 - viewWidth / 2, DensityUtil.dip2px(mContext, 6));
        }

    }

    /**
     * Rows of the picker popup; showTeemoListDialog fills data directly before setting the
     * adapter.
     */
    private class TeemoAdapter extends RecyclerView.Adapter<ViewHolder> {
        List<DeviceBean> data = new ArrayList<>();

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_teemo_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final String uid = data.get(position).user_id;
            Logu.d("user_id=" + uid + ", uri:" + FamilyUtils.getUserIcon(uid) + ", " + FamilyUtils.getUserName(uid));
            ImageLoader.loadCircler(getActivity(), holder.headerPic, FamilyUtils.getUserIcon(uid));
            holder.tv_name.setText(FamilyUtils.getUserName(uid));
            // The ring marks the row of the device currently selected on the home pager.
            if (uid.equals(FamilyManager.currentUserId))
                holder.headerPicCircle.setVisibility(View.VISIBLE);
            else
                holder.headerPicCircle.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row scrolls the home pager to that device and closes the popup
                    // through switch2Teemo.
                    switch2Teemo(data.get(position));

                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


    }

    /**
     * Holds the avatar, name and selection-ring views of one picker row, looked up once per
     * created row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headerPic;
        TextView tv_name;
        ImageView headerPicCircle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headerPic = (ImageView) itemView.findViewById(R.id.head_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            headerPicCircle = itemView.findViewById(R.id.iv_head_circle);
        }

    }


    /**
     * Starts an activity of the given class with no extras, using mContext for the intent.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        startActivity(intent);
    }

    @Override
    public void updateChatNums() {
        chatNums++;
        setChatNums(chatNums);
    }

    @Override
    public void setChatNums(int nums) {
        if (chatNums != nums)
            chatNums = nums;
        if (chatNums > 0) {
            setLocalInt("chatnewnum", chatNums);
            String num = chatNums + "";
            if (redPointListener != null) {
                redPointListener.onRedPoint("timo", FamilyUtils.hasReadPointAll(), chatNums);
            }

            if (tv_chatnum != null) {
                tv_chatnum.setVisibility(View.VISIBLE);
                if (chatNums > 9) {
                    if (chatNums > 99) {
                        num = "99+";
                        tv_chatnum.getLayoutParams().width = DensityUtil.dip2px(34);
                        tv_chatnum.setBackgroundResource(R.drawable.shape_circle_bg2);
                    } else {
                        tv_chatnum.getLayoutParams().width = DensityUtil.dip2px(18);
                        tv_chatnum.setBackgroundResource(R.drawable.shape_circle_bg);
                    }


                }

                tv_chatnum.setGravity(Gravity.CENTER);
                tv_chatnum.setText(num + "");
                // postInvalidate queues a redraw and may be called from any thread.
                tv_chatnum.postInvalidate();
            }


        } else {
            if (tv_chatnum != null) {
                tv_chatnum.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean hasReadPoint() {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(FamilyManager.currentUserId);
        boolean friendPoint = false;
        boolean firmWareVersionPoint = false;
        if (deviceBean != null) {
            String nowUserId = deviceBean.user_id;
            int friendsPoint = lv.getTimoFriendApplysForHomeRed(nowUserId);
            friendPoint = friendsPoint > 0;
            firmWareVersionPoint = Utils.isShowHomeMorePoint(nowUserId);
        }
        return friendPoint | firmWareVersionPoint;
    }

    @Override
    public void showMorePoint() {
        boolean point = hasReadNewIcon();
        if (iv_more_new != null) {
            if (point) {
                iv_more_new.setVisibility(View.VISIBLE);
            } else {
                iv_more_new.setVisibility(View.GONE);
            }
        }
        if (redPointListener != null) {
            boolean hasReadPointAll = FamilyUtils.hasReadPointAll();
            redPointListener.onRedPoint("timo", hasReadPointAll, chatNums);
        }
    }

    /**
     * ORs four flags for FamilyManager.currentUserId: pending friend requests (not checked for M2
     * devices or when the user has no bean), a firmware update hint, unread message-box entries
     * and unread new features.
     */
    private boolean hasReadNewIcon() {
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(FamilyManager.currentUserId);
        boolean friendPoint = false, firmWareVersionPoint = false, hasNewFunsUnRead = false, smsBoxPoint = false;

        if (deviceBean != null) {
            if (deviceBean.product_version != Constants.ProductionVersionType.M2.getValue()) {
                int friendsPoint = lv.getTimoFriendApplysForHomeRed(FamilyManager.currentUserId);
                friendPoint = friendsPoint > 0;
            }
        }
        firmWareVersionPoint = Utils.isShowHomeMorePoint(FamilyManager.currentUserId);
        smsBoxPoint = lv.getTimoMsgBoxForHomeRed(FamilyManager.currentUserId) > 0;
        hasNewFunsUnRead = lv.hasNewFunsUnRead(FamilyManager.currentUserId);
        boolean result = friendPoint | firmWareVersionPoint | smsBoxPoint | hasNewFunsUnRead;
        Log.d("TimoFragment", "hasReadPoint - friendPoint:" + friendPoint + ",firmWareVersionPoint:" + firmWareVersionPoint + ",smsBoxPoint:" + smsBoxPoint + ",hasNewFunsUnRead:" + hasNewFunsUnRead + ",result:" + result);
        return result;
    }

    /**
     * Keeps the binder from MusicService once binding completes; a disconnect leaves the last
     * binder in place.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * BIND_AUTO_CREATE starts MusicService if it is not running and keeps it alive while bound;
     * onDestroy undoes the binding.
     */
    private void connectToNatureService() {
        Intent intent = new Intent(mContext, MusicService.class);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); // 绑定服务
    }

    /**
     * On the first run after install, clears the global installFirst flag so later calls take the
     * other branch, sets the first-view flags and stores three per-user keys built from the saved
     * "userid" plus a suffix. On later runs each first-view flag is set again when its stored key
     * is true; a false key leaves that flag untouched.
     */
    private void initRedPoint() {
        if (Constants.installFirst) {
            Constants.installFirst = false;
            lv.setFirstViewAlarm(true);
            lv.setFirstViewPhone(true);
            lv.setFirstViewQQ(true);
            lv.setFenceFirstView(-1);

            lv.saveBoolSP(lv.getStrSP("userid") + "_viewQQBind", true);
            lv.saveBoolSP(lv.getStrSP("userid") + "_viewPhoneBind", true);
            lv.saveBoolSP(lv.getStrSP("userid") + "_viewAccompany", true);
        } else {
            if (!lv.getBoolSP(lv.getStrSP("userid") + "_viewQQBind")) {
            } else
                lv.setFirstViewQQ(true);

            if (!lv.getBoolSP(lv.getStrSP("userid") + "_viewPhoneBind")) {
            } else
                lv.setFirstViewPhone(true);

            if (!lv.getBoolSP(lv.getStrSP("userid") + "_viewAccompany")) {
            } else
                lv.setFirstViewAlarm(true);
        }
    }


    @Override
    public void showUpdateVersion(String userId, String currentVersion, String message) {
        if (mContext != null) {
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {

                @Override
                public void ok() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Upgrade_Now", true);
                    bundle.putString("UserId", userId);
                    EasyPageManager.firmwareversion.showMyPage(getActivity(),bundle);

                }

                @Override
                public void cancel() {
                    LocalVariable.getInstance().saveFirmwareVersionUpdateDialog(userId, currentVersion, true);
                }
            };

            String content = getString(R.string.tv_timo_new_version_tips, FamilyUtils.getUserName(userId)) + message;
            CommonDialog.showTwoListenerDialog(mContext, content, getString(R.string.tv_upgrade_later), getString(R.string.tv_upgrade_now), callBack, 3);
        }

    }

    /**
     * Applies the selection at position to the whole screen: currentUserId, the call buttons by
     * product version, the sport and health card with the map height, the page view, red points,
     * renewal banner, chat badge and header tint.
     */
    private void setChoicePage(int position) {
        view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        // The bean comes from Constants.aui.deviceBeans, matched by the user_id of the current
        // pager item, so it reflects the live list rather than the sorted copy.
        DeviceBean deviceBean = getCurrentDeviceBean();

        FamilyManager.currentUserId = deviceBean.user_id;

        int version = memberList.get(position).product_version;
        phoneLay.setVisibility(View.VISIBLE);
        facetimeLay.setVisibility(View.VISIBLE);
        // T1 hides both call buttons, M2 keeps both, and other versions hide the video button when
        // canVideoCall rejects the member's video_call_auth. An exception while building the
        // member is logged and leaves both buttons visible.
        if (Constants.ProductionVersionType.T1.getValue() == version) {
            phoneLay.setVisibility(View.GONE);
            facetimeLay.setVisibility(View.GONE);
        } else if (Constants.ProductionVersionType.M2.getValue() == version) {
        } else {
            try {
                UserInfo.Member member = UserInfo.getMember(memberList.get(position));
                if (member != null) {
                    int video_call_auth = member.video_call_auth;
                    if (!JCCallUtils.canVideoCall(video_call_auth)) {
                        facetimeLay.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isSupportSport = FamilyUtils.isSupportSport(FamilyManager.currentUserId);
        boolean isSupportHealth = FamilyUtils.isSupportHealth(FamilyManager.currentUserId);
        // The divider becomes INVISIBLE, not GONE, when either section is missing, so it keeps its
        // space.
        if (isSupportSport || isSupportHealth) {
            layout_sport_health.setVisibility(View.VISIBLE);
            if (isSupportSport) {
                layout_sport_health.findViewById(R.id.layout_sport).setVisibility(View.VISIBLE);
                layout_sport_health.findViewById(R.id.div_h).setVisibility(View.VISIBLE);
            } else {
                layout_sport_health.findViewById(R.id.layout_sport).setVisibility(View.GONE);
                layout_sport_health.findViewById(R.id.div_h).setVisibility(View.INVISIBLE);
            }
            if (isSupportHealth) {
                layout_sport_health.findViewById(R.id.layout_health).setVisibility(View.VISIBLE);
            } else {
                layout_sport_health.findViewById(R.id.layout_health).setVisibility(View.GONE);
                layout_sport_health.findViewById(R.id.div_h).setVisibility(View.INVISIBLE);
            }


            // The map gets the taller or shorter of two heights depending on whether the card is
            // shown; health data is requested only while the card is visible and arrives later
            // through refreshHealthData.
            mapLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.home_flow_map_height);

            presenter.getHealthProfile(FamilyManager.currentUserId);
        } else {
            layout_sport_health.setVisibility(View.GONE);
            mapLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.home_flow_map_height2);
        }

        refreshTeemoView(deviceBean, mListViews.get(position));

        setHealthPrompt();

        setRenewalsView(FamilyManager.currentUserId);
        showMorePoint();
        setChatNums(chatNums);

        UserInfo.Member member = FamilyUtils.getMember(memberList.get(position).user_id);
        Logu.e(member.name + ", gender=" + member.gender);

        int customizeBgColor = LocalVariable.getInstance().getCustomizeBgColor(member.user_id);
        // Header tint priority: an offline device is grey, then a custom colour stored for the
        // member, then gender "1" or "0". A custom colour of 0 counts as unset; any other gender
        // leaves the tint unchanged.
        if (deviceBean.online == 0) {
            customizeBgColor = getResources().getColor(R.color.color_8f8f8f);
        }
        if (customizeBgColor != 0) {
            setTint(iv_top_bg, customizeBgColor);
        } else if (member.gender.equals("1")) {
            setTint(iv_top_bg, getResources().getColor(R.color.color_496ff2));
        } else if (member.gender.equals("0")) {
            setTint(iv_top_bg, getResources().getColor(R.color.color_F2496C));
        }
    }

    /**
     * Background tint lists need API 21; on older versions the header keeps its original
     * background.
     */
    private void setTint(ImageView view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @SuppressLint("InflateParams")
    private void popPrompt(int content) {
        final AlertDialog tel_dlg = new AlertDialog.Builder(mContext).create();
        // show() comes first because an AlertDialog installs its own layout when first shown;
        // content set on the window afterwards replaces it.
        tel_dlg.show();
        Window window = tel_dlg.getWindow();
        View layout = LayoutInflater.from(mContext).inflate(R.layout.handledialog, null);
        TextView tv_content = layout.findViewById(R.id.content);
        tv_content.setText(content);

        window.setContentView(layout);
        TextView tv_detail = (TextView) window.findViewById(R.id.btn_left);
        tv_detail.setText(getString(R.string.tv_see_detail));
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("http://www.teemo.cn");
                intent.setData(url);
                startActivity(intent);
                tel_dlg.dismiss();
            }
        });
        TextView tv_know = (TextView) window.findViewById(R.id.btn_right);
        tv_know.setText(getString(R.string.tv_i_know));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tel_dlg.dismiss();
            }
        });
        tel_dlg.setCanceledOnTouchOutside(false);
        tel_dlg.setCancelable(false);
    }

    /**
     * Checks run in order and the first failure shows its dialog and stops: the member's
     * no-disturb scene, the phone's network, the device being online, then the TCP connection.
     * Only when all pass does go2VideoCall ask for permissions.
     */
    public void go2VideoCommunication() {

        LogUtil.d("_Video_Call_Main_Process", "videoCallBtn clicked");

        LogUtil.d("_Video_Call", "tcpBinder.isTcpConnected:" + TCPService.isTcpConnected());

        DeviceBean bean = getCurrentDeviceBean();

        boolean isNoDisturb = FamilyUtils.inDisturbScene(memberList.get(viewPager.getCurrentItem()).user_id);
        if (isNoDisturb) {
            CommonDialog.showKnowDialog(getActivity(), "现在是上课时间，宝贝的糖猫处于免打扰模式，该功能暂时不能用哦~~");
            return;
        }
        if (!NetUtils.isNetworkAvailable()) {//手机没网
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_no_network_please_check_1), getString(R.string.tv_btn_sure), null);
            return;
        } else if (bean.online == 0) {//甜心没网
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_no_network_please_check), getString(R.string.tv_btn_sure), null);
            return;
        } else if (!TCPService.isTcpConnected()) {//TCP未连接
            CommonDialog.showKnowDialog(mContext, "", getString(R.string.tv_network_bad_try_again_later), getString(R.string.tv_btn_sure), null);
            return;
        }
        go2VideoCall();

    }


    /**
     * Requires both CAMERA and RECORD_AUDIO. If either is missing the request goes to
     * PermissionUtils, which is left to call the listener; if both are granted accept runs at
     * once, and a null listener makes that path do nothing.
     */
    public void checkPermission(
            final PermissionUtils.PermissionListener permissionListener
    ) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance(mContext);
        if (!permissionUtils.hasPermission(Manifest.permission.CAMERA)
                || !permissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            permissionUtils.requestVoideoPermissions(getActivity(), permissionListener);
            return;
        }
        if (permissionListener != null) {
            permissionListener.accept();
        }

    }

    /**
     * After permission, resolves the current member and chooses the call path from
     * video_call_auth: the first SDK check wins, then the second, otherwise a toast refuses the
     * call.
     */
    private void go2VideoCall() {

        checkPermission(
                new PermissionUtils.PermissionListener() {
                    @Override
                    public void accept() {

                        String userId = memberList.get(viewPager.getCurrentItem()).user_id;
                        UserInfo.Member member = UserInfo.getMember(memberList.get(viewPager.getCurrentItem()));
                        // A blank user id or missing member ends the attempt without any message.
                        if (StringUtils.isBlank(userId) || member == null) {
                            return;
                        }

                        Intent intent3 = null;
                        int video_call_auth = member.video_call_auth;
                        boolean canUseJVideoCallSDK = JCCallUtils.canUseJVideoCallSDK(video_call_auth);
                        boolean canUseTecentVideoCallSDK = JCCallUtils.canUseTecentVideoCallSDK(video_call_auth);
                        LogUtil.e("video_call_auth=" + video_call_auth + ", canUseJVideoCallSDK=" + canUseJVideoCallSDK);

                        String callOtherName = FamilyUtils.getUserName(userId);
                        String headpicUrl = FamilyUtils.getUserIcon(userId);
                        // callType starts at 2 and becomes 1 only when the second SDK is allowed
                        // and getAPNType returns 2; the value goes unchanged to either activity
                        // builder.
                        int callType = 2;
                        if (canUseTecentVideoCallSDK && NetUtils
                                .getAPNType(getActivity()) == 2) {
                            callType = 1;
                        }

                        if (canUseJVideoCallSDK) {
                            // If a call through this path is already in progress a toast is shown
                            // and no new call starts.
                            if (JCManager.INSTANCE.get().isInCallProcess()) {
                                ToastUtil.showShort("请稍后再试！");
                                return;
                            }
                            intent3 = VideoCallActivity.getJufengVideoCallActivity(
                                    mContext, CallDirection.CallOut.getValue(),
                                    Long.valueOf(X1UserManager.getInstance().getLoginUserId()),
                                    callType, callOtherName, headpicUrl, userId
                            );
                        } else if (canUseTecentVideoCallSDK) {      // 腾讯视频通话
                            ArrayList<String> otherCallIdList = new ArrayList<>();
                            otherCallIdList.add(userId);
                            intent3 = VideoCallActivity.getTencentVideoCallActivity(
                                    mContext, CallDirection.CallOut.getValue(),
                                    Long.valueOf(X1UserManager.getInstance().getLoginUserId()),
                                    callType, callOtherName, headpicUrl, otherCallIdList
                            );
                        } else {        // 没有权限
                            ToastUtil.showShort("没有视频通话的权限！");
                            return;

                        }
                        startActivity(intent3);
                    }

                    @Override
                    public void ask(String s) {
                        // ask and refuse show the same explanation dialog.
                        CommonDialog.showKnowDialog(mContext, "视频通话需要使用这些权限,请进行授权");
                    }

                    @Override
                    public void refuse(String s) {
                        CommonDialog.showKnowDialog(mContext, "视频通话需要使用这些权限,请进行授权");

                    }
                }
        );
    }


    /**
     * Finds the live bean in Constants.aui.deviceBeans whose user_id matches the bean at the
     * pager's current index; returns null when none matches.
     */
    public DeviceBean getCurrentDeviceBean() {
        DeviceBean deviceBean = memberList.get(viewPager.getCurrentItem());
        for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
            DeviceBean realDeviceBean = Constants.aui.deviceBeans.get(i);
            if (realDeviceBean.user_id.equals(deviceBean.user_id)) {
                return realDeviceBean;
            }
        }
        return null;
    }

    /**
     * Set once the agreement dialog has been shown; later non-mandatory requests are ignored.
     */
    private boolean isShowedAgreeDialog = false;

    @Override
    public void showAgreeDialog(boolean isMustAgree, final String userId) {
        if (!isMustAgree && isShowedAgreeDialog)
            return;

        if (!userId.equals(FamilyManager.currentUserId))
            return;
        if (agreeDialog != null && agreeDialog.isShowing())
            return;
        String content = getString(R.string.passport_policy_update);
        SpannableString ss = new SpannableString(content);
        String str1 = "《糖猫用户使用协议》";
        int start = 0;
        int end = 0;
        // content has to contain each phrase looked up here: a missing one gives indexOf -1, and
        // setSpan rejects a negative start.
        start = content.indexOf(str1);
        end = start + str1.length();
        View.OnClickListener onClick1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("JumpType", 3);
                intent.putExtra("url", getString(R.string.url_agreement));
                TimoFragmentNew.this.startActivity(intent);
            }
        };
        CommonDialog.LinkSpan linkSpan1 = new CommonDialog.LinkSpan(onClick1);
        ss.setSpan(linkSpan1, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String str2 = "《糖猫儿童个人信息保护政策》";
        int start1 = 0;
        int end1 = 0;
        int start2 = 0;
        int end2 = 0;
        start1 = content.indexOf(str2);
        end1 = start1 + str2.length();
        // The second phrase is linked twice; the second search starts at end1, so each occurrence
        // gets its own span with the same click handler.
        start2 = content.indexOf(str2, end1);
        end2 = start2 + str2.length();
        View.OnClickListener onClick2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", getString(R.string.url_privacy));
                intent.putExtra("JumpType", 3);
                TimoFragmentNew.this.startActivity(intent);
            }
        };
        CommonDialog.LinkSpan linkSpan2 = new CommonDialog.LinkSpan(onClick2);
        CommonDialog.LinkSpan linkSpan3 = new CommonDialog.LinkSpan(onClick2);
        ss.setSpan(linkSpan2, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(linkSpan3, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Two further phrases are set in bold.
        String str3 = "感谢您信任并使用糖猫。";
        start = content.indexOf(str3);
        end = start + str3.length();
        CommonDialog.BoldSpan boldSpan = new CommonDialog.BoldSpan();
        ss.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String str4 = "本次更新的条款主要包括：";
        start = content.indexOf(str4);
        end = start + str4.length();
        CommonDialog.BoldSpan boldSpan2 = new CommonDialog.BoldSpan();
        ss.setSpan(boldSpan2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Agree and refuse both report to the presenter for currentUserId, with true and false.
        agreeDialog = CommonDialog.showDialog(getActivity(), getString(R.string.passport_policy_update_title), ss, getString(R.string.policy_forbidden),
                getString(R.string.passport_string_agreed), new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        presenter.agreeProtol(FamilyManager.currentUserId, true);

                    }

                    @Override
                    public void cancel() {
                        presenter.agreeProtol(FamilyManager.currentUserId, false);
                    }
                }, 3);
        isShowedAgreeDialog = true;
    }


    @Override
    public void refreshHealthData(SportHealthProfileBean bean) {
        if (FamilyUtils.isSupportSport(FamilyManager.currentUserId)) {
            sportStepLay.setVisibility(View.VISIBLE);
            tv_sport_step_value.setText(String.valueOf(bean.current_step));
            tv_sport_step_value.setVisibility(View.VISIBLE);
            tv_sport_step_default.setVisibility(View.GONE);

            sportTimeLay.setVisibility(View.VISIBLE);
            // current_duration_out is converted to minutes by getDurationMin before display.
            tv_sport_time_value.setText(String.valueOf(AnyExKt.getDurationMin(bean.current_duration_out)));
            tv_sport_time_value.setVisibility(View.VISIBLE);
            tv_sport_time_default.setVisibility(View.GONE);
        }

        if (FamilyUtils.isSupportHealth(FamilyManager.currentUserId)) {
            if (bean.heartRate != null) {
                heartCountLay.setVisibility(View.VISIBLE);
                tv_heart_count_value.setText(String.valueOf(bean.heartRate.data));
                tv_heart_count_value.setVisibility(View.VISIBLE);
                tv_heart_count_default.setVisibility(View.GONE);
                tv_heart_count_last_time.setText(TimeUtils.getRecentTime(bean.heartRate.stamp));
                tv_heart_count_last_time.setVisibility(View.VISIBLE);
            } else {
                tv_heart_count_value.setVisibility(View.GONE);
                tv_heart_count_default.setVisibility(View.VISIBLE);
                tv_heart_count_last_time.setVisibility(View.GONE);
            }
            if (bean.pressure != null) {
                pressureLay.setVisibility(View.VISIBLE);
                tv_pressure_value.setText(String.valueOf(bean.pressure.data));
                tv_pressure_value.setVisibility(View.VISIBLE);
                tv_pressure_default.setVisibility(View.GONE);
                tv_pressure_last_time.setText(TimeUtils.getRecentTime(bean.pressure.stamp));
                tv_pressure_last_time.setVisibility(View.VISIBLE);
            } else {
                tv_pressure_value.setVisibility(View.GONE);
                tv_pressure_default.setVisibility(View.VISIBLE);
                tv_pressure_last_time.setVisibility(View.GONE);
            }
            if (bean.temperature != null) {
                tempLay.setVisibility(View.VISIBLE);
                tv_temp_value.setText(bean.temperature.data);
                tv_temp_value.setVisibility(View.VISIBLE);
                tv_temp_default.setVisibility(View.GONE);
                tv_temp_last_time.setText(TimeUtils.getRecentTime(bean.temperature.stamp));
                tv_temp_last_time.setVisibility(View.VISIBLE);
            } else {
                tv_temp_value.setVisibility(View.GONE);
                tv_temp_default.setVisibility(View.VISIBLE);
                tv_temp_last_time.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    /**
     * Dialog from the last showAgreeDialog; checked so a second one is not opened while it is
     * showing.
     */
    private AlertDialog agreeDialog;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
