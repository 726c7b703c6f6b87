package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.UserInfo;

import java.util.ArrayList;

/**
 * Lookups on the signed-in user's family held in Constants.aui.
 */
public class UserInfoUtils {

    /**
     * A copy of the family members, so callers may remove entries from it.
     */
    public static ArrayList<UserInfo.Member> getMembers() {
        ArrayList<UserInfo.Member> members = new ArrayList<>();
        if (FamilyUtils.ifMembersCanUse()) {
            members.addAll(Constants.aui.members);
        }
        return members;
    }

    public static DeviceBean getDevice(String uid) {
        return FamilyUtils.getDeviceBean(uid);
    }
}
