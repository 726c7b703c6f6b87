/*
 * Builds a shareable step-ranking page for one child, showing the friend ranking when ShowType is
 * 2 and the national ranking otherwise, and hands an image of the page to ShareActivity. initData
 * merges the intent's StepRankBean into the cached history and builds the list adapter. initView
 * and setupView then build the header and footer and set the title. When no rank was passed,
 * getDetailDataFromHttp loads the history and rebuilds the adapter, and refreshView redraws the
 * header and list from allHistoryBean. shareTo renders sv_view through ShareUtil and passes
 * shareImgPath on, and onResume deletes any old image at that path.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.adapter.RankAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.StepRankBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享排行榜页面
 */
public class HealthShareRankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * User id read from the "UserId" extra; it is the key for the cached history, the user name
     * and icon, and the HTTP request.
     */
    private String babyId;
    /**
     * Rank passed in the intent; when non-null it replaces the matching rank in the history and
     * its stamp dates the title, when null the history is fetched instead.
     */
    private StepRankBean stepRankBean;
    private StepAllHistoryBean allHistoryBean;
    private String shareImgPath;
    private int showType; // ==2表示好友排行榜分享，其余表示全国排行榜分享
    private ImageLoader imageLoader;
    /**
     * Stays null when no rank of the chosen kind exists, so the list is then given a null adapter.
     */
    private RankAdapter rankAdapter;

    private View headerView;
    private ScrollView sv_view;
    private ListView rankListView;
    private RelativeLayout footerView;
    private TextView tv_sharefrom;

    private TextView titleTv;
    private SelectableRoundedImageView iconIv;
    private TextView nameTv;
    private TextView stepTv;
    private TextView contentTv;
    private TextView contentLTv, contentRTv;
    private ImageView contentIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_share_rank);
        // Data comes first because setupView binds rankAdapter and refreshView reads
        // allHistoryBean; initView must precede setupView because setupView writes into its views.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();

        // A missing extra defaults to 1, which means the national ranking.
        showType = getIntent().getIntExtra("ShowType", 1);
        babyId = getIntent().getStringExtra("UserId");
        stepRankBean = getIntent().getParcelableExtra("StepRankBean");

        allHistoryBean = HealthDataManager.readStepAllHistory(babyId);
        // An empty bean stands in for a missing cache so the rank assignments below have a target.
        if (allHistoryBean == null) {
            allHistoryBean = new StepAllHistoryBean();
        }

        // With ShowType 2 and a passed bean, only friend_rank is replaced; the national rank stays
        // as cached.
        if (showType == 2) {
            if (stepRankBean != null) {
                allHistoryBean.friend_rank = stepRankBean;
            }
            if (allHistoryBean != null && allHistoryBean.friend_rank != null) {
                rankAdapter = new RankAdapter(HealthShareRankActivity.this, getFiveForShare(allHistoryBean.friend_rank.getOrder()));
            }
        } else {
            if (stepRankBean != null) {
                allHistoryBean.rank = stepRankBean;
            }
            if (allHistoryBean != null && allHistoryBean.rank != null) {
                rankAdapter = new RankAdapter(HealthShareRankActivity.this, getFiveForShare(allHistoryBean.rank.getOrder()));
            }
        }
    }

    // 分享排行榜最多显示 5 个
    private List<StepRankBean.Order> getFiveForShare(List<StepRankBean.Order> list) {
        List<StepRankBean.Order> mlist = new ArrayList<StepRankBean.Order>();
        // A null list, or one of five or fewer entries, is returned as the same object; for 8
        // entries, a new list holding the first 5 is returned.
        if (list == null || list.size() <= 5) {
            return list;
        }
        for (int i = 0; i < 5; i++) {
            mlist.add(list.get(i));
        }
        return mlist;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        sv_view = (ScrollView) findViewById(R.id.sv_view);
        rankListView = (ListView) findViewById(R.id.lv_rank);
        // The header is added to the list so it scrolls with the rows.
        headerView = LayoutInflater.from(HealthShareRankActivity.this).inflate(R.layout.header_share_rank, null);
        nameTv = (TextView) headerView.findViewById(R.id.tv_name);
        titleTv = (TextView) headerView.findViewById(R.id.tv_title);
        iconIv = (SelectableRoundedImageView) headerView.findViewById(R.id.iv_icon);
        stepTv = (TextView) headerView.findViewById(R.id.tv_step);
        contentTv = (TextView) headerView.findViewById(R.id.tv_content);
        contentLTv = (TextView) headerView.findViewById(R.id.tv_content_l);
        contentRTv = (TextView) headerView.findViewById(R.id.tv_content_r);
        contentIv = (ImageView) headerView.findViewById(R.id.typebg);
        rankListView.addHeaderView(headerView);

        // The footer is only inflated here; setupView adds it.
        footerView = (RelativeLayout) LayoutInflater.from(HealthShareRankActivity.this).inflate(R.layout.footer_rank, null);
        tv_sharefrom = (TextView) footerView.findViewById(R.id.tv_sharefrom);
    }

    private void setupView() {
        // Header and footer are both added before setAdapter, which older ListView versions
        // require.
        rankListView.addFooterView(footerView);

        // Holds the title suffix, not a date; the month and day are prefixed below.
        String date = "";
        if (showType == 2) {
            setTitleTv("糖猫运动好友排行榜分享");
            date = "糖猫宝贝好友运动排行榜";
        } else {
            setTitleTv("糖猫运动全国排行榜分享");
            date = "糖猫宝贝全国运动排行榜";
        }

        setTitleLeftIv(R.drawable.btn_left, this);
        // Draws with whatever initData produced; the HTTP callback calls refreshView again with
        // the fetched data.
        refreshView();

        if (stepRankBean != null) {
            titleTv.setText(TimestampUtils.getCurrentMonthAndDay(stepRankBean.getStamp()) + date);
        } else {
            // The fetch runs only when no rank was passed, and the title then uses today's month
            // and day.
            getDetailDataFromHttp();

            titleTv.setText(TimestampUtils.getCurrentMonthAndDay() + date);
        }

        // May bind null when neither the intent nor the cache held a rank of the chosen kind.
        rankListView.setAdapter(rankAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, including a return from ShareActivity, any share image left at this
        // path is deleted.
        String sdcard_path = AppContext.getInstance().getDirFile().getAbsolutePath();
        shareImgPath = sdcard_path + "/shareImage.png";
        File shareImageFile = new File(shareImgPath);
        if (shareImageFile.exists()) {
            shareImageFile.delete();
        }
    }

    private void getDetailDataFromHttp() {
        // Without a network the page keeps the cached or empty data, with no message.
        if (!NetUtils.hasNet()) {
            return;
        }

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                // Replaces the whole history bean; if values[0] is null, refreshView returns early
                // and the old adapter stays.
                allHistoryBean = (StepAllHistoryBean) values[0];
                if (showType == 2) {
                    if (allHistoryBean != null && allHistoryBean.friend_rank != null) {
                        rankAdapter = new RankAdapter(HealthShareRankActivity.this, getFiveForShare(allHistoryBean.friend_rank.getOrder()));
                    }
                } else {
                    if (allHistoryBean != null && allHistoryBean.rank != null) {
                        rankAdapter = new RankAdapter(HealthShareRankActivity.this, getFiveForShare(allHistoryBean.rank.getOrder()));
                    }
                }
                refreshView();
            }

            @Override
            public void onFailure(Object... values) {
            }
        };

        // onFailure is empty, so a failed request leaves the page as it was.
        SportHttpManager.getMedicalStepHistory(this, babyId, httpListener);
    }

    private void refreshView() {
        if (allHistoryBean == null) {
            return;
        }

        // Chooses the rank by the same ShowType rule used in initData.
        StepRankBean rank = null;
        if (showType == 2) {
            rank = allHistoryBean.friend_rank;
        } else {
            rank = allHistoryBean.rank;
        }

        if (rank != null) {
            imageLoader.displayImage(FamilyUtils.getUserIcon(babyId), iconIv); // 用户头像icon
            nameTv.setText(FamilyUtils.getUserName(babyId));       // 用户昵称
            // String concatenation turns the step count into text.
            stepTv.setText("" + rank.getStep());                            // 步数

            // The chosen rank's content, for every type; types 1 and 3 set the same text again.
            // Other types keep the previous color and background.
            contentTv.setText(rank.getContent());            // 排名内容
            // Each of the three handled types hides both side texts, so the side strings set for
            // types 1 and 2 are not shown.
            if (rank.getType() == 1) {
                contentTv.setTextColor(getResources().getColor(R.color._4c4c4c));
                contentIv.setImageResource(R.drawable.sport_rankbgone);
                contentLTv.setText(HealthShareRankActivity.this.getString(R.string.tv_di));
                contentRTv.setText(HealthShareRankActivity.this.getString(R.string.tv_ming));
                contentTv.setText(rank.getContent());
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            } else if (rank.getType() == 2) {
                contentTv.setTextColor(getResources().getColor(R.color._8f1129));
                contentIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentLTv.setText(HealthShareRankActivity.this.getString(R.string.over_the_country));
                contentRTv.setText(HealthShareRankActivity.this.getString(R.string.tv_timo_parter));
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            } else if (rank.getType() == 3) {
                contentTv.setTextColor(getResources().getColor(R.color._af0f2d));
                contentIv.setImageResource(R.drawable.sport_rankbgtwo);
                contentTv.setText(rank.getContent());
                contentLTv.setVisibility(View.GONE);
                contentRTv.setVisibility(View.GONE);
            }

            // Clearing the adapter first makes the list rebind even when rankAdapter is the same
            // instance.
            rankListView.setAdapter(null);
            rankListView.setAdapter(rankAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title back button and the hardware back key both leave through goBack with
            // babyId.
            case R.id.activity_base_title_left_iv:
                AppManager.getAppManager().goBack(this, getIntent(), babyId);
                break;
            case R.id.rl_share_s:
                shareTo(ShareType.WECHAT_SESSION);

                TracLog.opClick("sportrankshare", "wxscenesession");
                break;
            case R.id.rl_share_f:
                shareTo(ShareType.WECHAT_MOMENT);

                TracLog.opClick("sportrankshare", "wxtimeline");
                break;
            case R.id.rl_share_w:
                shareTo(ShareType.SINA_WEIBO);

                TracLog.opClick("sportrankshare", "weibotimeline");
                break;
            default:
                break;
        }

    }

    /**
     * Returns null for both WeChat types and when no national rank exists, and shareTo then omits
     * share_content.
     */
    private String getShareContent(final ShareType shareType) {
        String title = null;
        String medalContent = null;
        if (shareType == ShareType.WECHAT_SESSION ||       // 微信朋友分享
                shareType == ShareType.WECHAT_MOMENT) {        // 微信朋友圈
            // 微信分享不附带文字内容

        } else if (shareType == ShareType.SINA_WEIBO
                && allHistoryBean != null && allHistoryBean.rank != null) {     // 微博分享
            medalContent = allHistoryBean.rank.getContent();

            // Type 1 gets a ranking prefix and a suffix, type 2 gets only the suffix, and other
            // types keep the raw content.
            if (allHistoryBean.rank.getType() == 1) {
                medalContent = "全国小朋友中排名" + allHistoryBean.rank.getContent() + "，好棒好棒~~（来自@糖猫智能电话手表）";
            } else if (allHistoryBean.rank.getType() == 2) {
                medalContent = allHistoryBean.rank.getContent() + "，好棒好棒~~（来自@糖猫智能电话手表）";
            }

            // For example, step 1200 and a type 3 rank with content "C" give a title that ends in
            // "1200步，C" with no suffix.
            title = "宝贝" + FamilyUtils.getUserName(babyId) + "佩戴糖猫运动了"
                    + allHistoryBean.rank.getStep() + "步，" + medalContent;
        }
        return title;
    }

    private void shareTo(final ShareType shareType) {
        // The network is checked before rendering, so no image is produced offline.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
            return;
        }

        // The share intent is built only in the finish callback, after the view has been turned
        // into an image.
        ShareUtil.getInstance().transformView2ImageFile(
                HealthShareRankActivity.this, sv_view,
                new ShareUtil.ITransformFinishListener() {
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent();
                        intent.setClass(HealthShareRankActivity.this, ShareActivity.class);
                        intent.putExtra("share_type", shareType.getValue());
                        String sharecontent = getShareContent(shareType);
                        if (!TextUtils.isEmpty(sharecontent)) {
                            intent.putExtra("share_content", sharecontent);
                        }
                        // shareImgPath is always passed as the share image; this activity never
                        // writes to it.
                        intent.putExtra("share_image", shareImgPath);
                        intent.putExtra("share_web_page", false);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().goBack(this, getIntent(), babyId);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
