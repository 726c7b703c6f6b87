/*
 * Answers questions about the loaded family account held in Constants.aui, using its member list
 * and its device list. Members are looked up by user id for name, icon, role, bind state,
 * permission and product version. Devices are looked up by user id for online state, battery,
 * phone, capability flags and product-version groups. The scene methods combine the scene string
 * stored in lv, a cached feature flag and cached scene settings to decide whether the current
 * local time falls in a do-not-disturb or class window. All methods are static and read that
 * shared state in place, and removeDevice is the only one that changes it; several read
 * Constants.aui before any null check, so the account is expected to be loaded first.
 */
package com.evrovan.upd.x1.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.SceneSetHttpManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyUtils {

    /**
     * Shared LocalVariable instance, fetched once when the class loads. The scene checks read each
     * child's stored scene string from it, and the red-dot checks read friend-apply counts from
     * it.
     */
    public static LocalVariable lv = LocalVariable.getInstance();

    /**
     * True only when the account object is loaded and has at least one member. getUserName,
     * getParentInfo, getUserRole, getTimoProductVersion, getGroupChatMembers, getPermission and
     * hasTimoOverM1 use it as their guard, so they return their empty default instead of touching
     * a missing list.
     */
    public static boolean ifMembersCanUse() {
        return Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0;
    }

    public static String getUserName(String uid) {
        String name = "";
        if (Utils.isEmpty(uid)) {
            return name;
        }
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // The == test matches when both refer to the same string object, and equals then
                // compares contents. There is no break, so if two members share the id, the last
                // one's name is returned.
                if (uid == member.user_id || uid.equals(member.user_id)) {
                    name = member.name;
                }
            }
        }
        return name;
    }

    public static String getUserIcon(String uid) {
        String iconUrl = "";
        // The signed-in user's own icon comes straight from userIcon, and every other id is looked
        // up among the members. This line reads Constants.aui without a null check, so the account
        // must be loaded.
        if (Constants.aui.userId != null && Constants.aui.userId.equals(uid)) {
            return Constants.aui.userIcon;
        } else if (Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            ArrayList<UserInfo.Member> members = Constants.aui.members;
            for (int i = 0; i < members.size(); i++) {
                UserInfo.Member user = members.get(i);
                if (uid.equals(user.user_id)) {
                    if (!Utils.isEmpty(user.photo)) {
                        try {
                            // photo holds a JSON object keyed by size, and the 200x200 entry wins
                            // over 100x100, e.g. {"100x100":"a","200x200":"b"} gives "b".
                            // Malformed JSON is logged and leaves the result at "". Without a
                            // break, a later member with the same id overwrites an earlier result.
                            JSONObject jsonObject = new JSONObject(user.photo);
                            if (jsonObject.has("200x200")) {
                                iconUrl = jsonObject.getString("200x200");
                            } else if (jsonObject.has("100x100")) {
                                iconUrl = jsonObject.getString("100x100");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return iconUrl;
    }

    /**
     * Uses the same size preference as getUserIcon on a raw photo string. Null or empty input, a
     * missing key or bad JSON all return "".
     */
    public static String getUserIconFromJSONStr(String jsonStr) {
        String iconUrl = "";
        try {
            if (!Utils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("200x200")) {
                    iconUrl = jsonObject.getString("200x200");
                } else if (jsonObject.has("100x100")) {
                    iconUrl = jsonObject.getString("100x100");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iconUrl;
    }

    public static String getUserIconFromBean(HeadPicBean headPicBean) {
        // Bean form of getUserIconFromJSONStr: it prefers image_200_200, falls back to
        // image_100_100, and otherwise returns "". A null bean throws NullPointerException.
        if (StringUtils.isNotBlank(headPicBean.image_200_200)) {
            return headPicBean.image_200_200;
        } else if (StringUtils.isNotBlank(headPicBean.image_100_100)) {
            return headPicBean.image_100_100;
        } else {
            return "";
        }
    }

    public static int getIfOnline(String uid) {
        // Starts at 2, so a uid with no matching device goes through the same mapping as a device
        // that reports 2. Only the first device with the id is read.
        int ifOnline = 2;
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            ArrayList<DeviceBean> devices = Constants.aui.deviceBeans;
            for (int i = 0; i < devices.size(); i++) {
                if (uid.equals(devices.get(i).user_id)) {
                    ifOnline = devices.get(i).online;
                    break;
                }
            }
        }
        // 动态或者是离线认为不在线
        if (ifOnline == 2) {
            // After this step the method never returns 2. An unknown uid and a device reporting 2
            // both come back as 1, while any other stored value, such as 0, passes through
            // unchanged.
            ifOnline = 1;
        }
        return ifOnline;
    }

    public static int getIfBind(String uid) {
        // Only members with role_type 1 set the result, so other roles and unknown ids leave it at
        // 0. binded is parsed as an integer, so a non-numeric string throws NumberFormatException.
        // With no break, the last matching member decides.
        int ifBind = 0;
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (uid.equals(member.user_id)) {
                    if (member.role_type == 1) {
                        ifBind = Integer.parseInt(member.binded);
                    }
                }
            }
        }
        return ifBind;
    }

    public static int getParents() {
        // Counts members with role_type 2; getParentInfo returns the same members as a list. An
        // empty or null member list gives 0.
        int count = 0;
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.role_type == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int getBindBabys() {
        int count = 0;
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.role_type == 1) {
                    // equals is called on binded, so a role_type 1 member with null binded throws
                    // NullPointerException here, unlike finBindBaby, which checks for empty first.
                    if (member.binded.equals("1")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public static List<UserInfo.Member> getBindBabyList() {
        // Same filter as getBindBabys, but it returns the members instead of their count. The list
        // is new on each call but holds the shared member objects, so changing an element changes
        // the account data.
        List<UserInfo.Member> members = new ArrayList<>();
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.role_type == 1) {
                    if (member.binded.equals("1")) {
                        members.add(member);
                    }
                }
            }
        }
        return members;
    }

    public static List<UserInfo.Member> getBindBabyListHasHealth() {
        List<UserInfo.Member> members = new ArrayList<>();
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.role_type == 1) {
                    if (member.binded.equals("1")) {
                        // Keeps a bound role_type 1 member only if its product_version matches
                        // none of the nine listed types. Any product type not in this list,
                        // including one added later, is included.
                        if (member.product_version != Constants.ProductionVersionType.T1.getValue()
                                && member.product_version != Constants.ProductionVersionType.T2B.getValue()
                                && member.product_version != Constants.ProductionVersionType.B2.getValue()
                                && member.product_version != Constants.ProductionVersionType.M1C.getValue()
                                && member.product_version != Constants.ProductionVersionType.E2.getValue()
                                && member.product_version != Constants.ProductionVersionType.E3.getValue()
                                && member.product_version != Constants.ProductionVersionType.Plus.getValue()
                                && member.product_version != Constants.ProductionVersionType.PLUS2.getValue()
                                && member.product_version != Constants.ProductionVersionType.T3.getValue()) {
                            members.add(member);
                        }
                    }
                }
            }
        }
        return members;
    }

    /**
     * 获取member实体类
     */
    public static UserInfo.Member getMember(String uid) {
        // Returns null for an empty uid, for an unloaded account and when no member matches.
        // Otherwise it returns the first member whose user_id equals uid. A member with a null
        // user_id throws NullPointerException in equals.
        if (Utils.isEmpty(uid)) {
            return null;
        }
        UserInfo.Member userMember = null;
        if (Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.user_id.equals(uid)) {
                    userMember = member;
                    break;
                }
            }
        }
        return userMember;
    }

    /**
     * 判断该用户 且已经绑定
     */
    public static boolean isExistAndBind(String uid) {
        boolean existAndBind = false;
        if (Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // Stops at the first member with this id whatever its bind state, so a later
                // duplicate is never checked. binded is parsed with Integer.valueOf and unboxed:
                // "1" gives true, "0" gives false, and a non-numeric value throws
                // NumberFormatException.
                if (member.user_id.equals(uid)) {
                    if (Integer.valueOf(member.binded) == 1) {
                        existAndBind = true;
                    }
                    break;
                }
            }
        }
        return existAndBind;
    }

    /**
     * 未绑定宝贝
     */
    public static ArrayList<UserInfo.Member> findUnbindBaby() {
        ArrayList<UserInfo.Member> result = new ArrayList<>();
        if (Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // The empty check keeps members with null or empty binded out of the result
                // without throwing. Only the exact string "0" counts as unbound.
                if (member.role_type == 1 && !Utils.isEmpty(member.binded)
                        && member.binded.equals("0")) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    /**
     * 已绑定宝贝
     */
    public static ArrayList<UserInfo.Member> finBindBaby() {
        ArrayList<UserInfo.Member> result = new ArrayList<>();
        if (Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // Mirror of findUnbindBaby for the string "1". A value such as "2" lands in
                // neither list.
                if (member.role_type == 1 && !Utils.isEmpty(member.binded)
                        && member.binded.equals("1")) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    public static boolean hasLowBattery() {
        boolean hasLow = false;
        // deviceBeans is sized without its own null check, so a loaded account must carry a
        // non-null device list.
        if (Constants.aui == null || Constants.aui.deviceBeans.size() <= 0) {
            return hasLow;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            // Only devices whose online equals 1 are considered. The first one whose status_power
            // is below 2 ends the scan with true, and with no such device the result stays false.
            if (device.online == 1) {
                if (device.status_power < 2) {
                    hasLow = true;
                    break;
                }
            }
        }
        return hasLow;
    }

    public static DeviceBean getDeviceBean(String uid) {
        if (Utils.isEmpty(uid)) {
            return null;
        }
        DeviceBean device = null;
        // This reads Constants.aui directly, so the account must be loaded. Without a break, the
        // last device with the id is returned when several share it, and a device with a null
        // user_id throws NullPointerException in equals.
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans
                    .iterator();
            while (iterator.hasNext()) {
                DeviceBean deviceBean = iterator.next();
                if (deviceBean.user_id.equals(uid)) {
                    device = deviceBean;
                }
            }
        }
        return device;
    }

    public static boolean isSupportSport(String uid) {
        if (getDeviceBean(uid) != null) {
            // getDeviceBean is called a second time to read deviceauth, which scans the list
            // again. deviceauth is a string of flag characters, and the sport flag is the 26th
            // character (index 25), so a string of 25 or fewer characters means unsupported. A
            // null deviceauth throws NullPointerException.
            char[] array = getDeviceBean(uid).deviceauth.toCharArray();
            if (array != null && array.length > 25) {
                if (array[25] == '1') {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupportHealth(String uid) {
        if (getDeviceBean(uid) != null) {
            // Same scheme as isSupportSport, with the health flag at index 26, so deviceauth needs
            // at least 27 characters for this to be true.
            char[] array = getDeviceBean(uid).deviceauth.toCharArray();
            if (array != null && array.length > 26) {
                if (array[26] == '1') {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isBaby(String uid) {
        boolean isBaby = false;
        if (Constants.aui != null && Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members
                    .iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // A matching member with another role does not stop the loop, so a later member
                // with the same id and role_type 1 can still make this true.
                if (uid.equals(member.user_id)) {
                    if (member.role_type == 1) {
                        isBaby = true;
                        break;
                    }
                }
            }
        }
        return isBaby;
    }

    public static ArrayList<UserInfo.Member> findBabys() {
        ArrayList<UserInfo.Member> result = new ArrayList<UserInfo.Member>();
        // Unlike getBindBabyList, members is sized here without a null check, so a loaded account
        // must carry a non-null member list.
        if (Constants.aui == null || Constants.aui.members.size() <= 0) {
            return result;
        }
        Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
        while (iterator.hasNext()) {
            UserInfo.Member member = iterator.next();
            if (member.role_type == 1) {
                result.add(member);
            }
        }

        return result;
    }

    public static boolean hasTimoOverT2() {
        boolean hasT2Above = false;
        if (Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return hasT2Above;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            // True as soon as any device has one of these product versions or belongs to the group
            // tested by Constants.isJoy2Group. The same set appears in getTimosOverT2,
            // getUserTimoBindedOverT2 and isTimoOverT2, so a new product type has to be added to
            // all four to keep them in step.
            if (device.product_version == Constants.ProductionVersionType.T2.getValue()
                    || device.product_version == Constants.ProductionVersionType.T2B.getValue()
                    || device.product_version == Constants.ProductionVersionType.B2.getValue()
                    || device.product_version == Constants.ProductionVersionType.E1.getValue()
                    || device.product_version == Constants.ProductionVersionType.M1.getValue()
                    || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                    || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                    || device.product_version == Constants.ProductionVersionType.E2.getValue()
                    || device.product_version == Constants.ProductionVersionType.E3.getValue()
                    || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                    || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                    || device.product_version == Constants.ProductionVersionType.T3.getValue()
                    || device.product_version == Constants.ProductionVersionType.M2.getValue()
                    || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                    || Constants.isJoy2Group(device.product_version)
                    || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                    || device.product_version == Constants.ProductionVersionType.G1.getValue()
                    || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                hasT2Above = true;
                break;
            }
        }
        return hasT2Above;
    }

    public static boolean hasTimoExceptT1M2Series() {
        boolean hasT2Above = false;
        if (Constants.aui.deviceBeans == null || Constants.aui.deviceBeans.size() <= 0) {
            return hasT2Above;
        }
        // Calls isM2SeriesTeemo once per device, and that call scans the whole device list again,
        // so the cost grows with the square of the device count. An empty or null list gives
        // false.
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            // Returns true as soon as any device is neither a T1 nor of the M2 series (isM2SeriesTeemo).
            if (device.product_version != Constants.ProductionVersionType.T1
                    .getValue() && !isM2SeriesTeemo(device.user_id)) {
                hasT2Above = true;
                break;
            }
        }
        return hasT2Above;
    }

    public static List<DeviceBean> getTimosOverT2() {
        // Returns every device in the same product set as hasTimoOverT2, in list order. An empty
        // or null device list gives an empty list, never null.
        List<DeviceBean> devices = new ArrayList<>();
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                if (device.product_version == Constants.ProductionVersionType.T2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T2B.getValue()
                        || device.product_version == Constants.ProductionVersionType.B2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                        || device.product_version == Constants.ProductionVersionType.E2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E3.getValue()
                        || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T3.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                        || Constants.isJoy2Group(device.product_version)
                        || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                        || device.product_version == Constants.ProductionVersionType.G1.getValue()
                        || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public static List<DeviceBean> getM2Teemo() {
        List<DeviceBean> devices = new ArrayList<>();
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // Matches only the exact M2 version. M2C, M2D, the Joy2 group and the other types
                // accepted by isM2SeriesTeemo are not included.
                if (device.product_version == Constants.ProductionVersionType.M2.getValue()) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public static DeviceBean getUserTimoBindedOverT2(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // The product test runs before the id test, so a device with the right id but a
                // version outside the set is skipped and the scan continues. null means no device
                // of this uid is in the set.
                if (device.product_version == Constants.ProductionVersionType.T2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T2B.getValue()
                        || device.product_version == Constants.ProductionVersionType.B2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                        || device.product_version == Constants.ProductionVersionType.E2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E3.getValue()
                        || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T3.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                        || Constants.isJoy2Group(device.product_version)
                        || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                        || device.product_version == Constants.ProductionVersionType.G1.getValue()
                        || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                    if (device.user_id.equals(uid)) {
                        return device;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Timo支持一类功能 如T3/T2/E/M1除了T1外
     */
    public static boolean isTimoOverT2(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // Boolean form of getUserTimoBindedOverT2 with the same version set. uid must be
                // non-null, because equals is called on it.
                if (device.product_version == Constants.ProductionVersionType.T2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T2B.getValue()
                        || device.product_version == Constants.ProductionVersionType.B2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                        || device.product_version == Constants.ProductionVersionType.E2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E3.getValue()
                        || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T3.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                        || Constants.isJoy2Group(device.product_version)
                        || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                        || device.product_version == Constants.ProductionVersionType.G1.getValue()
                        || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static boolean hasOnlyT2T1SerialTimo() {
        // With no devices at all this returns true, so an empty family counts as having only T1
        // and T2-series devices.
        if (Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return true;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            if (device.product_version != Constants.ProductionVersionType.T1.getValue()
                    && device.product_version != Constants.ProductionVersionType.T2.getValue()
                    && device.product_version != Constants.ProductionVersionType.T2B.getValue()
                    && device.product_version != Constants.ProductionVersionType.B2.getValue()) {
                // Returns false at the first device outside T1, T2, T2B and B2, and the remaining
                // devices are not examined.
                return false;
            }
        }
        return true;
    }

    /**
     * Timo支持电话手表 如E/M1除了T1/T2，返回true
     */
    public static boolean isTimoOverE1(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // This set is the over-T2 set minus T2, T2B and B2. A uid whose only device is a
                // T1, T2, T2B or B2 gives false.
                if (device.product_version == Constants.ProductionVersionType.E1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                        || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                        || device.product_version == Constants.ProductionVersionType.E2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E3.getValue()
                        || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T3.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                        || Constants.isJoy2Group(device.product_version)
                        || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                        || device.product_version == Constants.ProductionVersionType.M2.getValue()
                        || device.product_version == Constants.ProductionVersionType.G1.getValue()
                        || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static boolean isT2BTimo(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // Checks the exact T2B version only; isT2SerialTimo covers T2, T2B and B2
                // together.
                if (device.product_version == Constants.ProductionVersionType.T2B
                        .getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isM2SeriesTeemo(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // The M2 series here is M2, M2C, M2D, M2CODM, G1, JOY and the Joy2 group. M2CODM
                // is accepted here but is absent from the over-T2 set used by isTimoOverT2.
                if (device.product_version == Constants.ProductionVersionType.M2
                        .getValue() ||
                        device.product_version == Constants.ProductionVersionType.M2C.getValue() ||
                        Constants.isJoy2Group(device.product_version) ||
                        device.product_version == Constants.ProductionVersionType.M2D.getValue() ||
                        device.product_version == Constants.ProductionVersionType.M2CODM.getValue() ||
                        device.product_version == Constants.ProductionVersionType.G1.getValue() ||
                        device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isB2Timo(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                if (device.product_version == Constants.ProductionVersionType.B2
                        .getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isT2Timo(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                if (device.product_version == Constants.ProductionVersionType.T2
                        .getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isT2SerialTimo(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // These three versions are the same ones hasOnlyT2T1SerialTimo allows alongside
                // T1.
                if (device.product_version == Constants.ProductionVersionType.B2
                        .getValue() ||
                        device.product_version == Constants.ProductionVersionType.T2B
                                .getValue() ||
                        device.product_version == Constants.ProductionVersionType.T2
                                .getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isTimoOverM1(String uid) {
        // Guards an empty uid and an unloaded account up front, returning false instead of
        // throwing.
        if (Utils.isEmpty(uid) || Constants.aui == null
                || Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return false;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            // Compared with isTimoOverE1, this set also leaves out E1. hasTimoOverM1 tests the
            // same versions against the member list rather than the devices.
            if (device.product_version == Constants.ProductionVersionType.M1.getValue()
                    || device.product_version == Constants.ProductionVersionType.M1D.getValue()
                    || device.product_version == Constants.ProductionVersionType.M1C.getValue()
                    || device.product_version == Constants.ProductionVersionType.E2.getValue()
                    || device.product_version == Constants.ProductionVersionType.E3.getValue()
                    || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                    || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                    || device.product_version == Constants.ProductionVersionType.T3.getValue()
                    || device.product_version == Constants.ProductionVersionType.M2.getValue()
                    || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                    || Constants.isJoy2Group(device.product_version)
                    || device.product_version == Constants.ProductionVersionType.M2D.getValue()
                    || device.product_version == Constants.ProductionVersionType.M2.getValue()
                    || device.product_version == Constants.ProductionVersionType.G1.getValue()
                    || device.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                if (uid.equals(device.user_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getBabyPhone(String uid) {
        // Returns "" when there are no devices or no match. A matching device's phone is returned
        // as stored, so it is null if the bean carries none.
        String result = "";
        if (Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return result;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            if (uid.equals(device.user_id)) {
                result = device.phone;
                break;
            }
        }
        return result;
    }

    public static boolean supportNoDisturbScene(String uid) {
        boolean result = false;
        if (Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return result;
        }
        Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
        while (iterator.hasNext()) {
            DeviceBean device = iterator.next();
            if (uid.equals(device.user_id)) {
                // Only a scene_support of exactly 1 counts, and the first device with the id
                // decides.
                result = device.scene_support == 1;
                break;
            }
        }
        return result;
    }

    public static boolean inDisturbScene(String uid) {
        // Default check: in the new format, settings with watch_mode 1 are ignored.
        return inDisturbScene(uid, false);
    }

    public static boolean inClassMode(String uid) {
        // Class-mode check: watch_mode 1 settings also count, but only on the new-format path. The
        // old-format path treats watch_mode 1 as outside the scene either way.
        return inDisturbScene(uid, true);
    }

    public static boolean inDisturbScene(String uid, boolean isClassMode) {
        // The stored scene string gates both paths. When it is empty, the method returns false
        // even if cached new-format settings exist.
        String sceneString = lv.getScene(uid);
        if (!Utils.isEmpty(sceneString)) {
            // The cached feature flag chooses the format. With sliced_classroom_mode 1, each
            // cached setting is checked in turn and the first one in effect returns true.
            // Otherwise the stored string is parsed as a single old-format scene.
            if (OtherFunctionHttpManager.getCacheTimoFeatureSupport(uid).getSliced_classroom_mode() == 1) {
                SceneBean bean = SceneSetHttpManager.getCacheScene(uid);
                if (bean != null) {
                    List<SceneBean.Setting> settingList = bean.setting;
                    if (settingList != null && settingList.size() > 0) {
                        for (SceneBean.Setting setting : settingList) {
                            // JsonUtils.toJson serialises the setting back to a string so
                            // inDisturbSceneNew can parse it with its own key names. A setting
                            // whose JSON lacks a key is logged and skipped rather than ending the
                            // loop.
                            if (inDisturbSceneNew(JsonUtils.toJson(setting), isClassMode)) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                // On the old-format path the answer comes from the stored string alone, and
                // isClassMode plays no part.
                return inDisturbSceneOld(sceneString);
            }
        }
        return false;
    }

    /**
     * Old format: one JSON object with scenestate, watch_mode, two time windows and a day mask.
     * Any missing key throws JSONException, which is logged and read as false.
     */
    private static boolean inDisturbSceneOld(String sceneString) {
        try {
            Time time = new Time();
            time.setToNow();
            // The day is shifted so Monday is index 0 of scenedays and Sunday is index 6.
            int weekIndex = (time.weekDay + 6) % 7;
            // Minutes since local midnight, e.g. 14:35 gives 14 * 60 + 35 = 875. The scene bounds
            // are compared in the same unit.
            int nowMinute = time.hour * 60 + time.minute;
            JSONObject object = new JSONObject(sceneString);
            int sceneState = object.getInt("scenestate");
            int sceneMode = object.getInt("watch_mode");
            // A disabled scene, or one with watch_mode 1, never counts whatever the time.
            if (sceneState == 0) {
                return false;
            }
            if (sceneMode == 1) {
                return false;
            }
            int sceneStart = object.getInt("scenestart");
            int sceneEnd = object.getInt("sceneend");
            String daysString = object.getString("scenedays");
            int sceneStart2 = object.getInt("scenestart2");
            int sceneEnd2 = object.getInt("sceneend2");
            // Time.weekDay counts Sunday as 0, so after the shift Monday maps to the first
            // character of scenedays and Sunday maps to the seventh.
            if (weekIndex >= 0 && daysString.length() > weekIndex && daysString.charAt(weekIndex) == '1') {
                // Both bounds are inclusive, e.g. scenestart 480 and sceneend 720 cover 08:00
                // through 12:00, so 875 is outside. Windows do not wrap past midnight: start 1320
                // with end 420 can never match, because no minute is both at least 1320 and at
                // most 420.
                if (sceneStart <= nowMinute && sceneEnd >= nowMinute) {
                    return true;
                }
            }
            // The second window uses the same day mask, so on an enabled day either window puts
            // the child in the scene.
            if (weekIndex >= 0 && daysString.length() > weekIndex && daysString.charAt(weekIndex) == '1') {
                if (sceneStart2 <= nowMinute && sceneEnd2 >= nowMinute) {
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * New format: one setting object with state, watch_mode, start, end and days, produced from a
     * SceneBean.Setting by inDisturbScene. It uses the same minute arithmetic and inclusive bounds
     * as the old format, but with a single window.
     */
    private static boolean inDisturbSceneNew(String item, boolean isClassMode) {
        try {
            Time time = new Time();
            time.setToNow();
            // Same weekday mapping as the old format: Monday is index 0 of days, and Sunday is
            // index 6.
            int weekIndex = (time.weekDay + 6) % 7;
            int nowMinute = time.hour * 60 + time.minute;
            JSONObject object = new JSONObject(item);
            int sceneState = object.getInt("state");
            int sceneMode = object.getInt("watch_mode");
            if (sceneState == 0) {
                return false;
            }
            // watch_mode 1 is skipped unless the caller asked for class mode, which is the only
            // difference between inDisturbScene and inClassMode.
            if (sceneMode == 1 && !isClassMode) {
                return false;
            }
            int sceneStart = object.getInt("start");
            int sceneEnd = object.getInt("end");
            String daysString = object.getString("days");
            // The length test guards short masks, e.g. a five-character days string never matches
            // on Saturday (index 5) or Sunday (index 6).
            if (weekIndex >= 0 && daysString.length() > weekIndex && daysString.charAt(weekIndex) == '1') {
                if (sceneStart <= nowMinute && sceneEnd >= nowMinute) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the old-format time keys from the stored scene string but never reads watch_mode, so
     * the scene is reported by its schedule alone.
     */
    public static boolean inDisturbSceneTime(String uid) {
        String sceneString = lv.getScene(uid);
        if (!Utils.isEmpty(sceneString)) {
            try {
                Time time = new Time();
                time.setToNow();
                // Sunday is weekDay 0, giving (0 + 6) % 7 = 6; Wednesday is 3, giving 2.
                int weekIndex = (time.weekDay + 6) % 7;
                int nowMinute = time.hour * 60 + time.minute;
                JSONObject object = new JSONObject(sceneString);
                int sceneState = object.getInt("state");
                int sceneStart = object.getInt("scenestart");
                int sceneEnd = object.getInt("sceneend");
                String daysString = object.getString("scenedays");
                int sceneStart2 = object.getInt("scenestart2");
                int sceneEnd2 = object.getInt("sceneend2");
                // && binds tighter than ||, so this reads as state 1, a valid index, and either
                // the day bit with the first window or the day bit with the second window. The
                // index is checked against the mask length before charAt is reached.
                if (sceneState == 1
                        && (weekIndex >= 0 && weekIndex < daysString.length())
                        && (daysString.charAt(weekIndex) == '1'
                        && sceneStart <= nowMinute && sceneEnd >= nowMinute || daysString
                        .charAt(weekIndex) == '1'
                        && sceneStart2 <= nowMinute
                        && sceneEnd2 >= nowMinute)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取家长信息
     */
    public static ArrayList<UserInfo.Member> getParentInfo() {
        // Same role_type 2 filter as getParents, but it returns the members. An unloaded account
        // gives an empty list.
        ArrayList<UserInfo.Member> result = new ArrayList<>();
        if (ifMembersCanUse()) {
            for (UserInfo.Member member : Constants.aui.members) {
                if (member.role_type == 2) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    /**
     * 获取用户类型
     */
    public static String getUserRole(String uid) {
        String role = "";
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                // Unlike getUserName, this stops at the first match. role_name is returned as
                // stored, which may be null.
                if (uid == member.user_id || uid.equals(member.user_id)) {
                    role = member.role_name;
                    break;
                }
            }
        }

        return role;
    }

    public static boolean isTimoWithoutCamera(String uid) {
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // Includes T1 and JOY2S as well as the E, Plus, B2 and T2 types, and the first
                // device in this set with the uid decides.
                if (device.product_version == Constants.ProductionVersionType.E1.getValue()
                        || device.product_version == Constants.ProductionVersionType.E2.getValue()
                        || device.product_version == Constants.ProductionVersionType.E3.getValue()
                        || device.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || device.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || device.product_version == Constants.ProductionVersionType.B2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T2B.getValue()
                        || device.product_version == Constants.ProductionVersionType.T2.getValue()
                        || device.product_version == Constants.ProductionVersionType.T1.getValue()
                        || device.product_version == Constants.ProductionVersionType.JOY2S.getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static int getTimoProductVersion(String uid) {
        // Defaults to 1 when the account has no members or no member matches. The value comes from
        // the member list rather than deviceBeans, and the last member with the id wins.
        int timoProductVersion = 1;
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (uid == member.user_id || uid.equals(member.user_id)) {
                    timoProductVersion = member.product_version;
                }
            }
        }
        return timoProductVersion;
    }

    /**
     * 是否是T1
     */
    public static boolean isT1(String uid) {
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean device = iterator.next();
                // Exact T1 version check against the device list; hasTimoExceptT1M2Series tests
                // the same constant.
                if (device.product_version == Constants.ProductionVersionType.T1.getValue()) {
                    if (uid.equals(device.user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static ArrayList<ChatContactBean.Member> getGroupChatMembers(String uid) {
        ArrayList<ChatContactBean.Member> list = new ArrayList<>();
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.role_type == 2 && !uid.equals(member.user_id) &&
                        (!Utils.isEmpty(member.permission) && member.permission.equals("1,2")) ||
                        member.product_version == Constants.ProductionVersionType.M1.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M1D.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M1C.getValue() ||
                        member.product_version == Constants.ProductionVersionType.E2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.E3.getValue() ||
                        member.product_version == Constants.ProductionVersionType.Plus.getValue() ||
                        member.product_version == Constants.ProductionVersionType.PLUS2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.T3.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M2C.getValue() ||
                        Constants.isJoy2Group(member.product_version)||
                        member.product_version == Constants.ProductionVersionType.M2D.getValue() ||
                        member.product_version == Constants.ProductionVersionType.G1.getValue() ||
                        member.product_version == Constants.ProductionVersionType.JOY.getValue()
                ) {
                    // Each accepted member is copied into a new ChatContactBean.Member. photo is
                    // passed on as the raw size-keyed JSON string that getUserIconFromJSONStr
                    // reads.
                    ChatContactBean.Member contactBean = new ChatContactBean.Member();
                    contactBean.role_name = member.role_name;
                    contactBean.userid = member.user_id;
                    contactBean.photo = member.photo;
                    contactBean.name = member.name;
                    contactBean.role_type = member.role_type;
                    list.add(contactBean);
                }
            }
        }
        return list;
    }

    public static String getPermission(String uid) {
        // Returns "" when there are no members or no match. With no break, the last matching
        // member's permission is returned, and it may be null; getGroupChatMembers compares this
        // field against the exact string "1,2".
        String per = "";
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (uid.equals(member.user_id)) {
                    per = member.permission;
                }
            }
        }
        return per;
    }

    public static boolean hasTimoOverM1() {
        boolean hasTimoOverM1 = false;
        // Tests product_version on the member list rather than the devices, so a member with such
        // a version counts even when it has no device entry.
        if (ifMembersCanUse()) {
            Iterator<UserInfo.Member> iterator = Constants.aui.members.iterator();
            while (iterator.hasNext()) {
                UserInfo.Member member = iterator.next();
                if (member.product_version == Constants.ProductionVersionType.M1.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M1D.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M1C.getValue() ||
                        member.product_version == Constants.ProductionVersionType.E2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.E3.getValue() ||
                        member.product_version == Constants.ProductionVersionType.Plus.getValue() ||
                        member.product_version == Constants.ProductionVersionType.PLUS2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.T3.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M2.getValue() ||
                        member.product_version == Constants.ProductionVersionType.M2C.getValue() ||
                        Constants.isJoy2Group(member.product_version)||
                        member.product_version == Constants.ProductionVersionType.M2D.getValue() ||
                        member.product_version == Constants.ProductionVersionType.G1.getValue() ||
                        member.product_version == Constants.ProductionVersionType.JOY.getValue()
                ) {
                    hasTimoOverM1 = true;
                    break;
                }
            }
        }
        return hasTimoOverM1;
    }

    public static boolean hasReadPoint() {
        // FamilyManager.currentUserId selects the child whose red dot is checked, and an empty id
        // gives false.
        String userId = FamilyManager.currentUserId;
        if (!TextUtils.isEmpty(userId)) {
            boolean isApply = lv.getTimoFriendApplysForHomeRed(userId) > 0;
            boolean isShow = Utils.isShowHomeMorePoint(userId);
            // Both checks have already run before the non-short-circuit |, and either a pending
            // friend application or the home-more flag is enough.
            isShow = isShow | isApply;
            if (isShow) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasReadPointAll() {
        boolean hasReadPoint = false;
        // Runs the same two checks as hasReadPoint for every device's user id and stops at the
        // first one that needs a dot. An empty or null device list gives false.
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean deviceBean = iterator.next();
                String userId = deviceBean.user_id;
                boolean isApply = lv.getTimoFriendApplysForHomeRed(userId) > 0;
                boolean isShow = Utils.isShowHomeMorePoint(userId);
                isShow = isShow | isApply;
                if (isShow) {
                    hasReadPoint = true;
                    break;
                }
            }
        }
        return hasReadPoint;
    }

    public static boolean isSunshine(String uid) {
        // getDeviceBean returns null for an empty or unknown uid, and that is reported as false.
        DeviceBean device = getDeviceBean(uid);
        if (device == null) {
            return false;
        } else {
            return device.product_version == Constants.ProductionVersionType.A10S
                    .getValue();
        }
    }

    public static boolean isSunshine(int product_version) {
        // Overload for callers that already hold a product version, such as one read from a member
        // or device bean.
        return product_version == Constants.ProductionVersionType.A10S
                .getValue();
    }

    public static void removeDevice(String userId) {
        if (Constants.aui.deviceBeans != null) {
            // Removing through the iterator lets entries go during the scan without
            // ConcurrentModificationException. Every device with the id is removed from the shared
            // list, so later lookups in this class no longer see it.
            Iterator<DeviceBean> iterator = Constants.aui.deviceBeans.iterator();
            while (iterator.hasNext()) {
                DeviceBean deviceBean = iterator.next();
                if (deviceBean.user_id.equals(userId)) {
                    iterator.remove();
                }
            }
        }
    }

    public static boolean isOnline(String userId){
        DeviceBean deviceBean = null;
        // There are no null checks here: Constants.aui and its deviceBeans must be set, and each
        // device must have a non-null user_id.
        for(DeviceBean timo : Constants.aui.deviceBeans){
            if(timo.user_id.equals(userId)){
                deviceBean = timo;
                break;
            }
        }
        if(deviceBean!=null){
            // Any nonzero online value, including 2, counts as online here, while getIfOnline
            // reports 2 as 1 and hasLowBattery looks only at 1.
            return deviceBean.online!=0;
        }else{
            return false;
        }
    }
}
