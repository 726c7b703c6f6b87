/*
 * Shows one family member's step progress: a header holding a non-swipeable pager of member
 * avatars, a ring drawable filled to the ratio of current to target steps, step texts, and below
 * it a pull-to-refresh list of that member's dynamic entries. Data comes from the profile map in
 * HealthDataManager, keyed by user id; refresh(int) picks the profile for userId and either shows
 * the step info or the prompt to complete the profile. A local step broadcast starts the spinning
 * earth, records which user changed and posts a delayed task. onLoadFinished then reloads
 * profiles, re-renders and animates the ring from lastProgress. Leaving through back or the title
 * button marks entries read and clears badges.
 */
package com.evrovan.upd.x1.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.HealthDynamicAdapter;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.common.GlobalData;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.AccountUtils;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CircularProgressDrawable;
import com.evrovan.upd.x1.views.CustomViewPager;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 运动界面
 */
public class HealthActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Tag passed to LogUtils in animateProgress.
     */
    private static String TAG = HealthActivity.class.getSimpleName();

    private RelativeLayout infoLayout;
    private TextView stepsText;
    private TextView targetStepsText;
    private TextView nextText;
    private RelativeLayout sportLayout;
    private PullLoadListView listView;
    private HealthPagerAdapter pagerAdapter;
    private HealthDynamicAdapter dynamicAdapter;
    private ImageView lineImage;

    /**
     * The same list object is handed to the pager adapter through setMembers, and is replaced with
     * a fresh list on every onResume.
     */
    List<UserInfo.Member> members = new ArrayList<>();
    CustomViewPager viewPager;
    private LinearLayout indicator;
    private ImageView babyCircle;

    private ImageView loadCircle;
    private RotateAnimation earthAnimation;
    private CircularProgressDrawable progressDrawable;
    private ImageView skinRightImage;
    private ImageView skinLeftImage;
    /**
     * User whose profile is shown. It defaults to the first member and is overridden by the
     * "UserId" intent extra.
     */
    String userId;
    /**
     * Profiles keyed by user id. Reloaded from HealthDataManager in initData, onResume and
     * onLoadFinished, so refresh always reads the latest cached copy.
     */
    Map<String, ProfileBean> profiles;
    private View headerView;
    /**
     * Rounds the step ratio to two decimals before it is parsed back to a float in refresh.
     */
    private DecimalFormat decimalFormat;

    private ProfileBean currentProfile;

    /**
     * Pager position of the shown member; onResume clamps it to the last page.
     */
    int userIndex = 0;
    private MyReceiver receiver;
    /**
     * Start value for the next ring animation. animateProgress sets it as soon as an animation
     * starts, so the next one continues from the newest target.
     */
    float lastProgress = 0f;
    int refreshMode = 1;
    int pageState = 0;
    private boolean toHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthy_browse);
        // Order matters: initData creates both adapters, initListView finds listView, and
        // initTitleAndListeners then sets the adapter and listeners on views that now exist.
        initData();
        initListView();
        initTitleAndListeners();
        registerStepReceiver();
    }

    private void initData() {
        // Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the output;
        // "#.00" writes 0.72 as ".72", which still parses to 0.72.
        decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        members = UserInfoUtils.getMembers();

        Intent intent = getIntent();
        // Needs getMembers to return at least one member. With no "UserId" extra the first member
        // is shown at index 0.
        userId = members.get(0).user_id;
        if (intent != null && !Utils.isEmpty(intent.getStringExtra("UserId"))) {
            userId = intent.getStringExtra("UserId");
            // The loop does not break, so with duplicate ids the last match wins. With no match
            // userIndex stays 0 while userId keeps the extra's value.
            for (int i = 0; i < members.size(); i++) {
                if (userId.equals(members.get(i).user_id)) {
                    userIndex = i;
                }
            }
        }

        pagerAdapter = new HealthPagerAdapter(this);
        dynamicAdapter = new HealthDynamicAdapter(this);
        profiles = HealthDataManager.getProfiles();
        lastProgress = 0f;
        // 地球旋转动画
        earthAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.home_earth_rotate);
        // The extra defaults to true, so exitToHome opens HomeActivity unless the caller passes
        // false.
        toHome = intent.getBooleanExtra("toHome", true);
    }

    private void initListView() {
        initHeaderViews();
        listView = (PullLoadListView) this.findViewById(R.id.lv_list);
        // The header goes in before initTitleAndListeners sets the adapter, and scrolls together
        // with the dynamic list.
        listView.addHeaderView(headerView);
        listView.setupPullLoad();
        listView.setPullRefreshEnable(true);
        listView.setRefreshTextColor(Color.parseColor("#ffffff"));
        listView.setRefreshBackgroundColor(Color.parseColor("#f2496c"));
        initScrollListener();
        listView.setOnRefreshListener(new ListRefreshListener(this));
    }

    private void initScrollListener() {
        // The two true flags pause ImageLoader while the list is scrolled and while it flings,
        // then resume it afterwards.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        listView.setOnScrollListener(listener);
    }

    @SuppressLint("InflateParams")
    private void initHeaderViews() {
        // Inflated without a parent because the list, not a container, lays out the header.
        headerView = LayoutInflater.from(this).inflate(R.layout.health_home_header, null);
        skinRightImage = (ImageView) headerView.findViewById(R.id.iv_skin_right);
        skinLeftImage = (ImageView) headerView.findViewById(R.id.iv_skin_left);
        infoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_info);
        nextText = (TextView) headerView.findViewById(R.id.tv_next);
        viewPager = (CustomViewPager) headerView.findViewById(R.id.viewPager);
        indicator = (LinearLayout) headerView.findViewById(R.id.indicator);
        babyCircle = (ImageView) headerView.findViewById(R.id.iv_baby_circle);
        sportLayout = (RelativeLayout) headerView.findViewById(R.id.layout_sport);

        // The ring that animateProgress drives through its "progress" property.
        progressDrawable = new CircularProgressDrawable.Builder()
                .size(getResources().getDimensionPixelSize(R.dimen.drawable_baby_size))
                .bgColor(Color.parseColor("#eeeeee"))
                .progressColor(Color.parseColor("#92cd12"))
                .centerColor(Color.parseColor("#ffffff"))
                .distance(getResources().getDimension(R.dimen.drawable_baby_dis))
                .pointSize(getResources().getDimensionPixelSize(R.dimen.drawable_baby_point))
                .build();
        progressDrawable.setMulticolor(false);
        babyCircle.setImageDrawable(progressDrawable);
        stepsText = (TextView) headerView.findViewById(R.id.tv_baby_steps);
        targetStepsText = (TextView) headerView.findViewById(R.id.tv_baby_targetsteps);

        loadCircle = (ImageView) headerView.findViewById(R.id.iv_load_circle);
        lineImage = (ImageView) headerView.findViewById(R.id.iv_line1);
    }

    private void initTitleAndListeners() {
        setTitleTv("糖猫运动");
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.chatshare_btn, this);

        listView.setAdapter(dynamicAdapter);

        indicator.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        initViewPager();
        listView.setOnItemClickListener(new ListItemClickListener(this));
        skinRightImage.setOnClickListener(new SkinRightClickListener(this));
        skinLeftImage.setOnClickListener(new SkinLeftClickListener(this));
        // The earth keeps spinning until onLoadFinished or onPause stops it.
        startEarthAnimation();
        // First render from the cached profiles, before any step request finishes.
        refresh(0);
    }

    private void initViewPager() {
        // Swiping is disabled and the indicator hidden, so the page changes only through
        // setCurrentItem calls such as the one in onResume.
        viewPager.setScrollEnabled(false);
        indicator.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    private void registerStepReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.health.action.healthtimosteps");
        // Local broadcasts reach only receivers in this process; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计
        StatisticsUtils.onPageStart("sportmain");
        this.profiles = HealthDataManager.getProfiles();

        // Clears the old list before the reference is replaced; setMembers below then points the
        // adapter at the new list.
        members.clear();
        members = UserInfoUtils.getMembers();

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Re-setting the adapter on each resume rebuilds the pages against the freshly loaded
        // profiles.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setMembers(members);

        if (members != null && members.size() > 0) {
            // A matching AccountUtils.selectedUserId overrides the index chosen from the intent
            // extra.
            if (!Utils.isEmpty(AccountUtils.selectedUserId)) {
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).user_id.equals(AccountUtils.selectedUserId)) {
                        userIndex = i;
                        break;
                    }
                }
            }

            // Clamps to the last page. With 3 members, userIndex 5 shows page 2, userIndex 1 shows
            // page 1, and userIndex 2 takes the else branch with the same result.
            if (userIndex < members.size() - 1) {
                viewPager.setCurrentItem(userIndex);
            } else {
                viewPager.setCurrentItem(members.size() - 1);
            }
        } else {
            // With no members there is nothing to show, so the screen closes.
            finish();
        }
    }

    /**
     * Created while the activity is built, so posted tasks run on the main thread; onDestroy
     * removes all of them.
     */
    Handler handler = new Handler();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so each return to the window queues another pair of tasks,
            // at 20 s and at 3 s.
            handler.postDelayed(new AutoScrollTask(this), 20000L);
            handler.postDelayed(new DelayedPageSwitchTask(this), 3000L);
        }
    }

    /**
     * Set by MyReceiver when a step broadcast arrives and cleared in onLoadFinished.
     */
    boolean waiting = false;

    final void refresh(int refreshMode) {
        // With no profile map loaded, the views keep their current state.
        if (profiles != null) {
            currentProfile = profiles.get(userId);
            // Reset first, so a profile without info, or one below 1 %, leaves the ring target at
            // 0.
            targetProgress = 0.0f;
            boolean haveInformation = false;

            // need_profile of 0 shows the step info and the share icon. Any other value, or no
            // profile for userId, shows the nextText prompt and the alternate share icon.
            if (currentProfile != null && currentProfile.need_profile == 0) {
                setTitleRightIv(R.drawable.chatshare_btn, this);
                nextText.setVisibility(View.INVISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                haveInformation = true;
            } else {
                setTitleRightIv(R.drawable.share_btnpress, this);
                nextText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
            }

            if (haveInformation) {
                if (currentProfile != null) {
                    stepsText.setText("" + currentProfile.current_step);
                    targetStepsText.setText("目标：" + currentProfile.target_step);

                    float targetPer1 = 0f;
                    // A zero target would divide by zero, so the ratio stays 0.
                    if (currentProfile.target_step != 0) {
                        targetPer1 = (float) currentProfile.current_step / (float) currentProfile.target_step;
                    }
                    // Ratios of 1 % or less stay 0. Example: 4321 of 6000 gives 0.72016, formatted
                    // ".72", parsed 0.72; 9000 of 6000 gives 1.5, which is capped to 1.0 below.
                    if (targetPer1 > 0.01f) {
                        targetProgress = Float.parseFloat(decimalFormat.format(targetPer1));
                    }

                    if (targetProgress > 1.0f) {
                        targetProgress = 1.0f;
                    }
                }
            }

            if (haveInformation) {
                dynamicAdapter.setData(currentProfile.dynamic);
                if ((this.currentProfile.dynamic != null) && (this.currentProfile.dynamic.size() > 0)) {
                    lineImage.setVisibility(View.VISIBLE);
                } else {
                    lineImage.setVisibility(View.INVISIBLE);
                }
            } else {
                setTitleRightIv(R.drawable.share_btnpress, this);
                nextText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
                // An empty list empties the dynamic list for a member without profile info.
                dynamicAdapter.setData(new ArrayList<>());
                lineImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * ObjectAnimator sets the drawable's "progress" property through its setter on each frame,
     * with ease-in and ease-out timing, over the given duration in milliseconds.
     */
    final void animateProgress(float start_pro, float newPer, long duration) {
        LogUtils.d(TAG, "baby start_pro === " + start_pro + "****baby_newPer ====" + newPer);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(progressDrawable,
                "progress", start_pro, newPer);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(progressAnimator);
        animatorSet.start();
        lastProgress = newPer;
    }

    private void startEarthAnimation() {
        loadCircle.setVisibility(View.VISIBLE);
        loadCircle.setAnimation(earthAnimation);
        earthAnimation.start();
    }

    final void stopEarthAnimation() {
        earthAnimation.cancel();
        loadCircle.setAnimation(null);
        loadCircle.setVisibility(View.GONE);
    }

    /**
     * Requests steps for every user id in the profile map. The callback object carries refreshMode
     * back with the result.
     */
    final void loadSteps(int refreshMode) {
        LoadCallback loadCallback = new LoadCallback(this, refreshMode);
        HealthRequestManager.requestSteps(this, refreshMode, HealthDataManager.buildUserIds(profiles), loadCallback);
    }

    /**
     * Ring target computed by refresh and consumed by the animation in onLoadFinished.
     */
    float targetProgress = 0.0f;

    /**
     * Every result stops the spinner and the pull-refresh header and reloads profiles.
     */
    final void onLoadFinished(int result) {
        stopEarthAnimation();
        this.listView.stopRefresh();
        this.profiles = HealthDataManager.getProfiles();
        waiting = false;
        // Result 1 always re-renders. Result 0 re-renders only when the broadcast's user is the
        // one shown, and pendingUserId is cleared afterwards.
        if (result == 1 || (result == 0 && pendingUserId.equals(this.userId))) {
            refresh(1);
            animateProgress(lastProgress, targetProgress, 3000l);
            pendingUserId = "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计
        StatisticsUtils.onPageEnd("sportmain");

        // Stops the spinner when the screen leaves the foreground; a later broadcast restarts it.
        stopEarthAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indicator:// 空间
                openSpace();
                break;
            case R.id.activity_base_title_left_iv:// 返回
                exitToHome();
                break;
            case R.id.activity_base_title_right_iv:// 分享
                StatisticsUtils.onEvent("sportmain", "sportshare");
                // Sharing opens only for a profile with complete info; otherwise the tap only
                // records the event.
                if (this.currentProfile != null && this.currentProfile.need_profile == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, HealthHomeShareActivity.class);
                    intent.putExtra("UserId", this.userId);
                    startActivity(intent);
                }
                break;
            case R.id.layout_sport:// 详情
                StatisticsUtils.onEvent("sportmain", "sportdetailclick");
                openDetail();
                break;
            case R.id.tv_next:
                // 信息完善
                Intent intent2 = new Intent();
                intent2.setClass(this, HealthSetActivity.class);
                intent2.putExtra("UserId", this.userId);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Marks every dynamic entry of the shown user as read and saves the map. It clears that user's
     * health badge and the current user's badge, opens HomeActivity when toHome is set, then
     * finishes.
     */
    private void exitToHome() {
        if (this.profiles != null && this.profiles != null
                && this.profiles.get(this.userId) != null
                && this.profiles.get(this.userId).dynamic != null
                && this.profiles.get(this.userId).dynamic.size() > 0) {
            for (int m = 0; m < this.profiles.get(this.userId).dynamic.size(); m++) {
                this.profiles.get(this.userId).dynamic.get(m).read = 1;
            }
            HealthDataManager.saveProfiles(this.profiles);
        }
        // Badges are cleared even when there were no dynamic entries to mark.
        AppConfig.getInstance().setHealthBadge(this.userId, 0);
        AppConfig.getInstance().setUserBadge(AppConfig.getInstance().getCurrentUserId(), 0);
        if (this.toHome) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void openSpace() {
        Intent intent = new Intent();
        intent.setClass(this, HealthSpaceActivity.class);
        // Passes the cached profile object for the shown user to the space screen.
        intent.putExtra("ProfileBean", this.profiles.get(userId));
        startActivity(intent);
    }

    private void openDetail() {
        Intent intent = new Intent();
        intent.setClass(this, HealthDetailActivity.class);
        intent.putExtra("UserId", userId);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitToHome so it behaves like the title back button; returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One page per member, showing a round avatar and display name looked up by user id.
     */
    class HealthPagerAdapter extends PagerAdapter {

        private Context context;
        private List<UserInfo.Member> members = new ArrayList<>();
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public HealthPagerAdapter(Context context) {
            this.context = context;
        }

        public void setMembers(List<UserInfo.Member> members) {
            // Keeps the caller's list reference, so it shares its contents with the activity's
            // members.
            this.members = members;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page key is the inflated view itself, matching what instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (members.size() < 1) {
                return null;
            }

            // The profile is looked up by the member's id. Both branches load avatar and name by
            // user id; the bean branch takes the id from the profile.
            ProfileBean bean = profiles != null ? profiles.get(members.get(position).user_id) : null;
            View pagerView = LayoutInflater.from(context).inflate(R.layout.timo_phone_info_item, container, false);
            // The page's click listener receives this adapter and the member's profile, which may
            // be null.
            pagerView.setOnClickListener(new PagerItemClickListener(this, bean));

            SelectableRoundedImageView imageView = (SelectableRoundedImageView) pagerView.findViewById(R.id.headpic);
            imageView.setOval(true);
            TextView nickName = (TextView) pagerView.findViewById(R.id.tv_name);
            TextView phoneNumber = (TextView) pagerView.findViewById(R.id.tv_phonenum);

            if (bean != null) {
                imageLoader.displayImage(UserInfoUtils.getAvatarUrl(bean.user_id), imageView);
                nickName.setText(UserInfoUtils.getDisplayName(bean.user_id));
            } else {
                imageLoader.displayImage(UserInfoUtils.getAvatarUrl(members.get(position).user_id), imageView);
                nickName.setText(UserInfoUtils.getDisplayName(members.get(position).user_id));
            }
            // The phone number view of the shared item layout is always hidden here.
            phoneNumber.setVisibility(View.INVISIBLE);
            container.addView(pagerView);
            return pagerView;
        }

        /**
         * Delegates to the activity's openSpace, which uses the current userId.
         */
        public void openSpaceFor(String id) {
            openSpace();
        }

    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        GlobalData.shareRequestCode = 100;
        switch (baseResponse.errCode) {
            case 0:// 成功
                GlobalData.shareSucceeded = true;
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                this.finish();
                break;
            case 2:// 失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.health.action.healthtimosteps")) {
                startEarthAnimation();
                // Marks a load in progress and records which user's steps changed, for
                // onLoadFinished to compare.
                waiting = true;
                pendingUserId = intent.getStringExtra("UserId");
                // The task posted after 2 s receives this receiver; onDestroy removes it if it is
                // still pending.
                handler.postDelayed(new ReceiverDelayTask(this), 2000L);
            }
        }
    }

    /**
     * User id from the latest step broadcast. Cleared after a matching load re-renders the screen.
     */
    private String pendingUserId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops every pending handler task, so no delayed task or
        // broadcast touches the views after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        handler.removeCallbacksAndMessages(null);
    }

}
