/*
 * Shows one medal's name, description and icon, adds the user's avatar and name when the medal is
 * owned, and opens HealthMedalShareActivity to share an owned medal. initData takes the MedalBean
 * from the intent. When a nonzero medalId is passed, it looks the medal up in the cached list for
 * userId, or, if the cache is empty, requests the list over HTTP and lets the callback refresh the
 * view. Both the title back button and the back key return through AppManager.goBack with the
 * starting intent and userId.
 */
package com.evrovan.upd.x1.activity.health_sport;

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
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康管理-勋章详情
 */
public class HealthMedalActivity extends BaseActivity implements View.OnClickListener {
    private SelectableRoundedImageView headpic;
    private ImageLoader imageLoader;

    private ImageView iv_top_bg; //相关底层背景图片
    private ImageView iv_line; //线图片
    private ImageView iv_img; //勋章
    private TextView tv_sharefrom;
    private TextView tv_title;
    private TextView tv_medal_standand; //(未)获得某某勋章项目
    private TextView tv_name; //用户姓名
    private TextView tv_phonenum; //占位（暂无）
    private RelativeLayout ly_userinfo; //获取到勋章的用户项目显示:包括用户头像、用户名
    /**
     * The starting intent is also passed to AppManager.goBack, via getIntent, when leaving.
     */
    private Intent intent;
    private MedalBean medalBean;
    private String userId;
    /**
     * Holds either the cached or the fetched medals; getMedalBean searches it by medalId.
     */
    private List<MedalBean> medalList = new ArrayList<MedalBean>();
    /**
     * 0 means no id was passed, and then the MedalBean extra is used unchanged.
     */
    private int medalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_medal_detail);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // 页面带过来的参数
        intent = getIntent();
        if (intent != null) {
            medalBean = (MedalBean) intent.getSerializableExtra("MedalBean");
            userId = intent.getStringExtra("UserId");
            medalId = intent.getIntExtra("medalId", 0);
        }
        // A nonzero id replaces any passed MedalBean when the cache has entries, and the result is
        // null if no cached medal matches.
        if (medalId != 0) {
            medalList.clear();
            List<MedalBean> tempList = HealthDataManager.getMedicalMedals(userId);
            if (tempList != null && tempList.size() > 0) {
                medalList.addAll(tempList);
                medalBean = getMedalBean();
            }else{
                // Until this request succeeds, medalBean keeps the value from the intent, which
                // may be null.
                getMedalFromHttp();
            }
        }

    }

    /**
     * Linear search returning the first medal whose id equals medalId, or null for an empty list
     * or no match.
     */
    private MedalBean getMedalBean() {
        if (medalList != null && medalList.size() > 0) {
            for (int i = 0; i < medalList.size(); i++) {
                if (medalList.get(i).id == medalId) {
                    return medalList.get(i);
                }
            }
        }
        return null;
    }

    private void getMedalFromHttp() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                medalList.clear();
                // A null list leaves medalList empty and skips the refresh, so the page stays as
                // first drawn.
                List<MedalBean> tempList = (List<MedalBean>) objects[0];
                if (tempList != null) {
                    medalList.addAll(tempList);
                    medalBean = getMedalBean();
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object... error) {
            }
        };
        SportHttpManager.getMedicalMedals(this, userId, httpListener);
    }

    private void initView() {
        iv_top_bg = (ImageView) findViewById(R.id.iv_top_bg);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_medal_standand = (TextView) findViewById(R.id.tv_medal_standand);
        ly_userinfo = (RelativeLayout) findViewById(R.id.ly_userinfo);
        ly_userinfo.setBackgroundColor(Color.WHITE);
        tv_name = (TextView) findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
        // INVISIBLE rather than GONE keeps the space the field takes in the layout.
        tv_phonenum.setVisibility(View.INVISIBLE);
        iv_img = (ImageView) findViewById(R.id.iv_img);

        headpic = (SelectableRoundedImageView) findViewById(R.id.headpic);
        headpic.setOval(true);
        tv_sharefrom = (TextView) findViewById(R.id.tv_sharefrom);
    }

    private void setupView() {
        setTitleTv("乐宝运动勋章");
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshView();
    }

    /**
     * 刷新页面显示
     */
    private void refreshView() {
        // With no medal the page keeps its layout defaults and gets no right title icon, so
        // sharing cannot start.
        if (medalBean != null) {
            setTitleRightIv(R.drawable.chatshare_btn, this);
            tv_title.setText(medalBean.name);
            tv_medal_standand.setText(medalBean.desc);
            imageLoader.displayImage(medalBean.icon, iv_img);
            // own 1 shows the user; any other value hides the whole user block, and only own 0
            // also hides the background, the line and uses the other share icon.
            if (medalBean.own == 1) {
                imageLoader.displayImage(FamilyUtils.getUserIcon(userId), headpic);
                tv_name.setText(FamilyUtils.getUserName(userId));
                tv_name.setTextColor(Color.parseColor("#333333"));
                tv_name.setTextSize(25);
            } else {
                ly_userinfo.setVisibility(View.GONE);
            }
            if (medalBean.own == 0) {
                iv_top_bg.setVisibility(View.INVISIBLE);
                iv_line.setVisibility(View.INVISIBLE);
                setTitleRightIv(R.drawable.share_btnpress, this);
            }else{
                setTitleRightIv(R.drawable.chatshare_btn, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_sharefrom.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                AppManager.getAppManager().goBack(this, getIntent(), userId);
                break;
            case R.id.activity_base_title_right_iv: //勋章分享
                // The right icon is shown for unowned medals too, but a click only opens sharing
                // when own is 1.
                if (medalBean != null && medalBean.own == 1) { //自己获得了勋章
                    Intent intent = new Intent();
                    intent.setClass(HealthMedalActivity.this, HealthMedalShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedalBean", medalBean);
                    intent.putExtras(bundle);
                    intent.putExtra("UserId", userId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through goBack and returns true, which consumes it so the default
        // back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AppManager.getAppManager().goBack(this, getIntent(), userId);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
