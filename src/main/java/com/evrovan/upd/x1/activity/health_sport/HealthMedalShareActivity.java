/*
 * Shows a sports-medal page that can be rendered to an image and shared. initData picks the medal:
 * the one passed in the intent, or, when a medal id is given, the match in the cached medal list
 * and then in the server's list. It also reads the cached step history for a rank and then asks
 * the server for a fresh one. refreshView fills the views from the chosen medal and runs again
 * when the server's medal list arrives. A share tap renders the scroll view to an image file, then
 * starts ShareActivity with the share type, the image path and, for Weibo only, a text.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.StepRankBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动勋章分享页
 */
public class HealthMedalShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    /**
     * Everything inside this view is what shareTo renders into the shared image.
     */
    private ScrollView sv_view;//分享图片框
    private TextView tv_medal_standand;//勋章授予标准
    private SelectableRoundedImageView headpic;// 头像
    private RelativeLayout ly_userinfo;// 显示头像/名称部分
    private TextView tv_name;// 姓名
    private TextView tv_phonenum;
    private ImageView iv_img;// 勋章图片

    private Intent intent;
    private MedalBean medalBean;
    /**
     * 0 means no id was passed, and then the MedalBean from the intent is used unchanged.
     */
    private int medalId;
    private String userId;
    /**
     * Filled first from the cache and then replaced by the server's list; getMedalBean searches
     * it.
     */
    private List<MedalBean> medalList = new ArrayList<>();
    private StepAllHistoryBean allHistoryBean;
    /**
     * Read only by getShareContent, so a null rank just drops the share text.
     */
    public StepRankBean rank;

    private ImageLoader imageLoader;
    private TextView tv_sharefrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_medal_share);
        // initData only starts requests, and their callbacks call refreshView, which uses views
        // that initView finds. setupView's own refreshView shows whatever medal initData already
        // resolved.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        intent = getIntent();
        if (null != intent) {
            medalBean = (MedalBean) intent.getSerializableExtra("MedalBean");
            userId = intent.getStringExtra("UserId");
            medalId = intent.getIntExtra("medalId", 0);
        }
        // With an id, the medal from the intent is kept only while the cache is empty. A non-empty
        // cache replaces it with the matching entry, or with null if no entry matches, and the
        // server reply replaces it again.
        if (medalId != 0) {
            medalList.clear();
            List<MedalBean> list = HealthDataManager.getMedicalMedals(userId);
            if (null != list && list.size() > 0) {
                medalList.addAll(list);
                medalBean = getMedalBean();
            }
            getMedalFromHttp();
        }

        allHistoryBean = HealthDataManager.readStepAllHistory(userId);
        if (allHistoryBean != null && allHistoryBean.rank != null) {
            rank = allHistoryBean.rank;
        }
        getDetailDataFromHttp();
    }

    /**
     * Linear search of medalList for the first medal whose id equals medalId. Returns null when
     * the list is empty or nothing matches, and refreshView then leaves the views as they are.
     */
    private MedalBean getMedalBean() {
        MedalBean medalBean = null;
        if (null != medalList && medalList.size() > 0) {//如果当前有勋章数组则取出相应位置勋章
            for (int i = 0; i < medalList.size(); i++) {
                if (medalList.get(i).id == medalId) {
                    medalBean = medalList.get(i);
                    break;
                }
            }
        }
        return medalBean;
    }

    /**
     * 获取勋章信息
     */
    private void getMedalFromHttp() {
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... args) {
                // The list is cleared before the null check. A null reply therefore empties it but
                // keeps the current medal and views.
                medalList.clear();
                List<MedalBean> medal;
                if ((medal = (List<MedalBean>) args[0]) != null) {
                    medalList.addAll(medal);
                    medalBean = getMedalBean();
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object... args) {

            }

        };
        SportHttpManager.getMedicalMedals(this, userId, listener);
    }

    /**
     * 获取用户主页详细信息
     */
    private void getDetailDataFromHttp() {
        // Without a network there is no request, so rank stays the cached value or null.
        if (!NetUtils.hasNet()) {
            return;
        }
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... args) {
                // The reply replaces allHistoryBean even when null, but rank is overwritten only
                // by a non-null one.
                allHistoryBean = (StepAllHistoryBean) args[0];
                if (allHistoryBean != null && allHistoryBean.rank != null) {
                    rank = allHistoryBean.rank;
                }
            }

            @Override
            public void onFailure(Object... args) {

            }
        };

        SportHttpManager.getMedicalStepHistory(this, userId, listener);
    }

    private void initView() {
        sv_view = (ScrollView)findViewById(R.id.sv_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_medal_standand = (TextView) findViewById(R.id.tv_medal_standand);
        ly_userinfo = (RelativeLayout) findViewById(R.id.ly_userinfo);
        ly_userinfo.setBackgroundColor(Color.WHITE);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        headpic = (SelectableRoundedImageView) findViewById(R.id.iv_icon);
        headpic.setOval(true);
        tv_sharefrom = (TextView) findViewById(R.id.tv_sharefrom);
    }

    private void setupView() {
        setTitleTv("糖猫运动勋章分享");
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshView();
    }

    /**
     * Does nothing while no medal is chosen. The title and medal icon show for every medal, while
     * the avatar, name and status text show only when own is 1. Otherwise the whole user block is
     * hidden.
     */
    private void refreshView() {
        if (null != medalBean) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("恭喜宝贝获得糖猫运动勋章！");
            tv_phonenum.setVisibility(View.GONE);
            imageLoader.displayImage(medalBean.icon, iv_img);
            if (medalBean.own == 1) {
                ly_userinfo.setVisibility(View.VISIBLE);
                imageLoader.displayImage(FamilyUtils.getUserIcon(userId), headpic);
                tv_name.setText(FamilyUtils.getUserName(userId));
                tv_name.setTextColor(Color.parseColor("#333333"));
                tv_name.setTextSize(25);
                tv_medal_standand.setText(medalBean.status);
                tv_phonenum.setTextSize(16);
            } else {
                ly_userinfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any bitmap left from an earlier share each time the page comes back to the front.
        ShareUtil.getInstance().clearBitmap();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // The title back arrow and the hardware back key both go through goBack with the
                // user id.
                AppManager.getAppManager().goBack(this, getIntent(), userId);
                break;
            case R.id.rl_share_f:
                shareTo(ShareType.WECHAT_MOMENT);
                TracLog.opClick("sportmedalshare", "wxtimeline");
                break;
            case R.id.rl_share_s:
                shareTo(ShareType.WECHAT_SESSION);
                TracLog.opClick("sportmedalshare", "wxscenesession");
                break;
            case R.id.rl_share_w:
                shareTo(ShareType.SINA_WEIBO);
                TracLog.opClick("sportmedalshare", "weibotimeline");
                break;
            default:
                break;
        }
    }

    private String getShareContent(ShareType type) {
        String str = null;
        // Only Weibo gets text, built from the user name and rank's step count, once rank is known;
        // otherwise null is returned, and shareTo then leaves out share_content.
        switch (type) {
            case SINA_WEIBO:
                if (rank == null) {
                    break;
                }
                str = "宝贝" + FamilyUtils.getUserName(userId) + "佩戴糖猫运动了" +rank.getStep()+
                        "步，并赢得了一枚糖猫运动勋章，太棒啦~~（来自@糖猫智能电话手表）";
                break;
            default:
                break;
        }
        return str;
    }

    private void shareTo(final ShareType type) {
        if (NetUtils.hasNet()) {
            // The ShareActivity intent is built inside onFinish, so ShareUtil.shareImgPath is read
            // only after the view has been written to a file.
            ShareUtil.getInstance().transformView2ImageFile(this, sv_view, new ShareUtil.ITransformFinishListener() {
                @Override
                public void onFinish() {
                    Intent intent = new Intent();
                    intent.setClass(HealthMedalShareActivity.this, ShareActivity.class);
                    intent.putExtra("share_type", type.getValue());
                    String content = getShareContent(type);
                    // A null or empty text leaves out the share_content extra entirely.
                    if (!TextUtils.isEmpty(content)) {
                        intent.putExtra("share_content", content);
                    }
                    intent.putExtra("share_image", ShareUtil.shareImgPath);
                    intent.putExtra("share_web_page", false);
                    startActivity(intent);
                }
            });
        } else {
            // With no network nothing is rendered, and only a toast is shown.
            ToastUtil.showShort(R.string.netfail);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so the default finish does not also run.
            AppManager.getAppManager().goBack(this, getIntent(), userId);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
