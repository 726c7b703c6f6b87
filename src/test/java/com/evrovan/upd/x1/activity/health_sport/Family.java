package com.evrovan.upd.x1.activity.health_sport;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.host.Host;


/** The signed-in family the health screens read (Constants.aui), as user/info/get.do fills it. */
public final class Family {
    public static final String CHILD = "30001";

    private Family() {
    }

    /** Starts the app (Host.start), then signs the family in. */
    public static void startApp() throws Exception {
        Host.start();
        signIn();
    }

    public static void signIn() {
        Constants.aui = new AllUserInfo();
        Constants.aui.userId = "10001";
        Constants.aui.familyId = "20001";
        DeviceBean device = new DeviceBean();
        device.user_id = CHILD;
        Constants.aui.deviceBeans.add(device);
        UserInfo.Member child = new UserInfo.Member();
        child.user_id = CHILD;
        child.name = "Tom";
        child.role_type = 1;
        child.binded = "1";
        child.product_version = 14; // M2, a watch that counts steps
        Constants.aui.members.add(child);
    }
}
