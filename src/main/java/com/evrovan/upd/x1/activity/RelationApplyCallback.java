package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.content.Intent;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to RelationShipActivity's apply (timo/bind/apply.do, code|data|message): a binding made
 * at once opens the family's end page, a pending one the waiting page; code 1024 (or a watch bound
 * elsewhere) opens the failure page, other errors show the server's message.
 */
public class RelationApplyCallback extends JsonPackHttpResPonseHandler {
    private final RelationShipActivity activity;

    public RelationApplyCallback(RelationShipActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        int code = json.optInt("code");
        if (code == 200) {
            JSONObject data = json.optJSONObject("data");
            Intent intent = new Intent();
            if (data != null && data.optInt("binded") == 1) {
                intent.setClass(activity, BindEndFamilyViewActivity.class);
            } else {
                intent.setClass(activity, SendApplyActivity.class);
                intent.putExtra("baby_name", activity.babyName);
                intent.putExtra("baby_photo", activity.babyPhoto);
            }
            activity.startActivity(intent);
            activity.finish();
        } else if (code == 1024 || Constants.tmbinded) {
            Constants.tmbinded = false;
            Intent intent = new Intent(activity, BindFailActivity.class);
            intent.putExtra("errnum", 6);
            activity.startActivity(intent);
            activity.finish();
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }
}
