package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * OK of TimoDataActivity's confirmation: type 1 shuts the watch down, type 2 unbinds it
 * (timo/unbind.do) and the screen closes once done.
 */
public class HandleDialogOkListener implements View.OnClickListener {
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    private final TimoDataActivity activity;
    private final int type;
    private final Dialog dialog;

    public HandleDialogOkListener(TimoDataActivity activity, int type, Dialog dialog) {
        this.activity = activity;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (type == 1) {
            activity.refreshBindStatus();
        } else if (type == 2) {
            RequestParams params = new RequestParams();
            params.put("token", LocalVariable.getInstance().getToken());
            params.put("user_id", activity.member.user_id);
            httpClient.post(URLs.TIMO_UNBIND, params, new JsonPackHttpResPonseHandler(activity, URLs.TIMO_UNBIND, false) {
                @Override
                public void onSuccess(JSONObject json) {
                    if (json.optInt("code") == 200) {
                        activity.onUnbound();
                    } else if (StringUtils.isNotBlank(json.optString("message"))) {
                        ToastUtil.showShort(json.optString("message"));
                    }
                }
            });
        }
    }
}
