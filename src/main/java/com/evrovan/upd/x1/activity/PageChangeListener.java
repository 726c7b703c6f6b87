package com.evrovan.upd.x1.activity;

import android.support.v4.view.ViewPager;

import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.utils.CallTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PhoneRecordsActivity moved to another watch: it becomes the picked watch, its stored call
 * records show at once and fresh ones are requested.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final PhoneRecordsActivity activity;

    public PageChangeListener(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectedIndex = position;
        activity.currentUserId = activity.devices.get(position).user_id;
        CallTimeUtils.selectedUserId = activity.currentUserId;
        List<RecentBean> recents = activity.recentsByUser.get(activity.currentUserId);
        PhoneRecordsActivity.showRecents(activity, recents != null ? recents : new ArrayList<RecentBean>());
        PhoneRecordsActivity.requestRecords(activity, activity.currentUserId);
    }
}
