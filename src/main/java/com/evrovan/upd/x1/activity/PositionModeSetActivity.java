/*
 * Lets the user pick one of three positioning modes for the device tied to the user id passed in
 * the intent. The current mode comes from the intent, and the matching row gets a check mark.
 * Certain product versions get different description text. Tapping an unchecked row while a
 * network is available does three things: it moves the check mark at once, shows that row's
 * spinner and posts the mode to the server. A non-200 reply moves the check mark back to the last
 * confirmed mode. Both back paths finish with RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;

/**
 * 定位模式
 */
@SuppressLint("UseSparseArrays")
public class PositionModeSetActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = PositionModeSetActivity.class.getSimpleName();
    private String userid;
    private static int HIGH_FREQUENCY = 1;//高精度
    private static int NORMAL_MODE = 2;//正常模式
    private static int POWER_MODE = 3;//省电模式
    /**
     * Order of the three mode values walked by setChoiceView. The same values are the keys of
     * choiceImg and probressBar.
     */
    private static int[] modeType = {HIGH_FREQUENCY, NORMAL_MODE, POWER_MODE};
    /**
     * Holds the last mode the server accepted. initData overwrites it with the intent extra, which
     * defaults to 0, a value that matches no row.
     */
    private int positionModeSet = 0x2;//0x1：高精度模式 0x2：正常模式 0x3：省电模式
    /**
     * Keyed by mode values 1 to 3 and filled in initViews. Lookups with any other key give null.
     */
    private HashMap<Integer, ImageView> choiceImg = new HashMap<>();
    private HashMap<Integer,ProgressBar> probressBar = new HashMap<Integer,ProgressBar>();
    private ProgressBar progressbar_high;
    private ProgressBar progressbar_normal;
    private ProgressBar progressbar_power;
    private RelativeLayout high_frequency_layout;
    private ImageView high_frequency_img;
    private TextView high_frequency_desc;
    private RelativeLayout normal_mode_layout;
    private ImageView normal_mode_img;
    private TextView normal_mode_desc;
    private RelativeLayout power_mode_layout;
    private ImageView power_mode_img;
    private TextView power_mode_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_mode_set);
        // The title's left icon uses this activity as its listener, which is why onClick handles
        // activity_base_title_left_iv.
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("定位模式");
        // initData must run before initViews, because initViews reads both positionModeSet and
        // userid.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userid = intent.getStringExtra("userid");
            positionModeSet = intent.getIntExtra("positionmode", 0);
        }
    }

    public void initViews() {
        high_frequency_layout = (RelativeLayout) findViewById(R.id.high_frequency_layout);
        high_frequency_layout.setOnClickListener(this);
        normal_mode_layout = (RelativeLayout) findViewById(R.id.normal_mode_layout);
        normal_mode_layout.setOnClickListener(this);
        power_mode_layout = (RelativeLayout) findViewById(R.id.power_mode_layout);
        power_mode_layout.setOnClickListener(this);
        progressbar_high = (ProgressBar) findViewById(R.id.progressbar_high);
        probressBar.put(HIGH_FREQUENCY,progressbar_high);
        progressbar_normal = (ProgressBar) findViewById(R.id.progressbar_normal);
        probressBar.put(NORMAL_MODE,progressbar_normal);
        progressbar_power = (ProgressBar) findViewById(R.id.progressbar_power);
        probressBar.put(POWER_MODE,progressbar_power);

        high_frequency_img = (ImageView) findViewById(R.id.high_frequency_img);
        choiceImg.put(HIGH_FREQUENCY, high_frequency_img);
        normal_mode_img = (ImageView) findViewById(R.id.normal_mode_img);
        choiceImg.put(NORMAL_MODE, normal_mode_img);
        power_mode_img = (ImageView) findViewById(R.id.power_mode_img);
        choiceImg.put(POWER_MODE, power_mode_img);
        // Guarded because a missing or out-of-range mode, such as the default 0, has no image.
        if (choiceImg.get(positionModeSet) != null) {
            choiceImg.get(positionModeSet).setVisibility(View.VISIBLE);
        }
        high_frequency_desc = (TextView) findViewById(R.id.high_frequency_desc);
        normal_mode_desc = (TextView) findViewById(R.id.normal_mode_desc);
        power_mode_desc = (TextView) findViewById(R.id.power_mode_desc);

        // The device record is looked up by userid. For versions outside this list, the
        // descriptions keep the layout's text.
        int version = FamilyUtils.getDeviceBean(userid).product_version;
        if (version == Constants.ProductionVersionType.M2.getValue()
                || version == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(version)
                || version == Constants.ProductionVersionType.M2D.getValue()
                || version == Constants.ProductionVersionType.M2CODM.getValue()
                || version == Constants.ProductionVersionType.G1.getValue()
                || version == Constants.ProductionVersionType.JOY.getValue()) {//4G设备
            high_frequency_desc.setText(R.string.poi_mode_4g_high);
            normal_mode_desc.setText(R.string.poi_mode_4g_normal);
            power_mode_desc.setText(R.string.poi_mode_4g_power);
        }
    }

    private void postPosiModeSet(final int set) {
        // The check mark moves before the request is sent. onNext either commits the change or
        // reverts it.
        setChoiceView(set);
        // set always comes from clickSetView with one of the three mode constants, so a spinner
        // exists for it.
        probressBar.get(set).setVisibility(View.VISIBLE);

        HashMap<String, String> body = new HashMap<String, String>();
        // The mode is sent as a decimal string, for example "3" for power saving.
        body.put("mode", (set) + "");
        body.put("token", getLocalString("token", ""));
        body.put("user_id", userid);
        HttpPresenter.getInstance().setGeoConfig(body, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData d) {
                super.onNext(d);
                if (d.getCode() == 200) {
                    // Only a 200 reply commits the new mode. For example, if the user switches
                    // from 2 to 3 and the reply code is 500, positionModeSet stays 2.
                    positionModeSet = set;
                } else {
                    // Restores the check mark to the last confirmed mode, here 2, and hides the
                    // others.
                    setChoiceView(positionModeSet);
                    if (StringUtils.isNotBlank(d.getMessage())) {
                        ToastUtil.showShort(d.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Hides the spinner of the mode this request sent, whatever the reply code was.
                probressBar.get(set).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows only the check mark for the given mode and hides the other two. A mode outside 1 to 3
     * has no image, so all three are hidden.
     */
    private void setChoiceView(int choice) {
        if (choiceImg.get(choice) != null) {
            choiceImg.get(choice).setVisibility(View.VISIBLE);
        }
        // Every other mode's image is hidden. All three keys were filled in initViews, so these
        // lookups are never null.
        for (int i = 0; i < modeType.length; i++) {
            if (modeType[i] != choice) {
                choiceImg.get(modeType[i]).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.high_frequency_layout:
                clickSetView(HIGH_FREQUENCY);
                break;
            case R.id.normal_mode_layout:
                clickSetView(NORMAL_MODE);
                break;
            case R.id.power_mode_layout:
                clickSetView(POWER_MODE);
                break;
        }
    }

    private void clickSetView(int modeSet) {
        if(NetUtils.hasNet()) {
            // The check mark's visibility serves as the "already selected" test. Tapping the
            // checked row does nothing, and so does tapping a row that was just checked
            // optimistically while its request is pending.
            if (choiceImg.get(modeSet).getVisibility() == View.GONE) {
                postPosiModeSet(modeSet);
            }
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Gives the caller the same result as the title's back icon.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
