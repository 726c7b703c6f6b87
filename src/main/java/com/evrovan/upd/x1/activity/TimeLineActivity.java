/*
 * Sets a layout, reads the timeline feed list from TimeLineDataManager into feedItems and shows a
 * title bar with a back icon and a fixed title. setupListeners and onClick have empty bodies.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.dataManager.TimeLineDataManager;

import java.util.ArrayList;

public class TimeLineActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<FeedItemBean> feedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inviteothermember);

        loadFeeds();
        setupListeners();
        setupTitle();
    }

    private void loadFeeds() {
        // Read synchronously on the UI thread during onCreate. Nothing else in this class reads
        // feedItems.
        feedItems = TimeLineDataManager.readTimeLineData();
    }

    private void setupListeners() {

    }

    private void setupTitle() {
        // This activity is registered as the listener for the back icon.
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("****的家");
    }

    @Override
    public void onClick(View v) {

    }

}
