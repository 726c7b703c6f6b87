package com.evrovan.upd.x1.activity;

import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;

/**
 * Gson type of the stored newer firmware version that TimoDataActivity reads.
 */
public class FirmwareVersionTypeToken extends TypeToken<FirmwareVersionBean> {

    public FirmwareVersionTypeToken(TimoDataActivity activity) {
    }
}
