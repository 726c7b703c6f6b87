package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.bean.TimocontactRecentBean;
import com.evrovan.upd.x1.database.RecentDao;
import com.evrovan.upd.x1.http.ResponseHandler;

/**
 * A watch's call records (timocontact/recent.do) are stored, and shown when that watch is the
 * one on PhoneRecordsActivity.
 */
public class RecordsResponseCallback extends ResponseHandler<TimocontactRecentBean> {
    private final PhoneRecordsActivity activity;
    private final String userId;

    public RecordsResponseCallback(PhoneRecordsActivity activity, Context context, String url,
                                   boolean isUseCache, String userId) {
        super(context, url, isUseCache);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected void onApiSuccess(TimocontactRecentBean response) {
        if (response.getRecents() == null) {
            return;
        }
        RecentDao.getInstance().insert(userId, response.getRecents());
        activity.recentsByUser.put(userId, response.getRecents());
        if (userId.equals(activity.currentUserId)) {
            PhoneRecordsActivity.showRecents(activity, response.getRecents());
        }
    }
}
