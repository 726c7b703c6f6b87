package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.dataManager.HttpListener;

import java.util.List;

/**
 * The watches' story schedules have arrived (and are stored): the story page shows or hides its
 * subscribe entry from them; the watch page shows which of its schedules are on.
 */
class ScheduleCallback implements HttpListener {
    private EverydayStoryActivity activity;
    private TimoDataActivity timoDataActivity;

    ScheduleCallback(EverydayStoryActivity activity) {
        this.activity = activity;
    }

    ScheduleCallback(TimoDataActivity activity) {
        this.timoDataActivity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object... result) {
        if (timoDataActivity != null) {
            timoDataActivity.scheduleStories = (List<ScheduleStoryBean>) result[0];
            timoDataActivity.refreshScheduleStatus();
            return;
        }
        activity.loadSubscribedSchedules();
    }

    @Override
    public void onFailure(Object... result) {
    }
}
