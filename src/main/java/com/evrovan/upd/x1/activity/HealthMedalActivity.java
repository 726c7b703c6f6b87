/*
 * Shows the detail of a single medal and, for a medal the user owns, lets them go on to its share
 * screen. The medal comes from the intent. When a non-zero medalId is passed, it comes instead
 * from the user's cached medal list, and a server request is made when that cache is empty.
 * setupTitle draws the medal through showMedal after the views are bound. Both the title's back
 * button and the hardware back key leave through AppNavigator.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个勋章详情
 */
public class HealthMedalActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView nameText;
    private TextView standardText;
    private SelectableRoundedImageView headImage;
    private TextView phoneText;
    private RelativeLayout userInfoLayout;
    private ImageView medalImage;
    private ImageView topBgImage;
    private ImageView lineImage;
    private TextView shareFromText;
    private ImageLoader imageLoader;
    MedalBean medal;
    /**
     * Filled only from the cache in initData; findMedalById searches it.
     */
    List<MedalBean> medalList = new ArrayList<>();
    private String userId;
    private Intent intent;
    private int medalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_medal_detail);
        initData();
        bindViews();
        setupTitle();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        intent = getIntent();
        if(intent != null){
            medal = (MedalBean) intent.getSerializableExtra("MedalBean");
            userId = intent.getStringExtra("UserId");
            medalId = intent.getIntExtra("medalId", 0);
        }
        // A zero medalId, which is also the default when the extra is missing, keeps the medal
        // from the intent untouched.
        if(medalId != 0){
            medalList.clear();
            List<MedalBean> list = HealthDataManager.getMedalList(userId);
            if(list != null && list.size() > 0){
                medalList.addAll(list);
                // The lookup replaces the intent's medal. When no id matches, medal becomes null
                // and showMedal draws nothing.
                medal = findMedalById();
            } else {
                // With an empty or missing cache, the medal list is requested from the server with
                // a callback that holds this activity.
                fetchMedals();
            }
        }
    }

    /**
     * Linear scan that returns the first medal whose id equals medalId, or null for an empty list
     * or no match.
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
        MedalDetailListCallback httpCallBack = new MedalDetailListCallback(this);
        HealthRequestManager.requestMedals(this, userId, httpCallBack);
    }

    private void bindViews() {
        topBgImage = (ImageView) findViewById(R.id.iv_top_bg);
        lineImage = (ImageView) findViewById(R.id.iv_line);
        titleText = (TextView) findViewById(R.id.tv_title);
        standardText = (TextView) findViewById(R.id.tv_medal_standand);
        userInfoLayout = (RelativeLayout) findViewById(R.id.ly_userinfo);
        userInfoLayout.setBackgroundColor(0xffffffff);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phonenum);
        // INVISIBLE hides the phone field but keeps its space in the layout.
        phoneText.setVisibility(View.INVISIBLE);
        medalImage = (ImageView) findViewById(R.id.iv_img);
        headImage = (SelectableRoundedImageView) findViewById(R.id.headpic);
        headImage.setOval(true);
        shareFromText = (TextView) findViewById(R.id.tv_sharefrom);
    }

    private void setupTitle() {
        setTitleTv("糖猫运动勋章");
        setTitleLeftIv(R.drawable.btn_left, this);
        showMedal();
    }

    /**
     * Does nothing without a medal. own is tested twice. A value of 1 shows the avatar and
     * nickname, and any other value hides the user block. A value of 0 hides the top background
     * and line and swaps the right icon. So a value such as 2 hides the user block but keeps the
     * background and the chatshare icon.
     */
    final void showMedal(){
        if (medal != null) {
            // Set before own is checked; the own check below sets the final icon.
            setTitleRightIv(R.drawable.chatshare_btn, this);
            titleText.setText(medal.name);
            standardText.setText(medal.desc);
            imageLoader.displayImage(medal.icon, medalImage);
            if (medal.own == 1) {
                imageLoader.displayImage(UserInfoUtils.getHeadUrl(userId), headImage);
                String name = UserInfoUtils.getNickname(userId);
                nameText.setText(name);
                nameText.setTextColor(Color.parseColor("#333333"));
                nameText.setTextSize(25.0f);
            } else {
                userInfoLayout.setVisibility(View.GONE);
            }
            if (medal.own == 0) {
                topBgImage.setVisibility(View.INVISIBLE);
                lineImage.setVisibility(View.INVISIBLE);
                setTitleRightIv(R.drawable.share_btnpress, this);
            } else {
                setTitleRightIv(R.drawable.chatshare_btn, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shareFromText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
                break;
            case R.id.activity_base_title_right_iv:
                // Only an owned medal opens the share screen; for any other medal the right icon
                // does nothing. No medalId is passed, so the share screen uses this MedalBean as
                // given.
                if(medal != null && medal.own == 1) {
                    Intent intent = new Intent();
                    intent.setClass(HealthMedalActivity.this, HealthMedalShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedalBean", medal);
                    intent.putExtras(bundle);
                    intent.putExtra("UserId", userId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
                // Returning true consumes the back key, so the default finish does not also run.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
