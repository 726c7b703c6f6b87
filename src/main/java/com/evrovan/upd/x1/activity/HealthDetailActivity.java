/*
 * Shows one user's step statistics on three tabs: an hourly-style bar chart with summary figures,
 * a personal ranking list and a friend ranking list. onCreate first reads the user id, the
 * starting tab and the cached step history, then registers the WeChat and Weibo SDKs, binds the
 * views and finally picks the tab and fills it. The cached data is drawn right away, and then a
 * rank request goes out if the network is up. The showType field records the visible tab, so the
 * same title-right share button opens a different share screen for each tab. Back presses and the
 * title-left button share one navigation path.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.config.AppConfig;
import com.evrovan.upd.x1.adapter.RankAdapter;
import com.evrovan.upd.x1.adapter.StepPagerAdapter;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.BarChart;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthDetailActivity extends BaseActivity implements View.OnClickListener,
        IWeiboHandler.Response {
    /**
     * These three values match the ShowType intent extra and the showType field; any value other
     * than 0 or 1 opens the friend ranking tab.
     */
    private static final int SHOW_HISTORY = 0;
    private static final int SHOW_RANK = 1;
    private static final int SHOW_FRIEND_RANK = 2;

    private ImageLoader imageLoader;

    private String userId;
    private int showType;     //0:运动历史  1:运动排行榜  2:好友排行榜
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi = null;
    /**
     * Rebuilt on every onResume, so it always names the same file in external storage.
     */
    private String shareImagePath;

    private LinearLayout navHistoryLayout;
    private LinearLayout navRankLayout;
    private LinearLayout navFriendRankLayout;
    private LinearLayout emptyLayout;
    private ImageView navHistoryIcon;
    private ImageView navRankIcon;
    private ImageView navFriendRankIcon;
    private TextView navHistoryText;
    private TextView navRankText;
    private TextView navFriendRankText;
    private TextView stepsText;
    private TextView milesText;
    private TextView caloriesText;
    private TextView weekReachText;
    private TextView monthReachText;
    private LinearLayout historyLayout;
    private RelativeLayout rankLayout;
    private RelativeLayout friendRankLayout;
    private ListView rankListView;
    private ListView friendRankList;
    private ViewPager viewPager;

    private View rankHeaderView;
    private ImageView rankTypeBg;
    private TextView rankName;
    private SelectableRoundedImageView rankAvatar;
    private TextView rankStepText;
    private TextView rankContentText;
    private TextView rankUpdateText;
    private TextView rankContentLeftText;
    private TextView rankContentRightText;

    private View friendRankHeaderView;
    private ImageView friendTypeBg;
    private TextView friendName;
    private SelectableRoundedImageView friendAvatar;
    private TextView friendStepText;
    private TextView friendContentText;
    private TextView friendUpdateText;
    private TextView friendContentLeftText;
    private TextView friendContentRightText;

    /**
     * The history field, the two adapters and refreshViews are package-visible, so code in this
     * package, such as the callbacks given this activity, can reach them.
     */
    StepAllHistoryBean stepHistory;
    private StepPagerAdapter pagerAdapter;
    private List<BarChart> charts;
    RankAdapter rankAdapter;
    RankAdapter friendRankAdapter;

    /**
     * The order matters: loadUserData must come before the view setup, which reads userId and
     * showType. initRankViews must run before initTitleAndPager, which uses the header and
     * navigation views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        loadUserData();
        registerWxApi();
        registerWeiboApi();
        initRankViews();
        initTitleAndPager();
    }

    /**
     * The ranking adapters are created here and only here, and only when that part of the cached
     * history exists. If rank or friend_rank is missing now, the matching adapter stays null and
     * its list shows no rows later.
     */
    private void loadUserData() {
        imageLoader = ImageLoader.getInstance();
        userId = getIntent().getStringExtra("UserId");
        showType = getIntent().getIntExtra("ShowType", 0);
        stepHistory = HealthDataManager.getStepHistory(userId);
        if (stepHistory != null && stepHistory.rank != null) {
            rankAdapter = new RankAdapter(this, stepHistory.rank.getOrder());
        }
        if (stepHistory != null && stepHistory.friend_rank != null) {
            friendRankAdapter = new RankAdapter(this, stepHistory.friend_rank.getOrder());
        }
    }

    /**
     * Each ranking list gets its own inflated copy of the same header and footer layouts. A view
     * can sit in only one parent, so the copies keep the personal and friend fields separate even
     * though they share ids.
     */
    @SuppressLint("InflateParams")
    private void initRankViews() {
        stepsText = (TextView) findViewById(R.id.tv1);
        milesText = (TextView) findViewById(R.id.tv2);
        caloriesText = (TextView) findViewById(R.id.tv3);
        weekReachText = (TextView) findViewById(R.id.tv4);
        monthReachText = (TextView) findViewById(R.id.tv5);

        navHistoryLayout = (LinearLayout) findViewById(R.id.layout_nav_history);
        navRankLayout = (LinearLayout) findViewById(R.id.layout_nav_rank);
        navFriendRankLayout = (LinearLayout) findViewById(R.id.layout_nav_friend_rank);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        navRankIcon = (ImageView) findViewById(R.id.iv_nav_rank);
        navRankText = (TextView) findViewById(R.id.tv_nav_rank);
        navHistoryIcon = (ImageView) findViewById(R.id.iv_nav_history);
        navHistoryText = (TextView) findViewById(R.id.tv_nav_history);
        navFriendRankIcon = (ImageView) findViewById(R.id.iv_nav_rank_friend);
        navFriendRankText = (TextView) findViewById(R.id.tv_nav_rank_friend);
        historyLayout = (LinearLayout) findViewById(R.id.layout_history);
        rankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
        friendRankLayout = (RelativeLayout) findViewById(R.id.layout_rank_friend);
        rankListView = (ListView) findViewById(R.id.lv_rank);
        friendRankList = (ListView) findViewById(R.id.lv_rank_friend);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        rankHeaderView = LayoutInflater.from(this).inflate(R.layout.header_rank, null);
        rankName = (TextView) rankHeaderView.findViewById(R.id.tv_name);
        rankAvatar = (SelectableRoundedImageView) rankHeaderView.findViewById(R.id.iv_icon);
        rankStepText = (TextView) rankHeaderView.findViewById(R.id.tv_step);
        rankContentText = (TextView) rankHeaderView.findViewById(R.id.tv_content);
        rankContentLeftText = (TextView) rankHeaderView.findViewById(R.id.tv_content_l);
        rankContentRightText = (TextView) rankHeaderView.findViewById(R.id.tv_content_r);
        rankTypeBg = (ImageView) rankHeaderView.findViewById(R.id.typebg);
        rankListView.addHeaderView(rankHeaderView);

        friendRankHeaderView = LayoutInflater.from(this).inflate(R.layout.header_rank, null);
        friendName = (TextView) friendRankHeaderView.findViewById(R.id.tv_name);
        friendAvatar = (SelectableRoundedImageView) friendRankHeaderView.findViewById(R.id.iv_icon);
        friendStepText = (TextView) friendRankHeaderView.findViewById(R.id.tv_step);
        friendContentText = (TextView) friendRankHeaderView.findViewById(R.id.tv_content);
        friendContentLeftText = (TextView) friendRankHeaderView.findViewById(R.id.tv_content_l);
        friendContentRightText = (TextView) friendRankHeaderView.findViewById(R.id.tv_content_r);
        friendTypeBg = (ImageView) friendRankHeaderView.findViewById(R.id.typebg);
        friendRankList.addHeaderView(friendRankHeaderView);

        //底部
        View rankFooterView = LayoutInflater.from(this).inflate(R.layout.footer_rank, null);
        // Each footer shows the update time and hides the share-source line, since this screen is
        // not a shared image.
        rankUpdateText = (TextView) rankFooterView.findViewById(R.id.tv_update);
        TextView rankShareFromView = (TextView) rankFooterView.findViewById(R.id.tv_sharefrom);
        rankUpdateText.setVisibility(View.VISIBLE);
        rankShareFromView.setVisibility(View.GONE);
        rankListView.addFooterView(rankFooterView);
        View friendFooterView = LayoutInflater.from(this).inflate(R.layout.footer_rank, null);
        friendUpdateText = (TextView) friendFooterView.findViewById(R.id.tv_update);
        TextView friendShareFromView = (TextView) friendFooterView.findViewById(R.id.tv_sharefrom);
        friendUpdateText.setVisibility(View.VISIBLE);
        friendShareFromView.setVisibility(View.GONE);
        friendRankList.addFooterView(friendFooterView);

        // Only the personal list gets a transparent cache hint and selector, so its rows show no
        // highlight colour.
        rankListView.setCacheColorHint(Color.TRANSPARENT);
        rankListView.setSelector(R.color.transparent);
    }

    /**
     * The initial tab is chosen first, then refreshViews fills every tab from the cached data
     * before loadFriendRank asks the server for fresh data.
     */
    private void initTitleAndPager() {
        setTitleRightIv(R.drawable.chatshare_btn, this);
        rankAvatar.setOval(true);
        String nickName = UserInfoUtils.getNickName(userId);
        // Long nicknames are cut to five characters: "abcdefgh" gives the title "abcde...的运动详情",
        // while "abc" gives "abc的运动详情".
        if (nickName.length() > 5) {
            setTitleTv(nickName.substring(0, 5) + "...的运动详情");
        } else {
            setTitleTv(nickName + "的运动详情");
        }
        setTitleLeftIv(R.drawable.btn_left, this);

        if (showType == SHOW_HISTORY) {
            showHistoryTab();
        } else if (showType == SHOW_RANK) {
            showRankTab();
        } else {
            showFriendRankTab();
        }
        // The page listener is added after the pager adapter has been set in refreshViews.
        refreshViews();
        loadFriendRank();
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }


    /**
     * The same app id is used to create the API and to register it. The instance is kept so
     * onDestroy can detach it.
     */
    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Handling the launching intent here lets a share result sent back by Weibo reach onResponse.
     */
    private void registerWeiboApi() {
        //创建微博 SDK 接口实例
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        //注册应用
        weiboApi.registerApp();
        //处理 Intent 中微博返回的数据
        weiboApi.handleWeiboResponse(getIntent(), this);
    }

    /**
     * Any leftover share image is deleted whenever the screen returns to the front, so a later
     * share has to write a fresh file.
     */
    @Override
    public void onResume() {
        super.onResume();
        shareImagePath = Environment.getExternalStorageDirectory() + "/shareImage.png";
        File imageFile = new File(shareImagePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * wxApi is detached before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        wxApi.detach();
        super.onDestroy();
    }

    //请求排行榜数据
    private void loadFriendRank() {
        // With no network no request is made, and the screen keeps what refreshViews drew from the
        // cache.
        if (NetworkUtils.isNetworkAvailable()) {
            RankDataCallback callback = new RankDataCallback(this);
            HealthRequestManager.requestRank(this, userId, callback);
        }
    }

    //刷新数据
    final void refreshViews() {
        // The summary and chart are drawn only when the history holds at least 24 entries.
        // Otherwise the text views and pager keep whatever they showed before. Miles are rounded
        // to one decimal: 3.46 becomes 34.6, rounds to 35 and shows as 3.5. The charts list is
        // cleared before the new chart is added, so the pager always holds exactly one page.
        if (stepHistory != null && stepHistory.history != null && stepHistory.history.size() >= 24) {
            stepsText.setText(stepHistory.step + "");
            milesText.setText(Math.round(stepHistory.miles * 10) / 10.0F + "");
            caloriesText.setText(stepHistory.calorie + "");
            weekReachText.setText(stepHistory.week_reach + "");
            monthReachText.setText(stepHistory.month_reach + "");
            BarChart barChart = new BarChart(this, stepHistory.history);
            if (charts == null) {
                charts = new ArrayList<>();
            } else {
                charts.clear();
            }
            charts.add(barChart);
            pagerAdapter = new StepPagerAdapter(charts);
            viewPager.setAdapter(pagerAdapter);
        }
        //刷新个人排行榜
        if (stepHistory != null && stepHistory.rank != null) {
            imageLoader.displayImage(UserInfoUtils.getAvatarUrl(userId), rankAvatar);
            rankName.setText(UserInfoUtils.getNickName(userId));
            rankStepText.setText(stepHistory.rank.getStep() + "");
            rankContentText.setText(stepHistory.rank.getContent());

            if (stepHistory.rank.getType() == 1) {
                rankContentText.setTextColor(getResources().getColor(R.color._4c4c4c));
                rankTypeBg.setImageResource(R.drawable.sport_rankbgone);
                rankContentLeftText.setText("第");
                rankContentRightText.setText("名");
                rankContentText.setText(stepHistory.rank.getContent());
                rankContentLeftText.setVisibility(View.GONE);
                rankContentRightText.setVisibility(View.GONE);
            } else if (stepHistory.rank.getType() == 2) {
                rankContentText.setTextColor(getResources().getColor(R.color._af0f2d));
                rankTypeBg.setImageResource(R.drawable.sport_rankbgtwo);
                rankContentLeftText.setText("超越了");
                rankContentRightText.setText("的糖猫宝贝");
                rankContentLeftText.setVisibility(View.GONE);
                rankContentRightText.setVisibility(View.GONE);
            } else if (stepHistory.rank.getType() == 3) {
                rankContentText.setTextColor(getResources().getColor(R.color._af0f2d));
                rankTypeBg.setImageResource(R.drawable.sport_rankbgtwo);
                rankContentText.setText(stepHistory.rank.getContent());
                rankContentLeftText.setVisibility(View.GONE);
                rankContentRightText.setVisibility(View.GONE);
            }
            // The adapter is detached first, then the one from loadUserData is reattached. This
            // makes the list rebuild its rows under the header refreshed above.
            rankListView.setAdapter(null);
            rankListView.setAdapter(rankAdapter);
            rankUpdateText.setText("更新时间：" + Utils.formatTime(stepHistory.rank.getStamp()));
        }

        //刷新好友排行榜
        if (stepHistory != null && stepHistory.friend_rank != null) {
            imageLoader.displayImage(UserInfoUtils.getAvatarUrl(userId), friendAvatar);
            friendName.setText(UserInfoUtils.getNickName(userId));
            friendStepText.setText(stepHistory.friend_rank.getStep() + "");
            friendContentText.setText(stepHistory.friend_rank.getContent());

            if (stepHistory.friend_rank.getType() == 1) {
                friendContentText.setTextColor(getResources().getColor(R.color._4c4c4c));
                friendTypeBg.setImageResource(R.drawable.sport_rankbgone);
                friendContentLeftText.setText("第");
                friendContentRightText.setText("名");
                friendContentText.setText(stepHistory.friend_rank.getContent());
                friendContentLeftText.setVisibility(View.GONE);
                friendContentRightText.setVisibility(View.GONE);
            } else if (stepHistory.friend_rank.getType() == 2) {
                friendContentText.setTextColor(getResources().getColor(R.color._af0f2d));
                friendTypeBg.setImageResource(R.drawable.sport_rankbgtwo);
                friendContentLeftText.setText("超越了");
                friendContentRightText.setText("的糖猫宝贝");
                friendContentLeftText.setVisibility(View.GONE);
                friendContentRightText.setVisibility(View.GONE);
            } else if (stepHistory.friend_rank.getType() == 3) {
                friendContentText.setTextColor(getResources().getColor(R.color._af0f2d));
                friendTypeBg.setImageResource(R.drawable.sport_rankbgtwo);
                friendContentText.setText(stepHistory.friend_rank.getContent());
                friendContentLeftText.setVisibility(View.GONE);
                friendContentRightText.setVisibility(View.GONE);
            }
            friendRankList.setAdapter(null);
            friendRankList.setAdapter(friendRankAdapter);
            friendUpdateText.setText("更新时间：" + Utils.formatTime(stepHistory.friend_rank.getStamp()));
        }
    }

    /**
     * Tab ids switch the visible panel. The title-right share action depends on showType, which is
     * the tab last shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_nav_history:
                showHistoryTab();
                break;
            case R.id.layout_nav_rank:
                showRankTab();
                break;
            case R.id.layout_nav_friend_rank:
                showFriendRankTab();
                break;
            case R.id.activity_base_title_left_iv:  //返回
                AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
                break;
            case R.id.activity_base_title_right_iv:  //分享
                // Both ranking tabs open the rank share screen and pass their own type. The
                // history tab instead opens the home share screen with the user's profile.
                if (showType == SHOW_RANK) {
                    openShareRank(SHOW_RANK);
                } else if (showType == SHOW_FRIEND_RANK) {
                    openShareRank(SHOW_FRIEND_RANK);
                } else {
                    Intent it = new Intent();
                    it.setClass(this, HealthHomeShareActivity.class);
                    Map<String, ProfileBean> profiles = HealthDataManager.getProfiles();
                    // If no profiles are cached, break leaves the switch, so the click does
                    // nothing.
                    if (profiles == null) {
                        break;
                    }
                    it.putExtra("ProfileBean", profiles.get(userId));
                    it.putExtra("UserId", userId);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * HealthShareRankActivity receives the same UserId and ShowType extras this activity reads, so
     * it can load the matching ranking.
     */
    private void openShareRank(int TYPE_SHOW) {
        Intent it = new Intent();
        it.setClass(this, HealthShareRankActivity.class);
        it.putExtra("UserId", userId);
        it.putExtra("ShowType", TYPE_SHOW);
        startActivity(it);
    }

    /**
     * The current tab's icon, text and layout are disabled and the other two are enabled. This
     * marks the selected tab and stops it from being clicked again. Each tab method also logs a
     * statistics event and sets showType last.
     */
    private void showHistoryTab() {
        getTitleRightIv().setEnabled(true);
        StatisticsUtils.onEvent("sportdetail");
        navHistoryIcon.setEnabled(false);
        navHistoryText.setEnabled(false);
        navHistoryLayout.setEnabled(false);
        navRankIcon.setEnabled(true);
        navRankText.setEnabled(true);
        navRankLayout.setEnabled(true);
        navFriendRankIcon.setEnabled(true);
        navFriendRankText.setEnabled(true);
        navFriendRankLayout.setEnabled(true);

        historyLayout.setVisibility(View.VISIBLE);
        rankLayout.setVisibility(View.INVISIBLE);
        friendRankLayout.setVisibility(View.INVISIBLE);

        showType = SHOW_HISTORY;
    }

    private void showRankTab() {
        getTitleRightIv().setEnabled(true);
        StatisticsUtils.onEvent("sportrank");
        navHistoryIcon.setEnabled(true);
        navHistoryText.setEnabled(true);
        navHistoryLayout.setEnabled(true);
        navRankIcon.setEnabled(false);
        navRankText.setEnabled(false);
        navRankLayout.setEnabled(false);
        navFriendRankIcon.setEnabled(true);
        navFriendRankText.setEnabled(true);
        navFriendRankLayout.setEnabled(true);

        historyLayout.setVisibility(View.INVISIBLE);
        rankLayout.setVisibility(View.VISIBLE);
        friendRankLayout.setVisibility(View.INVISIBLE);

        showType = SHOW_RANK;
    }

    /**
     * Unlike the other tabs, this one turns the share button on only if friend ranking entries
     * exist. A null history, a null friend_rank, a null order list or an empty list all show the
     * empty layout and disable sharing.
     */
    private void showFriendRankTab() {
        StatisticsUtils.onEvent("sportrank");
        navHistoryIcon.setEnabled(true);
        navHistoryText.setEnabled(true);
        navHistoryLayout.setEnabled(true);
        navRankIcon.setEnabled(true);
        navRankText.setEnabled(true);
        navRankLayout.setEnabled(true);
        navFriendRankIcon.setEnabled(false);
        navFriendRankText.setEnabled(false);
        navFriendRankLayout.setEnabled(false);

        historyLayout.setVisibility(View.INVISIBLE);
        rankLayout.setVisibility(View.INVISIBLE);
        friendRankLayout.setVisibility(View.VISIBLE);

        showType = SHOW_FRIEND_RANK;
        if ((stepHistory == null || stepHistory.friend_rank == null || stepHistory.friend_rank.getOrder() == null) ||
                stepHistory.friend_rank.getOrder().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            getTitleRightIv().setEnabled(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            getTitleRightIv().setEnabled(true);
        }
    }

    /**
     * shareState is set to 100 for every response. Code 0 sets the success flag, shows a toast and
     * closes the screen. Code 2 shows only a failure toast. Other codes change nothing more.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        AppConfig.shareState = 100;
        switch (baseResponse.errCode) {
            case 0:
                AppConfig.shareSuccess = true;
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Back is consumed and sent through the same navigator call as the title-left button, so both
     * leave the screen the same way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
