/*
 * Serializable chat contact with a member list and two helpers over it. member2String joins member
 * ids into one string; sessionHasDeviceOverE1 looks up each member with role_type 1 through
 * FamilyUtils.getDeviceBean and tests its product_version against five Constants values.
 * authorized starts at 1 and every other int at 0.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.FamilyUtils;

import java.io.Serializable;
import java.util.List;

public class ChatContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String chat_id;

    public List<Member> member;
    public String name;
    public String photo;

    public int chattype;

    public int video_call_auth;

    public String role_name;
    public int role_type;
    /**
     * Starts at 1 rather than the int default 0.
     */
    public int authorized = 1;

    /**
     * Serializable member entry; isCheck and ifGroupMember are plain flags beside the identity
     * fields, and userid is the value the outer helpers join and look up.
     */
    public static class Member implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean isCheck;
        public boolean ifGroupMember;//是否是这个群聊中的member
        public String role_name;
        public String userid;
        public String name;
        public String photo;

        public int role_type;
    }

    /**
     * Joins member ids with commas and no spaces; a null or empty list gives an empty string.
     * Example: ids a and b give a,b, and a member with a null userid adds the text null.
     */
    public String member2String() {
        StringBuffer sb = new StringBuffer();
        if (member != null) {
            for (int i = 0; i < member.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append((member.get(i)).userid);
            }
        }

        return sb.toString();
    }

    /**
     * True when at least one member with role_type 1 has a DeviceBean whose product_version equals
     * none of T1, T2, T2B, B2 and E1; members whose lookup returns null count as false. The loop
     * keeps going after a match, so every role_type 1 member is looked up.
     */
    public boolean sessionHasDeviceOverE1() {
        boolean ishasproductversionovere1 = false;
        if (member != null) {
            for (Member mem : member) {
                if (mem.role_type == 1)
                {
                    DeviceBean deviceBean = FamilyUtils.getDeviceBean(mem.userid);
                    if (deviceBean != null && deviceBean.product_version != Constants.ProductionVersionType.T1.getValue() && deviceBean.product_version != Constants.ProductionVersionType.T2.getValue()
                            && deviceBean.product_version != Constants.ProductionVersionType.T2B.getValue() && deviceBean.product_version != Constants.ProductionVersionType.B2.getValue() && deviceBean.product_version != Constants.ProductionVersionType.E1.getValue()) {
                        ishasproductversionovere1 = true;
                    }
                }
            }
        }

        return ishasproductversionovere1;
    }
}
