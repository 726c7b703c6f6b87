/*
 * Shows a medal the user has won, with their avatar and nickname, as a card that can be shared to
 * WeChat or Weibo. initData resolves the medal much as the detail screen does, but it requests the
 * medal list whenever a medalId is given. It then takes the step ranking from the cached step
 * history and requests the user profile. onCreate registers the WeChat API before binding views,
 * and setupTitle then draws the card through showMedal. Weibo shares carry a text with the ranked
 * step count; WeChat shares hand the scroll view to ShareUtils.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.StepRankBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.ShareUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 勋章分享
 */
public class HealthMedalShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView nameText;
    private TextView standardText;
    private SelectableRoundedImageView headImage;
    private TextView phoneText;
    private RelativeLayout userInfoLayout;
    private ImageView medalImage;
    private TextView shareFromText;
    private ImageLoader imageLoader;
    MedalBean medal;
    List<MedalBean> medalList = new ArrayList<>();
    private String userId;
    private Intent intent;
    private IWXAPI wxApi;
    private String imagePath;
    private int medalId;
    private ScrollView scrollView;

    StepAllHistoryBean stepHistory;
    /**
     * Public, and set only when the cached step history has a rank. It stays null otherwise, and
     * the Weibo text then uses 0 steps.
     */
    public StepRankBean stepRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_medal_share);
        initData();
        initWeChat();
        bindViews();
        setupTitle();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        intent = getIntent();
        if (intent != null) {
            medal = (MedalBean) intent.getSerializableExtra("MedalBean");
            userId = intent.getStringExtra("UserId");
            medalId = intent.getIntExtra("medalId", 0);
        }
        // HealthMedalActivity opens this screen without a medalId, so that path skips this block
        // and keeps the MedalBean from the intent.
        if (medalId != 0) {
            medalList.clear();
            List<MedalBean> list = HealthDataManager.getMedalList(userId);
            if (list != null && list.size() > 0) {
                medalList.addAll(list);
                // As on the detail screen, an id with no match leaves medal null. Unlike there,
                // the list is requested from the server even when the cache had entries.
                medal = findMedalById();
            }
            fetchMedals();
        }
        // Read from the cache on every creation, whatever the intent carried.
        stepHistory = HealthDataManager.getStepHistory(userId);
        if (stepHistory != null && stepHistory.rank != null) {
            stepRank = stepHistory.rank;
        }
        // Requested only when the network is available; see fetchShareData.
        fetchShareData();
    }

    /**
     * Linear scan that returns the first medal whose id equals medalId, or null.
     */
    final MedalBean findMedalById(){
        if(medalList != null && medalList.size() > 0) {
            for (int i = 0; i < medalList.size(); i++) {
                if (medalList.get(i).id == medalId) {
                    return medalList.get(i);
                }
            }
        }
        return null;
    }

    private void fetchMedals() {
        MedalShareListCallback httpCallBack = new MedalShareListCallback(this);
        HealthRequestManager.requestMedals(this, userId, httpCallBack);
    }

    private void fetchShareData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        MedalShareProfileCallback httpCallBack = new MedalShareProfileCallback(this);
        HealthRequestManager.requestUserProfile(this, userId, httpCallBack);
    }

    private void initWeChat() {
        String appId = "YOUR_WX_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_view);
        titleText = (TextView) findViewById(R.id.tv_title);
        standardText = (TextView) findViewById(R.id.tv_medal_standand);
        userInfoLayout = (RelativeLayout) findViewById(R.id.ly_userinfo);
        userInfoLayout.setBackgroundColor(0xffffffff);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phonenum);
        medalImage = (ImageView) findViewById(R.id.iv_img);
        headImage = (SelectableRoundedImageView) findViewById(R.id.headpic);
        headImage.setOval(true);
        shareFromText = (TextView) findViewById(R.id.tv_sharefrom);
    }

    private void setupTitle() {
        setTitleTv("糖猫运动勋章分享");
        setTitleLeftIv(R.drawable.btn_left, this);
        showMedal();
    }

    final void showMedal(){
        if (medal != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("恭喜宝贝获得糖猫运动勋章！");
            // The phone field is removed from the layout for every medal shown here.
            phoneText.setVisibility(View.GONE);
            imageLoader.displayImage(medal.icon, medalImage);
            // Only own == 1 shows the user block. It also fills the standard text with the medal's
            // status rather than the description used on the detail screen. Any other value hides
            // the user block and leaves that text unset.
            if (medal.own == 1) {
                userInfoLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(UserInfoUtils.getHeadUrl(userId), headImage);
                String name = UserInfoUtils.getNickname(userId);
                nameText.setText(name);
                nameText.setTextColor(Color.parseColor("#333333"));
                nameText.setTextSize(25.0f);
                standardText.setText(medal.status);
                phoneText.setTextSize(16.0f);
            } else {
                userInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, deletes any file at the same fixed path that
        // HealthHomeShareActivity uses.
        imagePath = Environment.getExternalStorageDirectory() + "/shareImage.png";
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    // 分享类型：0 微信好友，1 微博，2 微信朋友圈
    @Override
    public void onClick(View v) {
        // Platform codes 0, 1 and 2 map to the share rows. Events are logged under
        // sportmedalshare, even when the share stopped for lack of network.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
                break;
            case R.id.rl_share_s:
                shareToPlatform(0);
                StatisticsUtils.onEvent("sportmedalshare", "wxscenesession");
                break;
            case R.id.rl_share_w:
                shareToPlatform(1);
                StatisticsUtils.onEvent("sportmedalshare", "weibotimeline");
                break;
            case R.id.rl_share_f:
                shareToPlatform(2);
                StatisticsUtils.onEvent("sportmedalshare", "wxtimeline");
                break;
        }
    }

    private void shareToPlatform(int platform) {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.netfail, Toast.LENGTH_SHORT).show();
            return;
        }
        if(platform == 1){
            String name = UserInfoUtils.getNickname(userId);
            // The step count comes from stepRank rather than from stepHistory.step, with 0 when no
            // rank was cached.
            String content = "宝贝" + name + "今天佩戴糖猫运动了" + (stepRank != null ? stepRank.getStep() : 0) + "步，并赢得了一枚糖猫运动勋章，太棒啦~~（来自@星光手环官方）";
            // The scroll view is captured before the Weibo screen opens with the text and platform
            // code.
            ShareUtils.getInstance().shareScreenshot(this, scrollView);
            Intent intent = new Intent();
            intent.setClass(this, WeiboShareActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("type", platform);
            startActivity(intent);
        } else {
            // Codes 0 and 2 both go to WeChat through ShareUtils, with the code passed on.
            ShareUtils.getInstance().shareToWeixin(wxApi, scrollView, this, platform);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
                // Consumes the back key, so AppNavigator alone decides where to go.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WeChat API object created in initWeChat before the activity is torn down.
        wxApi.detach();
        super.onDestroy();
    }
}
