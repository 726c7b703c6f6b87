/*
 * Shows one user's step progress for today as an animated ring, with a detail block of steps,
 * distance and calories, and lets the user share the screen as an image through ShareActivity.
 * onCreate runs initData, initView and setupView in that order, because initView needs timoId from
 * the intent to fill the title, name and avatar. With jumpType 1 the page uses only the
 * StepAllHistoryBean passed in. Otherwise it loads cached history and the profile map, then sends
 * two HTTP requests whose success callbacks re-run refreshDetail or refreshView. baby_ori_per
 * carries the last ring progress, so each redraw animates from where the previous one stopped.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.CircularProgressDrawable;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * 主界面分享
 */
public class HealthHomeShareActivity extends BaseActivity implements View.OnClickListener {
    private SelectableRoundedImageView headpic;
    private ImageLoader imageLoader;

    private ImageView iv_baby_circle;
    private TextView tv_sharefrom;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_baby_steps;
    private TextView tv_baby_targetsteps;
    private TextView tv_baby_step;
    private TextView tv_mleage_value;
    private TextView tv_depletion_value;

    private CircularProgressDrawable iv_baby_drawable;
    /**
     * Start value of the next ring animation, from 0 to 1; it begins at 0 and setBabyAnimation
     * sets it to each new target.
     */
    private float baby_ori_per = 0;

    private StepAllHistoryBean allHistoryBean;

    private String timoId;
    /**
     * 1 means all data came with the intent; any other value, including the default 0, makes
     * setupView load cached data and query the server.
     */
    private int jumpType = 0;

    private ScrollView sv_view;

