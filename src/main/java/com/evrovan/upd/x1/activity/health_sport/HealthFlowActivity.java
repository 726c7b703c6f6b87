/*
 * Shows one user's step, distance and calorie totals with a bar chart, for a time value passed in
 * the intent. The record starts null, so the first refreshView draws zeros and an empty chart.
 * Then getMedicalSport is called with the time and user id, and a successful result replaces the
 * record and redraws. The title-left button and the back key both just finish the activity.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.views.BarChart;

import java.util.ArrayList;

public class HealthFlowActivity extends BaseActivity implements View.OnClickListener {
    private String babyId;
    private FrameLayout lay;
    private StepAllHistoryBean allHistoryBean;
    private ImageLoader imageLoader;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    /**
     * Read from the "time" extra, with -1 when it is absent, and passed unchanged to the request.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_flow);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        time = getIntent().getLongExtra("time", -1);
        babyId = getIntent().getStringExtra("UserId");

    }

    private void initView() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        lay = (FrameLayout) findViewById(R.id.layout_health);
    }

    private void setupView() {
        String name = FamilyUtils.getUserName(babyId);
        if (name.length() > 5) {
            setTitleTv(name.substring(0, 5) + "...的运动详情");
        } else {
            setTitleTv(name + "的运动详情");
        }
        setTitleLeftIv(R.drawable.btn_left, this);
        refreshView();
        getDetailDataFromHttp();
    }


    private void refreshView() {
        // Real values are drawn only when there are at least 24 history entries. Otherwise zeros
        // and an empty chart are shown.
        if (allHistoryBean != null && allHistoryBean.history != null && allHistoryBean.history.size() >= 24) {

            tv1.setText("" + allHistoryBean.step);
            // Distance is rounded to one decimal: for example, 2.04 becomes round(20.4) = 20, and
            // 20 / 10.0F gives 2.0.
            tv2.setText("" + Math.round(allHistoryBean.miles * 10) / 10.0F);
            tv3.setText("" + allHistoryBean.calorie);
            BarChart barChart = new BarChart(this, allHistoryBean.history);
            // The frame is emptied before each add, so it holds exactly one chart, sized to fill
            // the frame.
            lay.removeAllViews();
            lay.addView(barChart, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            tv1.setText("" + 0);
            tv2.setText("" + 0.0);
            tv3.setText("" + 0.0);
            BarChart barChart = new BarChart(this, new ArrayList<>());
            lay.removeAllViews();
            lay.addView(barChart, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void getDetailDataFromHttp() {
        if (!NetUtils.hasNet()) {
            return;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // A null result falls through to the zero branch of refreshView.
                allHistoryBean = (StepAllHistoryBean) objs[0];
                refreshView();
            }

            @Override
            public void onFailure(Object... objs) {

            }
        };
        SportHttpManager.getMedicalSport(this, time, babyId, listener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after finishing, so it is not handled again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
