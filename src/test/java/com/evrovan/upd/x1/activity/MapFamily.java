package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;

/** The signed-in family the map screens read: the parent 10001 (this phone's user) and the child 30001
 * "Tom" with an M2 watch, as the app's sign-in and user/info/get.do fill Constants.aui and LocalVariable. */
public final class MapFamily {
    public static final String CHILD = "30001";

    private MapFamily() {
    }

    public static void signIn() {
        Constants.aui = new AllUserInfo();
        Constants.aui.userId = "10001";
        UserInfo.Member child = new UserInfo.Member();
        child.user_id = CHILD;
        child.name = "Tom";
        child.role_type = 1;
        child.binded = "1";
        child.product_version = Constants.ProductionVersionType.M2.getValue();
        Constants.aui.members.add(child);
        UserInfo.Member parent = new UserInfo.Member();
        parent.user_id = "10001";
        parent.name = "Mum";
        parent.binded = "1";
        Constants.aui.members.add(parent);
        DeviceBean watch = new DeviceBean();
        watch.user_id = CHILD;
        watch.product_version = child.product_version;
        watch.gps_switcher = 1;
        Constants.aui.deviceBeans.add(watch);
        LocalVariable.getInstance().saveStrSP("userid", "10001");
        LocalVariable.getInstance().setToken("example-token");
    }
}