    private ProfileBean currentProfile;
    /**
     * Profiles keyed by user id, assigned only when jumpType is not 1; refreshView reads it in
     * that branch, so it must be set before refreshView runs there.
     */
    private Map<String, ProfileBean> hmProfile;

    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_home_share);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        // US symbols make the output always use '.', so Float.parseFloat in refreshView can read
        // it back on any device locale.
        df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // 页面带过来的参数
        Intent intent = getIntent();
        if (intent != null) {
            jumpType = intent.getIntExtra("type", 0);
            timoId = intent.getStringExtra("UserId");
            // When jumpType is not 1, setupView replaces this with the cached history, and a later
            // HTTP result can replace it again.
            allHistoryBean = (StepAllHistoryBean) getIntent().getSerializableExtra("StepAllHistoryBean");
        }
        imageLoader = ImageLoader.getInstance();
    }

    private void initView() {
        sv_view = (ScrollView) findViewById(R.id.sv_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.tv_baby_1) + FamilyUtils.getUserName(timoId) + getString(R.string.tv_sport_today));
        tv_sharefrom = (TextView) findViewById(R.id.tv_sharefrom);

        iv_baby_circle = (ImageView) findViewById(R.id.iv_baby_circle);
        // ObjectAnimator in setBabyAnimation drives this drawable's "progress" property by
        // reflection, so the drawable needs a matching float setter.
        iv_baby_drawable = new CircularProgressDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.drawable_baby_size))
                .setOutlineColor(Color.parseColor("#cf435d"))
                .setRingColor(Color.parseColor("#92cd12"))
                .setCenterColor(Color.parseColor("#ffffff"))
                .setPointDis(getResources().getDimension(R.dimen.drawable_baby_dis))
                .setPointRadius(getResources().getDimensionPixelSize(R.dimen.drawable_baby_point))
                .create();
        iv_baby_drawable.setMulticolor(false);
        iv_baby_circle.setImageDrawable(iv_baby_drawable);

        tv_baby_steps = (TextView) findViewById(R.id.tv_baby_steps);
        tv_baby_targetsteps = (TextView) findViewById(R.id.tv_baby_targetsteps);

        headpic = (SelectableRoundedImageView) findViewById(R.id.headpic);
        headpic.setOval(true);
        imageLoader.displayImage(FamilyUtils.getUserIcon(timoId), headpic);


        // This id comes from a library's R class, not the app's.
        tv_name = (TextView) findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        tv_name.setText(FamilyUtils.getUserName(timoId));
        tv_baby_step = (TextView) findViewById(R.id.tv_baby_step);
        tv_mleage_value = (TextView) findViewById(R.id.tv_mleage_value);
        tv_depletion_value = (TextView) findViewById(R.id.tv_depletion_value);
    }

    private void setupView() {
        setTitleTv("乐宝运动分享");
        setTitleLeftIv(R.drawable.btn_left, this);
        // The cache is read before the first refresh so the page paints cached values at once;
        // HTTP results arrive later and redraw.
        if (jumpType != 1) {
            allHistoryBean = HealthDataManager.readStepAllHistory(timoId);
            hmProfile = HealthDataManager.getProfileMap();
            getDetailDataFromHttp();
            getProfileInfo();
        }
        refreshView();
        refreshDetail();
    }

    /**
     * 刷新界面显示
     */
    private void refreshView() {
        // Both stay 0 when the bean or profile is missing, which shows 0 steps, target 0 and an
        // empty ring.
        int currentStep = 0;
        int targetStep = 0;
        if (jumpType == 1) {
            if (allHistoryBean != null) {
                currentStep = allHistoryBean.step;
                targetStep = allHistoryBean.target;
            }
        } else {
            currentProfile = hmProfile.get(timoId);
            if (currentProfile != null) {
                currentStep = currentProfile.current_step;
                targetStep = currentProfile.target_step;
            }
        }
        tv_baby_steps.setText(currentStep + "");
        tv_baby_targetsteps.setText("目标：" + targetStep);
        float cur_per = 0;
        float ratio = 0;
        // Skipping the division when the target is 0 keeps ratio at 0 instead of NaN or infinity.
        if (targetStep != 0) {
            ratio = currentStep / (float) targetStep;
        }
        // 达成率不超过0.01时按0显示
        if (ratio > 0.01f) {
            // Rounding to two decimals, e.g. 2500 of 8000 gives 0.3125, formatted as "0.31" and
            // parsed to 0.31; a ratio of 0.01 or less is never formatted and stays 0.
            cur_per = Float.parseFloat(df.format(ratio));
        }
        // Overachievement is capped, e.g. 12000 of 8000 gives 1.5, drawn as a full ring of 1.
        if (cur_per > 1) {
            cur_per = 1;
        }
        setBabyAnimation(baby_ori_per, cur_per);
    }

    private void setBabyAnimation(float ori_baby_steps, float target_baby_steps) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Animates the ring for 100 ms from the last stored progress to the new one.
        ObjectAnimator babyDrawObject = ObjectAnimator.ofFloat(iv_baby_drawable, "progress", ori_baby_steps, target_baby_steps);
        babyDrawObject.setDuration(100);
        babyDrawObject.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(babyDrawObject);
        animatorSet.start();
        // Stored so the next refresh, for instance after the profile request succeeds, animates
        // from the current value rather than from 0.
        baby_ori_per = target_baby_steps;
    }

    private void refreshDetail() {
        // With no bean the detail views keep whatever text the layout gave them.
        if (allHistoryBean != null) {
            tv_baby_step.setText(allHistoryBean.step + "");
            // Distance is rounded up to one decimal: miles 3.21 becomes 32.1, ceil gives 33, and
            // 3.3 is shown.
            tv_mleage_value.setText("" + (float) (Math.ceil(allHistoryBean.miles * 10) / 10.0));
            tv_depletion_value.setText(allHistoryBean.calorie + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            // Each share button starts the capture and then logs a click event under "sportshare".
            case R.id.rl_share_s:
                shareTo(ShareType.WECHAT_SESSION);
                TracLog.opClick("sportshare", "wxscenesession");
                break;
            case R.id.rl_share_f:
                shareTo(ShareType.WECHAT_MOMENT);
                TracLog.opClick("sportshare", "wxtimeline");
                break;
            case R.id.rl_share_w:
                shareTo(ShareType.SINA_WEIBO);
                TracLog.opClick("sportshare", "weibotimeline");
                break;
        }
    }

    /**
     * Only Weibo gets text. WeChat shares receive null, so only the captured image is sent.
     * A missing allHistoryBean is shared as 0 steps.
     */
    private String getShareContent(final ShareType shareType) {
        if (shareType == ShareType.SINA_WEIBO) {//分享到微博
            int step = allHistoryBean != null ? allHistoryBean.step : 0;
            return getString(R.string.tv_baby_1) + FamilyUtils.getUserName(timoId) + "佩戴乐宝运动了" + step + "步，棒棒哒~（来自@乐宝智能电话手表）";
        }
        return null;
    }

    /**
     * 分享
     */
    private void shareTo(final ShareType shareType) {
        // Offline, only a toast is shown and nothing is captured or started.
        if (NetUtils.hasNet()) {
            // onFinish reads the static ShareUtil.shareImgPath, which it expects the capture of
            // sv_view to have set by the time the callback runs.
            ShareUtil.getInstance().transformView2ImageFile(HealthHomeShareActivity.this, sv_view, new ShareUtil.ITransformFinishListener() {
                @Override
                public void onFinish() {
                    Intent aIntent = new Intent();
                    aIntent.setClass(HealthHomeShareActivity.this, ShareActivity.class);
                    aIntent.putExtra("share_content", getShareContent(shareType));
                    aIntent.putExtra("share_type", shareType.getValue());
                    aIntent.putExtra("share_image", ShareUtil.shareImgPath);
                    aIntent.putExtra("share_web_page", false);
                    startActivity(aIntent);
                }
            });
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }


    /**
     * 请求单个用户的运动步数详情
     */
    private void getDetailDataFromHttp() {
        // Offline, this request is skipped without notice and the cached history from setupView
        // stays on screen.
        if (!NetUtils.hasNet()) {
            return;
        }
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // Takes the first callback argument as the bean and redraws only the detail block;
                // the ring still comes from the profile map.
                allHistoryBean = (StepAllHistoryBean) objects[0];
                refreshDetail();
            }

            @Override
            public void onFailure(Object... error) {
            }
        };
        SportHttpManager.getMedicalStepHistory(this, timoId, httpListener);
    }

    private void getProfileInfo() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The profile map is re-read from HealthDataManager instead of from the callback
                // arguments, then the ring animates from its previous progress.
                hmProfile = HealthDataManager.getProfileMap();
                refreshView();
            }

            @Override
            public void onFailure(Object... error) {

            }
        };
        // The stamp argument comes from the current map, so it depends on hmProfile having been
        // loaded in setupView first.
        SportHttpManager.getMedicalProfile(this, 1, HealthDataManager.findMaxStampReadedDynamic(hmProfile), httpListener);
    }
}
