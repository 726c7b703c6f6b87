/*
 * Models a user with a profile and families, each family holding members. Profile and Family are
 * inner classes, so each instance is tied to an enclosing UserInfo, while Member is static and can
 * be built alone. getMember searches FamilyUtils.getBindBabyList rather than this object's own
 * families.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.utils.FamilyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int FEMALE_COLOR = 0xfff2496c;
    public static final int MALE_COLOR = 0xff496ff2;

    public String permission;
    public int timo_binded;
    public Profile profile;
    public ArrayList<Family> families;
    public int profile_completed;
    public String phone;
    public boolean need_bind;

    /**
     * Being non-static, a Profile keeps a hidden reference to its UserInfo, so Java-serializing a
     * Profile also writes that UserInfo.
     */
    public class Profile implements Serializable {
        public String name;
        public String icon;
        public String photo;
        public String user_id;
        public String gender;
        public String portrait_id;
        public String portrait_url;
    }

    public class Family implements Serializable {
        public String id;
        public String group_id;
        public ArrayList<Member> members;
    }

    public static class Member implements Serializable {
        private static final long serialVersionUID = 1L;
        public String user_id;
        public String name;
        public String gender;
        public String icon;
        public String photo;
        public String permission;
        public String binded;
        public String timo_udid;
        public String timo_code;
        public int product_version;
        public String bigicon;
        public String portrait_id;
        public String portrait_url;
        public ArrayList<PositionBean> pb;
        public ArrayList<String> phone_ext;
        public String phone;
        public String birthday;
        public boolean isCheck;
        public String role_name;
        public int role_type;
        public int video_call_auth;
        public boolean ifGroupMember;

        /**
         * Starting both lists empty lets callers add to or iterate a freshly built Member without
         * a null check.
         */
        public Member() {
            phone_ext = new ArrayList<>();
            pb = new ArrayList<>();
        }

        /**
         * Returns the first phone_ext entry, or an empty string when the list is null or empty;
         * for ["601", "602"] it returns "601".
         */
        public String getShortNum() {
            return phone_ext != null && phone_ext.size() > 0 ? phone_ext.get(0) : "";
        }
    }

    /**
     * Returns the first member whose user_id equals device.user_id, or null when the list is null,
     * empty or has no match; device and its user_id must be non-null once the list has entries.
     */
    public static Member getMember(DeviceBean device) {
        List<UserInfo.Member> memberList = FamilyUtils.getBindBabyList();
        if (memberList != null && memberList.size() > 0) {
            Iterator<Member> iterator = memberList.iterator();
            while (iterator.hasNext()) {
                Member member = iterator.next();
                if (device.user_id.equals(member.user_id)) {
                    return member;
                }
            }
        }

        return null;
    }

}
