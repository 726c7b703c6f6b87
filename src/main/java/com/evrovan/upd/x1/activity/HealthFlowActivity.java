/*
 * Shows one user's step summary and bar chart for the time passed in the "time" extra. onCreate
 * reads the extras, binds the views, sets the title and draws the chart at once, then starts a
 * day-history request if the network is available. stepHistory is not assigned in this file, so
 * the first draw always shows the zero state. A later call to showHistoryChart with data replaces
 * it.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.BarChart;

import java.util.ArrayList;

public class HealthFlowActivity extends BaseActivity implements View.OnClickListener {
    private ImageLoader imageLoader;
    private String userId;
    /**
     * This is -1 when the intent carries no "time" extra; the value is passed unchanged to the
     * day-history request.
     */
    private long startTime;

    private TextView stepsText;
    private TextView milesText;
    private TextView caloriesText;
    private FrameLayout chartContainer;

    /**
     * This field and showHistoryChart are package-visible, so code in this package, such as the
     * callback built in loadHistory, can reach them.
     */
    StepAllHistoryBean stepHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_flow);
        readIntentExtras();
        bindViews();
        initTitle();
    }

    private void readIntentExtras() {
        imageLoader = ImageLoader.getInstance();
        startTime = getIntent().getLongExtra("time", -1);
        userId = getIntent().getStringExtra("UserId");
    }

    private void bindViews() {
        stepsText = (TextView) findViewById(R.id.tv1);
        milesText = (TextView) findViewById(R.id.tv2);
        caloriesText = (TextView) findViewById(R.id.tv3);
        chartContainer = (FrameLayout) findViewById(R.id.layout_health);
    }

    private void initTitle() {
        String nickName = UserInfoUtils.getNickName(userId);
        if (nickName.length() > 5) {
            setTitleTv(nickName.substring(0, 5) + "...的运动详情");
        } else {
            setTitleTv(nickName + "的运动详情");
        }
        setTitleLeftIv(R.drawable.btn_left, this);
        // The chart is drawn before the request is sent, so the screen shows zeros until data
        // arrives.
        showHistoryChart();
        loadHistory();
    }

    /**
     * Either branch clears the container before adding a chart, so it never holds more than one.
     * The chart is added with -1 for width and height, which is MATCH_PARENT, so it fills the
     * container. Fewer than 24 history entries count as no data: the totals show zeros and the
     * chart is built from an empty list.
     */
    final void showHistoryChart() {
        if (stepHistory != null && stepHistory.history != null && stepHistory.history.size() >= 24) {
            stepsText.setText(stepHistory.step + "");
            milesText.setText(Math.round(stepHistory.miles * 10) / 10.0F + "");
            caloriesText.setText(stepHistory.calorie + "");
            BarChart barChart = new BarChart(this, stepHistory.history);
            chartContainer.removeAllViews();
            chartContainer.addView(barChart, -1, -1);
        } else {
            stepsText.setText("0");
            milesText.setText("0.0");
            caloriesText.setText("0.0");
            BarChart barChart = new BarChart(this, new ArrayList<>());
            chartContainer.removeAllViews();
            chartContainer.addView(barChart, -1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    //请求运动数据
    private void loadHistory() {
        // With no network nothing is requested and the zero chart stays.
        if (NetworkUtils.isNetworkAvailable()) {
            HistoryDataCallback callback = new HistoryDataCallback(this);
            HealthRequestManager.requestDayHistory(this, startTime, userId, callback);
        }
    }

    /**
     * Back closes the screen directly and consumes the key, the same as the title-left button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
