/*
 * Shows one user's daily step progress as an animated ring, with step, mileage and calorie
 * figures, and lets the screen be shared to WeChat or Weibo. onCreate reads the intent, registers
 * the WeChat API, binds the views and then fills the content, in that order, because binding needs
 * userId and the image loader, and filling needs the bound views. When type is 1 the numbers come
 * only from the StepAllHistoryBean in the intent. Otherwise they come from HealthDataManager
 * caches, and two profile requests are started. Sharing passes the scroll view to ShareUtils.
 */
package com.evrovan.upd.x1.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.ShareUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.CircularProgressDrawable;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * 个人主页分享
 */
public class HealthHomeShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageLoader imageLoader;
    private SelectableRoundedImageView headImage;
    private TextView titleText;
    private TextView nameText;
    private TextView shareFromText;
    private TextView stepsText;
    private TextView targetStepsText;
    private ImageView circleImage;
    private CircularProgressDrawable progressDrawable;
    /**
     * Ring value reached by the last animation. Each new animation starts here, so a redraw moves
     * on from the shown value instead of jumping back to zero.
     */
    private float lastProgress = 0f;
    private IWXAPI wxApi;
    private String imagePath;
    private ScrollView scrollView;
    private String userId;   // 用户Id
    private ProfileBean profile;
    /**
     * Any value other than 1, including the default 0 when the extra is missing, makes the screen
     * read the cached profile map and start network requests.
     */
    private int type;   // 1：使用 Intent 传入的步数统计
    Map<String, ProfileBean> profileMap;
    StepAllHistoryBean stepHistory;
    private DecimalFormat decimalFormat;//格式化小数    

    private TextView stepText;
    private TextView mileageText;
    private TextView depletionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_home_share);
        loadIntentData();
        registerWxApi();
        bindViews();
        initContent();
    }

    private void loadIntentData() {
        // Locale.US fixes the decimal separator to a dot, so the string this pattern produces can
        // be read back by Float.parseFloat in refreshProgress whatever the device locale.
        decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            userId = intent.getStringExtra("UserId");
            // In the non-1 path, initContent replaces this value with the cached step history for
            // userId.
            stepHistory = (StepAllHistoryBean) getIntent().getSerializableExtra("StepAllHistoryBean");
        }
        imageLoader = ImageLoader.getInstance();
    }

    private void registerWxApi() {
        String appId = "YOUR_WX_APP_ID";
        // The same app id is used to create and to register the API object. wxApi must exist
        // before any share or onDestroy, which calls detach on it.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_view);
        titleText = (TextView) findViewById(R.id.tv_title);
        String name = UserInfoUtils.getNickname(userId);
        titleText.setText("宝贝" + name + "今天的运动情况");

        shareFromText = (TextView) findViewById(R.id.tv_sharefrom);

        circleImage = (ImageView) findViewById(R.id.iv_baby_circle);
        progressDrawable = new CircularProgressDrawable.Builder()
                .setSize(getResources().getDimensionPixelSize(R.dimen.drawable_baby_size))
                .setRingColor(Color.parseColor("#cf435d"))
                .setProgressColor(Color.parseColor("#92cd12"))
                .setInnerColor(Color.parseColor("#ffffff"))
                .setRingDistance(getResources().getDimension(R.dimen.drawable_baby_dis))
                .setPointSize(getResources().getDimensionPixelSize(R.dimen.drawable_baby_point))
                .build();
        progressDrawable.setMulticolor(false);
        circleImage.setImageDrawable(progressDrawable);
        stepsText = (TextView) findViewById(R.id.tv_baby_steps);
        targetStepsText = (TextView) findViewById(R.id.tv_baby_targetsteps);

        headImage = (SelectableRoundedImageView) findViewById(R.id.headpic);
        headImage.setOval(true);
        imageLoader.displayImage(UserInfoUtils.getHeadUrl(userId), headImage);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(UserInfoUtils.getNickname(userId));

        stepText = (TextView) findViewById(R.id.tv_baby_step);
        mileageText = (TextView) findViewById(R.id.tv_mleage_value);
        depletionText = (TextView) findViewById(R.id.tv_depletion_value);

    }

    private void initContent() {
        setTitleTv("糖猫运动分享");
        setTitleLeftIv(R.drawable.btn_left, this);
        // Type 1 keeps the intent's step history and skips both the caches and the requests.
        if (type != 1) {
            stepHistory = HealthDataManager.getStepHistory(userId);
            profileMap = HealthDataManager.getProfileMap();
            fetchUserProfile();
            fetchProfileList();
        }
        // Both refreshes run at once with whatever data is at hand at this point.
        refreshProgress();
        refreshStepDetails();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The file at this fixed path is deleted each time the screen resumes, including on return
        // from a share screen. HealthMedalShareActivity deletes the same path.
        imagePath = Environment.getExternalStorageDirectory() + "/shareImage.png";
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WeChat API object created in registerWxApi before the activity is torn
        // down.
        wxApi.detach();
        super.onDestroy();
    }

    /**
     * 刷新进度
     */
    final void refreshProgress() {
        // Both counts stay 0 when no source has data. That gives an empty ring, a step text of 0
        // and a target of 0.
        int current_step = 0, target_step = 0;
        if (type != 1) {
            profile = profileMap.get(userId);
            if (profile != null) {
                current_step = profile.current_step;
                target_step = profile.target_step;
            }
        } else {
            if (stepHistory != null) {
                current_step = stepHistory.step;
                target_step = stepHistory.target;
            }
        }

        stepsText.setText("" + current_step);
        targetStepsText.setText("目标：" + target_step);
        // A zero target gives 0 instead of dividing by zero.
        float progress = target_step != 0 ? (float) current_step / target_step : 0f;
        // Ratios of 0.01 or below show as an empty ring. Larger ones are cut to two places:
        // 4321/10000 = 0.4321 formats as ".43" and parses back to 0.43.
        progress = progress > 0.01f ? Float.parseFloat(decimalFormat.format(progress)) : 0f;
        // Going past the target fills the ring only once: 15000/10000 gives 1.5, which is capped
        // to 1.
        progress = progress > 1f ? 1f : progress;
        animateProgress(lastProgress, progress);
    }

    private void animateProgress(float start, float end) {
        AnimatorSet animSet = new AnimatorSet();
        // ObjectAnimator drives the drawable through its setProgress(float) setter, found from the
        // property name "progress".
        ObjectAnimator anim = ObjectAnimator.ofFloat(progressDrawable, "progress", start, end);
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(anim);
        animSet.start();
        // Stored at start, not when the 100 ms animation ends, so a refresh during the animation
        // starts from the new target.
        lastProgress = end;
    }

    final void refreshStepDetails() {
        // The detail figures come only from the step history. Without one, the three texts keep
        // their layout values.
        if (stepHistory != null) {
            stepText.setText("" + stepHistory.step);
            // Miles are rounded up to one decimal place: 2.31 becomes 23.1, ceil gives 24, and
            // dividing by 10 shows 2.4.
            mileageText.setText("" + (float) (Math.ceil(stepHistory.miles * 10f) / 10));
            depletionText.setText("" + stepHistory.calorie);
        }
    }

    // 分享类型：0 微信好友，1 微博，2 微信朋友圈
    @Override
    public void onClick(View v) {
        // Share rows map to platform codes 0, 1 and 2. Each statistics event is logged after the
        // call, even when shareToPlatform stopped for lack of network.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.rl_share_s:
                shareToPlatform(0);
                StatisticsUtils.onEvent("sportshare", "wxscenesession");
                break;
            case R.id.rl_share_w:
                shareToPlatform(1);
                StatisticsUtils.onEvent("sportshare", "weibotimeline");
                break;
            case R.id.rl_share_f:
                shareToPlatform(2);
                StatisticsUtils.onEvent("sportshare", "wxtimeline");
                break;
        }
    }

    private void shareToPlatform(int platform) {
        // Without a network the user sees a toast, and nothing is captured or opened.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.netfail, Toast.LENGTH_SHORT).show();
            return;
        }
        if(platform == 1){
            String name = UserInfoUtils.getNickname(userId);
            String content = "宝贝" + name + "今天佩戴糖猫运动了" + (stepHistory != null ? stepHistory.step : 0) + "步，棒棒哒~（来自@星光手环官方）";
            // The scroll view is captured first, then the Weibo screen opens with the text and
            // platform code. The step count in the text falls back to 0 when there is no step
            // history.
            ShareUtils.getInstance().shareScreenshot(this, scrollView);
            Intent intent = new Intent();
            intent.setClass(this, WeiboShareActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("type", platform);
            startActivity(intent);
        } else {
            // Codes 0 and 2 both go to WeChat, with the code passed on to ShareUtils.
            ShareUtils.getInstance().shareToWeixin(wxApi, scrollView, this, platform);
        }

    }

    private void fetchUserProfile() {
        // The profile request is skipped silently without a network. fetchProfileList below has no
        // such check.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        HomeShareProfileCallback httpCallBack = new HomeShareProfileCallback(this);
        HealthRequestManager.requestUserProfile(this, userId, httpCallBack);
    }

    private void fetchProfileList() {
        HomeShareProfileListCallback httpCallBack = new HomeShareProfileListCallback(this);
        // Sends the cached profile map, turned into a list by HealthDataManager, with a callback
        // that holds this activity.
        HealthRequestManager.requestProfiles(this, 1, HealthDataManager.buildProfileList(profileMap), httpCallBack);
    }
}
