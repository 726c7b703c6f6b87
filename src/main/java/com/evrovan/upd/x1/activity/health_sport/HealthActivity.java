/*
 * Runs the step-count screen for the bound members that have health data, and shows one member at
 * a time. A header pager holds one avatar page per member. Under it sit a ring for current against
 * target steps and a list of that member's dynamic items. All figures come from the user-id keyed
 * profile map held by HealthDataManager, and timoId and timoCurrentNum mark the member on show.
 * Pull-to-refresh, window focus and a local broadcast each start getProfileInfo, whose callback
 * getHttpInfoEnd reloads the map, then calls refreshView and setBabyAnimation in that order.
 * initData must run before the view setup because it builds the member list and both adapters.
 */
package com.evrovan.upd.x1.activity.health_sport;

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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.adapter.HealthDynamicAdapter;
import com.evrovan.upd.x1.bean.DynamicBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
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
 * 糖猫运动
 */
public class HealthActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "HealthActivity";
    private TextView tv_next;
    private ImageView iv_skin_left, iv_skin_right;
    private CustomViewPager viewPager;
    /**
     * Indicator dots, one ImageView per member, built by initHeader and recoloured by
     * setImageBackground.
     */
    private ImageView[] tips;
    /**
     * Formats to two decimals with US symbols, so the output always uses a '.' that
     * Float.parseFloat accepts whatever the device locale is.
     */
    private DecimalFormat df;
    private ViewPagerAdapter viewpagerAdapter;
    /**
     * User id of the member on show. It is the key into hmProfile and the "UserId" extra passed to
     * every screen this activity opens.
     */
    private String timoId;
    /**
     * Pager index of the selected member within babyList. It stays in step with timoId through the
     * page listeners and onResume.
     */
    private int timoCurrentNum = 0;
    private RelativeLayout rl_info;
    private RotateAnimation mLoadingAnimation;
    private ImageView iv_load_circle;

    private PullLoadListView listView;
    private ProfileBean currentProfile;
    private LinearLayout ln_indicator;

    private RelativeLayout sportLayout;

    private List<UserInfo.Member> babyList;

    /**
     * Profile map keyed by user id. It is re-read in onResume and after every fetch, so never
     * cache entries taken from it across those points.
     */
    private Map<String, ProfileBean> hmProfile;
    private HealthDynamicAdapter dynamicAdapter;

    private PopupWindow mPopupWindow;
    private ImageView iv_line1;
    private ImageView iv_baby_circle;
    private TextView tv_baby_steps, tv_baby_targetsteps;
    /**
     * Fraction the ring was last animated to. It is used as the start of the next animation and is
     * reset to 0 when the member changes.
     */
    private float baby_ori_per = 0;
    private CircularProgressDrawable iv_baby_drawable;
    /**
     * ShowType values passed to HealthDetailActivity: 1 opens its rank view and 0 opens its sport
     * view.
     */
    private int JUMP_TO_RANK = 1;
    private int JUMP_TO_SPORT = 0;
    /**
     * Main-thread handler for every delayed refresh and spinner task. All its callbacks are
     * dropped in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthy_browse);
        // Order matters here: initData creates the lists, adapters and animation that initView and
        // setupView then use, and the receiver is registered only once the views exist.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    /**
     * Picks the first member to show. This is the first bound member, overridden by a "UserId"
     * extra when one is present.
     */
    private void initData() {
        babyList = new ArrayList<>();
        df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        // Replaces the empty list created above with the members that have health data.
        babyList = FamilyUtils.getBindBabyListHasHealth();

        Intent intent = getIntent();
        // With no members, timoId stays null here, and onResume later finishes the activity.
        if (babyList.size() > 0)
            timoId = babyList.get(0).user_id;

        // The loop has no break, so the last matching index wins. If the extra id matches no
        // member, timoId is still set to it while timoCurrentNum stays 0.
        if (intent != null && !Utils.isEmpty(intent.getStringExtra("UserId"))) {
            timoId = intent.getStringExtra("UserId");
            for (int i = 0; i < babyList.size(); i++) {
                if (timoId.equals(babyList.get(i).user_id)) {
                    timoCurrentNum = i;
                }
            }
        }

        viewpagerAdapter = new ViewPagerAdapter(this);

        dynamicAdapter = new HealthDynamicAdapter(this);

        hmProfile = HealthDataManager.getProfileMap();
        baby_ori_per = 0;
        mLoadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.home_earth_rotate);

        // Defaults to true, so leaving through goBack opens HomeActivity unless the caller passed
        // toHome=false.
        toHome = intent.getBooleanExtra("toHome", true);
    }

    private void initView() {
        // The header must be inflated before it is added to the list here. It then occupies list
        // positions ahead of the dynamic rows.
        initHeaderView();

        listView = (PullLoadListView) findViewById(R.id.listview);
        listView.addHeaderView(healthHeaderView);
        listView.hideFooterText();
        listView.setPullRefreshEnable(true);
        listView.setFooterViewBg(Color.parseColor("#ffffff"));
        listView.setHeaderViewBg(Color.parseColor("#f2496c"));
        // Pauses image loading while the list scrolls and while it flings, for both true flags.
        applyScrollListener();
        listView.setXListViewListener(new PullLoadListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                TracLog.opDrag("sportmain", "sportrefresh");
                // Waits 2 seconds, then fetches with refresh flag 1. getHttpInfoEnd later calls
                // onRefreshComplete to close the pull header.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getProfileInfo(1);
                    }
                }, 2000);
            }

            // Left empty: the footer text is hidden and the list loads no further pages.
            @Override
            public void onLoadMore() {
            }

        });
    }

    private void applyScrollListener() {
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 设置头部布局信息
     */
    private View healthHeaderView;

    @SuppressLint("InflateParams")
    private void initHeaderView() {
        // Inflated with no parent because the view is handed to ListView.addHeaderView, which is
        // why the lint warning is suppressed.
        healthHeaderView = LayoutInflater.from(this).inflate(R.layout.health_home_header, null);
        iv_skin_right = (ImageView) healthHeaderView.findViewById(R.id.iv_skin_right);
        iv_skin_left = (ImageView) healthHeaderView.findViewById(R.id.iv_skin_left);

        rl_info = (RelativeLayout) healthHeaderView.findViewById(R.id.rl_info);
        tv_next = (TextView) healthHeaderView.findViewById(R.id.tv_next);//下一步

        viewPager = (CustomViewPager) healthHeaderView.findViewById(R.id.viewPager);
        ln_indicator = (LinearLayout) healthHeaderView.findViewById(R.id.indicator);

        iv_baby_circle = (ImageView) healthHeaderView.findViewById(R.id.iv_baby_circle);

        sportLayout = (RelativeLayout) healthHeaderView.findViewById(R.id.layout_sport);
        //默认背景
        iv_baby_drawable = new CircularProgressDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.drawable_baby_size))
                .setOutlineColor(Color.parseColor("#eeeeee"))
                .setRingColor(Color.parseColor("#92cd12"))
                .setCenterColor(Color.parseColor("#ffffff"))
                .setPointDis(getResources().getDimension(R.dimen.drawable_baby_dis))
                .setPointRadius(getResources().getDimensionPixelSize(R.dimen.drawable_baby_point))
                .create();
        //设置普通颜色
        iv_baby_drawable.setMulticolor(false);
        // The ring starts at zero progress until refreshView and setBabyAnimation supply a
        // fraction.
        iv_baby_circle.setImageDrawable(iv_baby_drawable);

        tv_baby_steps = (TextView) healthHeaderView.findViewById(R.id.tv_baby_steps);
        tv_baby_targetsteps = (TextView) healthHeaderView.findViewById(R.id.tv_baby_targetsteps);

        iv_load_circle = (ImageView) healthHeaderView.findViewById(R.id.iv_load_circle);
        iv_line1 = (ImageView) healthHeaderView.findViewById(R.id.iv_line1);
    }


    /**
     * 布局设置
     */
    private void setupView() {
        setTitleTv("糖猫运动");
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.chatshare_btn, this);
        // The header view was added in initView, before this setAdapter call, which older ListView
        // versions require.
        listView.setAdapter(dynamicAdapter);

        ln_indicator.setOnClickListener(this);

        sportLayout.setOnClickListener(this);

        // Turns off swiping and hides the dots, so the member changes only through the arrow
        // buttons below.
        initNoIndicatorHeader();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The first two list positions come before the dynamic rows. For example, position
                // 2 maps to dynamic index 0.
                if (position > 1) {
                    int dynamicPosition = position - 2;
                    // Each link of the chain is checked, because the profile or its dynamic list
                    // can be missing or shorter than the tapped position.
                    if (hmProfile != null
                            && hmProfile.get(timoId) != null
                            && hmProfile.get(timoId).dynamic!=null
                            && hmProfile.get(timoId).dynamic.size() > dynamicPosition) {
                        final DynamicBean dynamicBean = hmProfile.get(timoId).dynamic.get(dynamicPosition);

                        Intent intent = new Intent();
                        // The item is marked read and the whole map is saved before navigating, so
                        // the change persists even if the target screen reloads the map.
                        hmProfile.get(timoId).dynamic.get(dynamicPosition).read = 1;
                        HealthDataManager.saveMedicalProfile(hmProfile);
                        // Dispatches on the item type. "link" and any unlisted type only mark the
                        // item read and open nothing.
                        if (dynamicBean.type.equals("rank")) {
                            intent.setClass(HealthActivity.this, HealthDetailActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("ShowType", JUMP_TO_RANK);
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("sport")) {
                            intent.setClass(HealthActivity.this, HealthDetailActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("ShowType", JUMP_TO_SPORT);
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("measure")) {
                            intent.setClass(HealthActivity.this, HealthSetActivity.class);
                            intent.putExtra("UserId", timoId);
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("medal")) {
                            intent.setClass(HealthActivity.this, HealthMedalActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("medalId", dynamicBean.id);
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("link")) {
                        } else if (dynamicBean.type.equals("report")) {
                            intent.setClass(HealthActivity.this, HealthReportActivity.class);
                            intent.putExtra("UserId", timoId);
                            // The stored height and weight go along so the report screen starts
                            // with them.
                            intent.putExtra("height", hmProfile.get(timoId).height);
                            intent.putExtra("weight", hmProfile.get(timoId).weight);
                            intent.putExtra("From", "FromInitSet");
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("sport-share")) {
                            intent.setClass(HealthActivity.this, HealthHomeShareActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("type", 1);
                            // Sends the step detail carried by the dynamic item, so the share
                            // screen shows that entry.
                            intent.putExtra("StepAllHistoryBean", dynamicBean.getStepDetailForShare());
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("rank-share")) {
                            intent.setClass(HealthActivity.this, HealthShareRankActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("ShowType", JUMP_TO_RANK);
                            intent.putExtra("StepRankBean", dynamicBean.getRank());
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("medal-share")) {
                            intent.setClass(HealthActivity.this, HealthMedalShareActivity.class);
                            intent.putExtra("UserId", timoId);
                            intent.putExtra("medalId", dynamicBean.id);
                            HealthActivity.this.startActivity(intent);
                        } else if (dynamicBean.type.equals("sport-manage")) {
                            intent.setClass(HealthActivity.this, HealthSpaceActivity.class);
                            intent.putExtra("UserId", timoId);
                            HealthActivity.this.startActivity(intent);
                        }
                    }
                }
            }
        });
        iv_skin_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to the valid page range. On the last page this does
                // nothing, and no page-selected callback fires.
                viewPager.setCurrentItem(timoCurrentNum + 1);
            }
        });
        iv_skin_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(timoCurrentNum - 1);
            }
        });
        // Starts the spinner and draws the cached profile at once with refreshView(0). The network
        // fetch comes later from onWindowFocusChanged.
        startLoad();
        refreshView(0);
    }

    private void initNoIndicatorHeader() {

        viewPager.setCanScroll(false);
        ln_indicator.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching member resets the ring to 0 and calls refreshView, which computes
                // baby_newPer before the animation reads it. Swapping the last two calls would
                // animate to the old member's fraction.
                timoCurrentNum = position;
                timoId = babyList.get(timoCurrentNum).user_id;
                baby_ori_per = 0;
                refreshView(1);
                setBabyAnimation(baby_ori_per, baby_newPer, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Builds one indicator dot per member, marking the current pager item, and adds a listener
     * that also moves the selected dot.
     */
    private void initHeader() {

        //计算点个数
        tips = new ImageView[babyList.size()];
        ln_indicator.removeAllViews();

        // A single member gets no dots.
        if (tips.length == 1) {
        } else {
            for (int i = 0; i < tips.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                tips[i] = imageView;
                if (i == viewPager.getCurrentItem()) {
                    tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
                } else {
                    tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                ln_indicator.addView(imageView, layoutParams);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Returns early on an empty array so the modulo below never divides by zero. For
                // example, with 3 dots, position 4 selects dot 1.
                if (tips.length == 0)
                    return;
                setImageBackground(position % tips.length);
                //更新状态
                timoCurrentNum = position;
                timoId = babyList.get(timoCurrentNum).user_id;
                baby_ori_per = 0;
                refreshView(1);
                setBabyAnimation(baby_ori_per, baby_newPer, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks only the dot at selectItems as selected and marks every other dot as unselected.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
            }
        }
    }

    private MyReceiver mReceiver;

    /**
     * The receiver is local to the app process through LocalBroadcastManager and is unregistered
     * in onDestroy.
     */
    private void registerReceiver() {
        // 注册
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.health.action.healthtimosteps");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Re-reads the map and member list on every resume, so changes made on screens opened from
     * here show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("sportmain");

        hmProfile = HealthDataManager.getProfileMap();
        babyList.clear();
        babyList = FamilyUtils.getBindBabyListHasHealth();
        // The adapter is set again and then given the new list. setData keeps the list reference
        // it is given, not a copy.
        if (viewpagerAdapter != null)
            viewpagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(viewpagerAdapter);
        viewpagerAdapter.setData(babyList);

        if (babyList!=null&&babyList.size() > 0) {
            // If FamilyManager.currentUserId names a listed member, that member is selected.
            // Otherwise the previous index is kept.
            if (!Utils.isEmpty(FamilyManager.currentUserId)) {
                for (int i = 0; i < babyList.size(); i++) {
                    if (babyList.get(i).user_id.equals(FamilyManager.currentUserId)) {
                        timoCurrentNum = i;
                        break;
                    }
                }
            }
            // Clamps the index to the last page. For example, with 3 members and index 5, page 2
            // is shown.
            if (timoCurrentNum < babyList.size() - 1) {
                viewPager.setCurrentItem(timoCurrentNum);
            } else {
                viewPager.setCurrentItem(babyList.size() - 1);
            }
        } else {
            // With no member left, the screen closes and the rest of onResume is skipped.
            finish();
            return;
        }
    }


    /**
     * Each focus gain queues two tasks: the spinner is hidden after 20 seconds unless a broadcast
     * refresh is pending, and a fetch with flag 1 runs after 3 seconds.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tcpRefresh)
                        stopLoad();

                }
            }, 20000);
        }
        if (hasFocus) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getProfileInfo(1);
                }
            }, 3000);
        }
    }

    /**
     * Target ring fraction from 0 to 1, computed by refreshView and consumed by setBabyAnimation.
     */
    private float baby_newPer = 0;

    /**
     * 刷新主页数据
     */
    private void refreshView(int isCircleAnim) {
        if (hmProfile == null)
            return;
        // timoId selects the profile, so it must already point at the member on show.
        currentProfile = hmProfile.get(timoId);
        baby_newPer = 0;
        //判断是否需要设置页面
        if (currentProfile == null || currentProfile.need_profile != 0) {
            // 去除状态提示
            setTitleRightIv(R.drawable.share_btnpress, this);//设置无分享小图标
            tv_next.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.INVISIBLE);//图标

        } else {
            setTitleRightIv(R.drawable.chatshare_btn, this);//设置正常分享小图标
            tv_next.setVisibility(View.INVISIBLE);
            rl_info.setVisibility(View.VISIBLE);//图标

            if (currentProfile != null) {
                tv_baby_steps.setText(currentProfile.current_step + "");
                tv_baby_targetsteps.setText("目标：" +  currentProfile.target_step);
                // Example: 4567 of 6000 steps gives 0.76116, which formats to ".76" and parses to
                // 0.76. A target of 0 leaves the fraction at 0.
                float per = 0;
                if (currentProfile.target_step!=0){
                    per= (float)currentProfile.current_step/(float)currentProfile.target_step;
                }
                // A fraction of 0.01 or below stays 0. For example, 50 of 6000 gives about 0.0083,
                // so the ring stays empty.
                if (per > 0.01)
                    baby_newPer = Float.parseFloat(df.format(per));

                // Capped at a full ring. For example, 9000 of 6000 gives "1.50", which becomes 1.
                if (baby_newPer > 1)
                    baby_newPer = 1;
            }
        }


        // Only a complete profile fills the list. Otherwise the list gets an empty list, and the
        // divider iv_line1 shows only when there are dynamic items.
        if (currentProfile != null && currentProfile.need_profile == 0) {
            dynamicAdapter.setList(currentProfile.dynamic);

            if (currentProfile.dynamic != null && currentProfile.dynamic.size() > 0) {
                iv_line1.setVisibility(View.VISIBLE);
            } else {
                iv_line1.setVisibility(View.INVISIBLE);
            }

        } else {
            setTitleRightIv(R.drawable.share_btnpress, this);//设置无分享小图标
            tv_next.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.INVISIBLE);//图标

            dynamicAdapter.setList(new ArrayList<DynamicBean>());

            iv_line1.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Animates the ring's progress from start_pro to per over the given time. baby_ori_per is set
     * to the end value right away, so the next call starts from this target even while this
     * animation is still running.
     */
    private void setBabyAnimation(float start_pro, float per, long time) {
        LogUtil.e(TAG, "baby start_pro === " + start_pro
                + "****baby_newPer ====" + per);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator circle1 = ObjectAnimator.ofFloat(iv_baby_drawable, "progress", start_pro, per);
        circle1.setDuration(time);
        circle1.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.playTogether(circle1);
        animatorSet.start();
        baby_ori_per = per;
    }

    private boolean toHome;

    /**
     * Makes one page per member with avatar and name. Icon and name come from the profile's user
     * id when a profile exists, and from the member's own id otherwise.
     */
    class ViewPagerAdapter extends PagerAdapter {
        Context context;
        private List<UserInfo.Member> deviceBeans = new ArrayList<>();
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public List<UserInfo.Member> getList() {
            return deviceBeans;
        }

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        public ViewPagerAdapter(List<UserInfo.Member> deviceBeans, Context context) {
            this.deviceBeans = deviceBeans;
            this.context = context;
        }

        /**
         * Replaces the list reference and notifies the pager, so getCount and instantiateItem use
         * the new members.
         */
        public void setData(List<UserInfo.Member> deviceBeans) {
            this.deviceBeans = deviceBeans;
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view that instantiateItem added, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Returns null when there are no members, and no view is added in that case.
            if (deviceBeans.size() < 1)
                return null;
            final ProfileBean profileBean = hmProfile.get(deviceBeans.get(position).user_id);

            final View view = LayoutInflater.from(context).inflate(R.layout.timo_phone_info_item, container, false);//设置头像时候的layout
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("sportmain", "sportavatarclick");
                    if (profileBean != null && profileBean.need_profile == 0) {
                        // Tapping an avatar opens the member page for the activity's current
                        // timoId, and only when that page's profile is complete.
                        jump(timoId);
                    }
                }
            });
            SelectableRoundedImageView photo = (SelectableRoundedImageView) view.findViewById(R.id.timo_photo);
            photo.setOval(true);//设置头像
            TextView name = (TextView) view.findViewById(R.id.tv_name);//名称
            TextView phone = (TextView) view.findViewById(R.id.tv_phonenum);//手机号或距离
            if (profileBean != null) {
                imageLoader.displayImage(FamilyUtils.getUserIcon(profileBean.user_id), photo);
                name.setText(FamilyUtils.getUserName(profileBean.user_id));
            } else {
                imageLoader.displayImage(FamilyUtils.getUserIcon(deviceBeans.get(position).user_id), photo);
                name.setText(FamilyUtils.getUserName(deviceBeans.get(position).user_id));
            }

            // The phone or distance line is always hidden on these pages.
            phone.setVisibility(View.INVISIBLE);

            container.addView(view);
            return view;
        }

        public void jump(String timoId) {
            // Opens HealthSpaceActivity for the activity's current timoId, through
            // startSpaceActivity.
            HealthActivity.this.startSpaceActivity();
        }

        @Override
        public int getCount() {
            return deviceBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, because instantiateItem returns that view.
            return view == object;
        }
    }

    /**
     * Shows the loading circle and starts its rotation. stopLoad undoes both.
     */
    private void startLoad() {
        iv_load_circle.setVisibility(View.VISIBLE);
        iv_load_circle.setAnimation(mLoadingAnimation);
        mLoadingAnimation.start();
    }

    private void stopLoad() {
        mLoadingAnimation.cancel();
        iv_load_circle.setAnimation(null);
        iv_load_circle.setVisibility(View.GONE);
    }

    /**
     * True from a steps broadcast until its fetch ends. While true, the 20-second spinner timeout
     * leaves the spinner running.
     */
    private boolean tcpRefresh = false;
    /**
     * Member id named by the last steps broadcast. A broadcast-triggered fetch redraws only if
     * this id still matches timoId.
     */
    private String tcpRefresh_UserId;

    /**
     * Fetches profiles through SportHttpManager, passing the refresh flag and a stamp that
     * HealthDataManager derives from the current map. The flag is 1 for pull or focus and 0 for a
     * broadcast, and it comes back to getHttpInfoEnd.
     */
    private void getProfileInfo(final int refresh) {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {//成功
                getHttpInfoEnd(refresh);
            }

            @Override
            public void onFailure(Object... values) {
                getHttpInfoEnd(refresh);
            }
        };
        SportHttpManager.getMedicalProfile(this,refresh,HealthDataManager
                .findMaxStampReadedDynamic(hmProfile),httpListener);
    }

    /**
     * Ends any refresh. It stops the spinner, closes the pull header, reloads the map and clears
     * tcpRefresh before deciding whether to redraw.
     */
    private void getHttpInfoEnd(int isCircleAnim) {
        stopLoad();

        listView.onRefreshComplete();
        hmProfile = HealthDataManager.getProfileMap();
        tcpRefresh = false;
        // Flag 1 always redraws. Flag 0 redraws only for the member named by the broadcast, so a
        // broadcast for another member updates the map without animating the ring.
        if (isCircleAnim == 1 || (isCircleAnim == 0 && tcpRefresh_UserId.equals(timoId))) {
            refreshView(1);
            setBabyAnimation(baby_ori_per, baby_newPer, 3000);
            // Cleared after the redraw so a later flag-0 completion must name the member again.
            tcpRefresh_UserId = "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TracLog.opOut("sportmain");
        // Stops the spinner so its animation does not keep running while the screen is hidden.
        stopLoad();
    }

    /**
     * Routes clicks from the title buttons, the indicator, the sport area and the set-up prompt.
     * Share opens only for a complete profile.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv://跳转到分享页
                TracLog.opClick("sportmain", "sportshare");
                if (currentProfile != null && currentProfile.need_profile == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, HealthHomeShareActivity.class);
                    intent.putExtra("UserId", timoId);
                    startActivity(intent);
                }
                break;
            case R.id.indicator://管理头像按钮
                startSpaceActivity();
                break;
            case R.id.layout_sport://跳转到“运动详情”
                TracLog.opClick("sportmain", "sportdetailclick");
                startDetailActivity();
                break;
            case R.id.tv_next:
                Intent intent = new Intent();
                intent.setClass(this, HealthSetActivity.class);
                intent.putExtra("UserId", timoId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Before leaving, marks every dynamic item of the selected member read and saves the map. It
     * then clears the member's prompt and the user's sport red point, opens HomeActivity when
     * toHome is set, and finishes.
     */
    private void goBack() {
        if (hmProfile != null && hmProfile != null && hmProfile.get(timoId) != null
                && hmProfile.get(timoId).dynamic != null && hmProfile.get(timoId).dynamic.size() > 0) {
            for (int i = 0; i < hmProfile.get(timoId).dynamic.size(); i++) {
                hmProfile.get(timoId).dynamic.get(i).read = 1;
            }
            HealthDataManager.saveMedicalProfile(hmProfile);
        }
        LocalVariable.getInstance().setHealthPrompt(timoId, 0);//取消气泡提示
        LocalVariable.getInstance().setHealthRedPoint(LocalVariable.getInstance().getLocalUserId(), 0);//取消运动一级菜单红点提示

        if (toHome) {
            Intent intent = new Intent();
            intent.setClass(HealthActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 跳转到个人页
     */
    private void startSpaceActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HealthSpaceActivity.class);
        intent.putExtra("UserId", timoId);

        startActivity(intent);
    }

    /**
     * 跳转到运动详情页
     */
    private void startDetailActivity() {
        Intent intent = new Intent();
        intent.setClass(HealthActivity.this, HealthDetailActivity.class);
        intent.putExtra("UserId", timoId);

        startActivity(intent);

    }

    /**
     * Back is routed through goBack so the read-marking and prompt clearing also run on the
     * hardware key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops every queued handler task, so no delayed fetch or
        // spinner change runs after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * On a steps broadcast it shows the spinner, records the member id, sets tcpRefresh and, after
     * 2 seconds, fetches with flag 0.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.evrovan.x1.health.action.healthtimosteps")) {
                startLoad();
                tcpRefresh = true;
                tcpRefresh_UserId = intent.getStringExtra("UserId");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getProfileInfo(0);
                    }
                }, 2000);
            }

        }
    }
}
