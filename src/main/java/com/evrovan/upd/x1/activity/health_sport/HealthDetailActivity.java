/*
 * Shows one user's step statistics in three switchable panels: a history panel with totals and a
 * bar chart, a rank list, and a friend-rank list. On creation it loads the cached record for the
 * user id from the intent, builds the rank adapters and fills the views. It then requests fresh
 * data, and on success the same adapter-building and refreshView steps run again on the new
 * record. The shared fields allHistoryBean and showType tie these paths together. showType picks
 * the first panel, is rewritten by each show method, and decides which share screen the
 * title-right button opens.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.RankAdapter;
import com.evrovan.upd.x1.adapter.StepPagerAdapter;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.BarChart;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthDetailActivity extends BaseActivity implements View.OnClickListener {
    private StepPagerAdapter pagerAdapter;
    private String babyId;
    private ViewPager viewpager;
    /**
     * Pages handed to StepPagerAdapter. The list is created once, then cleared and refilled on
     * each refresh, so it holds at most one chart.
     */
    private List<BarChart> mListViews;
    private ListView rankListView;
    private ListView rankFriendLv;
    private RelativeLayout rankFriendLayout;
    /**
     * Starts as the cached record and is replaced wholesale by each successful network result. It
     * may be null, so every reader checks it first.
     */
    private StepAllHistoryBean allHistoryBean;
    private LinearLayout historyNavLayout;
    private LinearLayout rankNavLayout;
    private LinearLayout rankFriendNavLayout;
    private LinearLayout historyLayout;
    private RelativeLayout rankLayout;
    private LinearLayout emptyLayout;
    private TextView nameTv;
    private SelectableRoundedImageView iconIv;
    private TextView stepTv;
    private TextView nameFriendTv;
    private SelectableRoundedImageView iconFriendIv;
    private TextView stepFriendTv;

    private ImageLoader imageLoader;

    private ImageView historyNavIv;
    private ImageView RankNavIv;
    private ImageView rankFriendNavIv;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView contentTv;
    private ImageView contentIv;
    private TextView contentFriendTv;
    private ImageView contentFriendIv;
    private TextView contentRTv;
    private TextView contentRFriendTv;
    private TextView contentLTv;
    private TextView contentLFriendTv;
    private TextView historyNavTv;
    private TextView rankNavTv;
    private TextView rankFriendNavTv;
    private TextView updateTv;
    private TextView updateFriendTv;
    private RankAdapter rankAdapter;
    private RankAdapter rankFriendAdapter;
    private View headerView;
    private View friendHeaderView;

    /**
     * 0 means history, 1 means rank and 2 means friend rank. setupView sends any value other than
     * 0 or 1 to the friend-rank panel.
     */
    private int showType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // Both extras may be absent: babyId is then null and showType falls back to 0, which opens
        // the history panel.
        babyId = getIntent().getStringExtra("UserId");
        showType = getIntent().getIntExtra("ShowType", 0);

        // An adapter is built only for a section that exists. A null rank or friend_rank leaves
        // that adapter null, and refreshView never sets it on its list in that case.
        allHistoryBean = HealthDataManager.readStepAllHistory(babyId);
        if (allHistoryBean != null && allHistoryBean.rank != null) {
            rankAdapter = new RankAdapter(this, allHistoryBean.rank.getOrder());
        }
        if (allHistoryBean != null && allHistoryBean.friend_rank != null) {
            rankFriendAdapter = new RankAdapter(this, allHistoryBean.friend_rank.getOrder());
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);

        historyNavLayout = (LinearLayout) findViewById(R.id.layout_nav_history);
        rankNavLayout = (LinearLayout) findViewById(R.id.layout_nav_rank);
        rankFriendNavLayout = (LinearLayout) findViewById(R.id.layout_nav_friend_rank);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);

        RankNavIv = (ImageView) findViewById(R.id.iv_nav_rank);
        rankNavTv = (TextView) findViewById(R.id.tv_nav_rank);
        historyNavIv = (ImageView) findViewById(R.id.iv_nav_history);
        historyNavTv = (TextView) findViewById(R.id.tv_nav_history);
        rankFriendNavIv = (ImageView) findViewById(R.id.iv_nav_rank_friend);
        rankFriendNavTv = (TextView) findViewById(R.id.tv_nav_rank_friend);

        historyLayout = (LinearLayout) findViewById(R.id.layout_history);
        rankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
        rankFriendLayout = (RelativeLayout) findViewById(R.id.layout_rank_friend);
        rankListView = (ListView) findViewById(R.id.lv_rank);
        rankFriendLv = (ListView) findViewById(R.id.lv_rank_friend);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // Headers are inflated without a parent, hence the lint suppression. They and the footers
        // are added here, before refreshView sets any adapter, which older ListView versions
        // require.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_rank, null);
        // The name id is taken from the push library's R class, while the other header ids come
        // from the app's own R class.
        nameTv = (TextView) headerView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        iconIv = (SelectableRoundedImageView) headerView.findViewById(R.id.iv_icon);
        stepTv = (TextView) headerView.findViewById(R.id.tv_step);
        contentTv = (TextView) headerView.findViewById(R.id.tv_content);
        contentLTv = (TextView) headerView.findViewById(R.id.tv_content_l);
        contentRTv = (TextView) headerView.findViewById(R.id.tv_content_r);
        contentIv = (ImageView) headerView.findViewById(R.id.typebg);
        rankListView.addHeaderView(headerView);

        // The friend list gets its own inflated copy of the same header layout, because one view
        // instance can sit in only one list.
        friendHeaderView = LayoutInflater.from(this).inflate(R.layout.header_rank, null);
        nameFriendTv = (TextView) friendHeaderView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        iconFriendIv = (SelectableRoundedImageView) friendHeaderView.findViewById(R.id.iv_icon);
        stepFriendTv = (TextView) friendHeaderView.findViewById(R.id.tv_step);
        contentFriendTv = (TextView) friendHeaderView.findViewById(R.id.tv_content);
        contentLFriendTv = (TextView) friendHeaderView.findViewById(R.id.tv_content_l);
        contentRFriendTv = (TextView) friendHeaderView.findViewById(R.id.tv_content_r);
        contentFriendIv = (ImageView) friendHeaderView.findViewById(R.id.typebg);
        rankFriendLv.addHeaderView(friendHeaderView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_rank, null);
        updateTv = (TextView) footerView.findViewById(R.id.tv_update);
        TextView shareFromTv = (TextView) footerView.findViewById(R.id.tv_sharefrom);
        // Each footer shows the update-time line and hides the share-from line.
        updateTv.setVisibility(View.VISIBLE);
        shareFromTv.setVisibility(View.GONE);
        rankListView.addFooterView(footerView);

        View footerView2 = LayoutInflater.from(this).inflate(R.layout.footer_rank, null);
        updateFriendTv = (TextView) footerView2.findViewById(R.id.tv_update);
        TextView shareFromFriendTv = (TextView) footerView2.findViewById(R.id.tv_sharefrom);
        updateFriendTv.setVisibility(View.VISIBLE);
        shareFromFriendTv.setVisibility(View.GONE);
        rankFriendLv.addFooterView(footerView2);


        // A cache color hint of 0 and a transparent selector stop the list from painting a solid
        // background while scrolling or on press.
        rankListView.setCacheColorHint(0);
        rankListView.setSelector(R.color.transparent);

    }

    private void setupView() {
        setTitleRightIv(R.drawable.chatshare_btn, this);
        iconIv.setOval(true);
        String name = FamilyUtils.getUserName(babyId);
        // Long names are cut to their first five characters plus "..." before the title suffix.
        // For example, a seven-character name keeps five characters.
        if (name.length() > 5) {
            setTitleTv(name.substring(0, 5) + "...的运动详情");
        } else {
            setTitleTv(name + "的运动详情");
        }
        setTitleLeftIv(R.drawable.btn_left, this);
        // The panel is chosen before refreshView runs. For the friend-rank panel, this means the
        // empty-state check uses the cached record only.
        if (showType == 0) {
            showHistory();
        } else if (showType == 1) {
            showRank();
        } else {
            showRankFriend();
        }
        // Cached data is drawn first. The network request then redraws if it succeeds.
        refreshView();
        getDetailDataFromHttp();
        // Every callback of this page listener is empty, so page changes trigger nothing here.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getDetailDataFromHttp() {
        // With no network the cached view stays as drawn and no retry is scheduled.
        if (!NetUtils.hasNet()) {
            return;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // The result replaces the bean even when it is null. In that case every
                // refreshView guard fails and nothing is redrawn, while the adapters keep their
                // earlier values.
                allHistoryBean = (StepAllHistoryBean) objs[0];
                if (allHistoryBean != null && allHistoryBean.rank != null) {
                    rankAdapter = new RankAdapter(HealthDetailActivity.this, allHistoryBean.rank.getOrder());
                }
                if (allHistoryBean != null && allHistoryBean.friend_rank != null) {
                    rankFriendAdapter = new RankAdapter(HealthDetailActivity.this, allHistoryBean.friend_rank.getOrder());
                }
                refreshView();
                // If the friend panel is open and friend data has now arrived, the empty-state
                // view is hidden and sharing is re-enabled. If the data is still missing, the
                // state set by showRankFriend stays.
                if (showType == 2 && hasFriendRank()) {
                    emptyLayout.setVisibility(View.GONE);
                    getTitleRightIv().setEnabled(true);
                }
            }

            @Override
            public void onFailure(Object... objs) {

            }
        };
        // The listener is handed to SportHttpManager along with the user id. This activity's own
        // state changes only inside onSuccess.
        SportHttpManager.getMedicalStepHistory(this, babyId, listener);

    }

    private void refreshView() {
        // The history panel is filled only when there are at least 24 history entries. With fewer
        // entries, the text views and pager keep whatever they showed before.
        if (allHistoryBean != null && allHistoryBean.history != null && allHistoryBean.history.size() >= 24) {

            tv1.setText("" + allHistoryBean.step);
            // Distance is rounded to one decimal: for example, 3.46 becomes round(34.6) = 35, and
            // 35 / 10.0F gives 3.5.
            tv2.setText("" + Math.round(allHistoryBean.miles * 10) / 10.0F);
            tv3.setText("" + allHistoryBean.calorie);
            tv4.setText("" + allHistoryBean.week_reach);
            tv5.setText("" + allHistoryBean.month_reach);

            // A new chart and a new pager adapter are built on each refresh, and the cleared list
            // leaves the pager with a single page.
            BarChart barChart = new BarChart(this, allHistoryBean.history);

            if (mListViews == null) {
                mListViews = new ArrayList<>();
            } else {
                mListViews.clear();
            }
            mListViews.add(barChart);
            pagerAdapter = new StepPagerAdapter(mListViews);
            viewpager.setAdapter(pagerAdapter);
        }

        // The header shows this user's icon and name from FamilyUtils, plus the step count and
        // content text from the rank section.
        if (allHistoryBean != null && allHistoryBean.rank != null) {
            imageLoader.displayImage(FamilyUtils.getUserIcon(babyId), iconIv);
            nameTv.setText(FamilyUtils.getUserName(babyId));
            stepTv.setText(allHistoryBean.rank.getStep() + "");
            contentTv.setText(allHistoryBean.rank.getContent());
            // Type 1 uses grey text and the first background. Types 2 and 3 use red text and the
            // second background. Any other type keeps the styling from the previous refresh.
            if (allHistoryBean.rank.getType() == 1) {
                contentTv.setTextColor(getResources().getColor(R.color._4c4c4c));
                contentIv.setImageResource(R.drawable.sport_rankbgone);
                contentLTv.setText(getString(R.string.tv_di));
                contentRTv.setText(getString(R.string.tv_ming));
                contentTv.setText(allHistoryBean.rank.getContent());
                // Although labels are set above, every branch hides both side labels, so only the
                // content text is shown.
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            } else if (allHistoryBean.rank.getType() == 2) {
                contentTv.setTextColor(getResources().getColor(R.color._af0f2d));
                contentIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentLTv.setText(getString(R.string.tv_defeat));
                contentRTv.setText(getString(R.string.tv_timo));
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            } else if (allHistoryBean.rank.getType() == 3) {
                contentTv.setTextColor(getResources().getColor(R.color._af0f2d));
                contentIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentTv.setText(allHistoryBean.rank.getContent());
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            }

            // Clearing the adapter before setting it again makes the list rebind even if the same
            // adapter instance is passed. The header and footer added in initView remain.
            rankListView.setAdapter(null);
            rankListView.setAdapter(rankAdapter);
            // The footer shows a label followed by the rank stamp, formatted by
            // Utils.viewChatDate.
            updateTv.setText("更新时间：" + Utils.viewChatDate(allHistoryBean.rank.getStamp()));
        }

        // Mirrors the rank block for friend_rank, using the friend header, list and footer. The
        // same user's icon and name are shown.
        if (allHistoryBean != null && allHistoryBean.friend_rank != null) {
            imageLoader.displayImage(FamilyUtils.getUserIcon(babyId), iconFriendIv);
            nameFriendTv.setText(FamilyUtils.getUserName(babyId));
            stepFriendTv.setText(allHistoryBean.friend_rank.getStep() + "");
            contentFriendTv.setText(allHistoryBean.friend_rank.getContent());
            if (allHistoryBean.friend_rank.getType() == 1) {
                contentFriendTv.setTextColor(getResources().getColor(R.color._4c4c4c));
                contentFriendIv.setImageResource(R.drawable.sport_rankbgone);
                contentLFriendTv.setText(getString(R.string.tv_di));
                contentRFriendTv.setText(getString(R.string.tv_ming));
                contentFriendTv.setText(allHistoryBean.friend_rank.getContent());
                contentLFriendTv.setVisibility(View.GONE);
                contentRFriendTv.setVisibility(View.GONE);
            } else if (allHistoryBean.friend_rank.getType() == 2) {
                contentFriendTv.setTextColor(getResources().getColor(R.color._af0f2d));
                contentFriendIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentLFriendTv.setText(getString(R.string.tv_defeat));
                contentRFriendTv.setText(getString(R.string.tv_timo));
                contentLFriendTv.setVisibility(View.GONE);
                contentRFriendTv.setVisibility(View.GONE);
            } else if (allHistoryBean.friend_rank.getType() == 3) {
                contentFriendTv.setTextColor(getResources().getColor(R.color._af0f2d));
                contentFriendIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentFriendTv.setText(allHistoryBean.friend_rank.getContent());
                contentLFriendTv.setVisibility(View.GONE);
                contentRFriendTv.setVisibility(View.GONE);
            }

            rankFriendLv.setAdapter(null);
            rankFriendLv.setAdapter(rankFriendAdapter);
            updateFriendTv.setText("更新时间：" + Utils.viewChatDate(allHistoryBean.friend_rank.getStamp()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-left button and the back key both go through AppManager.goBack, with the
            // original intent and the user id.
            case R.id.activity_base_title_left_iv:
                AppManager.getAppManager().goBack(this, getIntent(), babyId);
                break;
            case R.id.layout_nav_history:
                showHistory();
                break;
            case R.id.layout_nav_rank:
                showRank();
                break;
            case R.id.layout_nav_friend_rank:
                showRankFriend();
                break;
            // The share target depends on the panel currently open. Rank and friend rank open
            // HealthShareRankActivity with showType as the type, and history opens
            // HealthHomeShareActivity.
            case R.id.activity_base_title_right_iv:
                if (showType == 1) {
                    startShareDetailActivity(1);
                } else if (showType == 2) {
                    startShareDetailActivity(2);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, HealthHomeShareActivity.class);
                    Map<String, ProfileBean> profileMap = HealthDataManager.getProfileMap();
                    // When the profile map is null, nothing opens. When the map has no entry for
                    // babyId, a null profile is still put into the intent.
                    if (profileMap != null) {
                        ProfileBean profileBean = profileMap.get(babyId);
                        intent.putExtra("ProfileBean", profileBean);
                        intent.putExtra("UserId", babyId);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The type is stored under the same "ShowType" key that this activity reads from its own
     * intent.
     */
    private void startShareDetailActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(this, HealthShareRankActivity.class);
        intent.putExtra("UserId", babyId);
        intent.putExtra("ShowType", type);
        startActivity(intent);
    }

    /**
     * Re-enables the share button, which showRankFriend may have disabled.
     */
    private void showHistory() {
        getTitleRightIv().setEnabled(true);
        TracLog.opIn("sportdetail");
        // The selected tab's icon, text and layout are disabled and the other two tabs are
        // enabled, so the current tab stops taking clicks.
        historyNavIv.setEnabled(false);
        historyNavTv.setEnabled(false);
        historyNavLayout.setEnabled(false);
        RankNavIv.setEnabled(true);
        rankNavTv.setEnabled(true);
        rankNavLayout.setEnabled(true);
        rankFriendNavIv.setEnabled(true);
        rankFriendNavTv.setEnabled(true);
        rankFriendNavLayout.setEnabled(true);
        // Hidden panels use INVISIBLE rather than GONE, so they keep their space in the layout.
        historyLayout.setVisibility(View.VISIBLE);
        rankLayout.setVisibility(View.INVISIBLE);
        rankFriendLayout.setVisibility(View.INVISIBLE);
        showType = 0;
    }

    private void showRank() {
        getTitleRightIv().setEnabled(true);
        // The rank tab reports the same "sportrank" key that showRankFriend also sends to TracLog.
        TracLog.opIn("sportrank");
        historyNavIv.setEnabled(true);
        historyNavTv.setEnabled(true);
        historyNavLayout.setEnabled(true);
        RankNavIv.setEnabled(false);
        rankNavTv.setEnabled(false);
        rankNavLayout.setEnabled(false);
        rankFriendNavIv.setEnabled(true);
        rankFriendNavTv.setEnabled(true);
        rankFriendNavLayout.setEnabled(true);
        historyLayout.setVisibility(View.INVISIBLE);
        rankLayout.setVisibility(View.VISIBLE);
        rankFriendLayout.setVisibility(View.INVISIBLE);
        showType = 1;
    }

    private void showRankFriend() {
        // Unlike the other two show methods, this one leaves the share button alone here and sets
        // it below, based on whether friend data exists.
        TracLog.opIn("sportrank");
        historyNavIv.setEnabled(true);
        historyNavTv.setEnabled(true);
        historyNavLayout.setEnabled(true);
        RankNavIv.setEnabled(true);
        rankNavTv.setEnabled(true);
        rankNavLayout.setEnabled(true);
        rankFriendNavIv.setEnabled(false);
        rankFriendNavTv.setEnabled(false);
        rankFriendNavLayout.setEnabled(false);
        historyLayout.setVisibility(View.INVISIBLE);
        rankLayout.setVisibility(View.INVISIBLE);
        rankFriendLayout.setVisibility(View.VISIBLE);
        showType = 2;
        // The empty-state view shows, and sharing is disabled, when there is no friend rank record
        // or its order list is null or empty.
        if (!hasFriendRank()) {

            emptyLayout.setVisibility(View.VISIBLE);
            getTitleRightIv().setEnabled(false);
        } else {

            emptyLayout.setVisibility(View.GONE);
            getTitleRightIv().setEnabled(true);
        }

    }

    /**
     * True when there is friend rank data: the bean, its friend_rank section and a non-empty
     * order list.
     */
    private boolean hasFriendRank() {
        return allHistoryBean != null && allHistoryBean.friend_rank != null
                && allHistoryBean.friend_rank.getOrder() != null && allHistoryBean.friend_rank.getOrder().size() > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling is replaced by
        // AppManager.goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().goBack(this, getIntent(), babyId);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
