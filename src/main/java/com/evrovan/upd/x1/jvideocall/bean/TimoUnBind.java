/*
 * Parses an unbind notice and keeps the user_id it carries in the public userId field for later
 * reads.
 */
package com.evrovan.upd.x1.jvideocall.bean;

import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备解绑
 */

public class TimoUnBind extends BaseSeriableBean {
    //接收信息解析后存储对象
    public String userId;

    /**
     * Blank input leaves userId unchanged. user_id may come as a number or a string.
     */
    public void setInfo(String info) {
        if (!StringUtils.isBlank(info)) {
            try {
                JSONObject obj = new JSONObject(info);
                if (obj.has("user_id")) {
                    // Without a user_id key, or when the text is not valid JSON (stack trace
                    // printed), userId keeps whatever value it held before.
                    userId = obj.getString("user_id");
                    LogUtil.d("TimoUnBind", "setInfo - userId:" + userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
