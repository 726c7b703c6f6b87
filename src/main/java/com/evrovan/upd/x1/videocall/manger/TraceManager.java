/*
 * Builds one flat analytics record per event and hands it to TracLog.sendPing. The three-string
 * overload wraps page, op and tag in a TraceBean and delegates to the bean overload. The bean
 * overload merges the bean's fields with the logged-in user id, the device model, manufacturer and
 * ROM, OS and app versions, the battery level and device identifiers. The shared singleton holds
 * no state of its own, so calls may come in any order.
 */
package com.evrovan.upd.x1.videocall.manger;

import android.os.Build;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.bean.TraceBean;

import java.util.HashMap;

@SuppressWarnings("ALL")
public class TraceManager {

    private static final String TAG = "TraceManager";
    private static final String PARM_TAG = "_Param";
    private static TraceManager instance = new TraceManager();

    private TraceManager() {

    }

    public static TraceManager getInstance() {
        return instance;
    }


    public void sendPing(String page,String op,String tag){
        TraceBean trace =new TraceBean();
        trace.page = page;
        trace.op = op;
        trace.tag = tag;
        sendPing(trace);
    }


    public void sendPing(TraceBean bean) {
        HashMap map = new HashMap();
        // A missing session id is sent as an empty string, so the sessionId key is always present
        // in the record.
        if (bean.sessionId == null) {
            bean.sessionId = "";
        }
        map.put("sessionId", bean.sessionId);
        map.put("page", bean.page);
        map.put("op", bean.op);
        map.put("tag", bean.tag);
        // ext is sent as a JSON string and not as a nested map, and the key is left out entirely
        // when ext is null.
        if (bean.ext != null) {
            map.put("ext", JsonUtils.toJson(bean.ext));
        }
        // Read from shared preferences on every call, so the record shows whoever is logged in at
        // send time.
        map.put("user_id", X1UserManager.getInstance().getLoginUserId());
        String platform = android.os.Build.MODEL;
        // Spaces are removed from the model name, so "Pixel 4" is sent as "Pixel4".
        if (!com.evrovan.upd.x1.utils.Utils.isEmpty(platform)) {
            platform = platform.replaceAll(" ", "");
        }
        map.put("platform", platform);
        map.put("device", "android");
        map.put("app_version", String.valueOf(com.evrovan.upd.x1.utils.Utils.getVersionCode()));
        map.put("os_version", android.os.Build.VERSION.RELEASE);
        map.put("channel_id", "0");
        map.put("app_build", com.evrovan.upd.x1.utils.Utils.getVersion());
        map.put("battery", Constants.BATTERY_PERCENT + "");
        map.put("app_package_id", "1");
        map.put("app_package_name", "com.evrovan.upd.x1");

        String manufacturer = Build.MANUFACTURER;
        // Unlike platform, manufacturer and rom_version are added only when they have a value, so
        // those keys may be absent from the record.
        if (!com.evrovan.upd.x1.utils.Utils.isEmpty(manufacturer)) {
            map.put("manufacturer", manufacturer);
        }

        String rom = PhoneUtils.RomVersionEnum.getRomVersionName();
        if (StringUtils.isNotBlank(rom)) {
            map.put("rom_version", rom);
        }

        map.put("uuid", com.evrovan.upd.x1.utils.Utils.getDeviceId());
        map.put("udid", com.evrovan.upd.x1.utils.Utils.getUniqueId());//新设备唯一标识
        TracLog.sendPing(map);
    }

}
