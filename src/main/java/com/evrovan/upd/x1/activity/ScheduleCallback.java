package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The watches' story schedules have arrived (and are stored): the story page shows or hides its
 * subscribe entry from them.
 */
class ScheduleCallback implements HttpListener {
    private final EverydayStoryActivity activity;

    ScheduleCallback(EverydayStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object... result) {
        activity.loadSubscribedSchedules();
    }

    @Override
    public void onFailure(Object... result) {
    }
}
