/*
 * Answers questions about the logged-in account and call members. The user id comes from shared
 * preferences. Role checks go through findMemberById, which searches the member list held in
 * Constants.aui and maps each member's role_type to a yes or no answer. The lookup has one special
 * case: id "1" resolves to a synthetic member even when it is not in the list.
 */
package com.evrovan.upd.x1.videocall.manger;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.List;

@SuppressWarnings("unused")
public class X1UserManager {
    private static final String TAG = "X1UserManager";
    private static X1UserManager instance = new X1UserManager();

    private X1UserManager() {
    }

    public static X1UserManager getInstance() {
        return instance;
    }

    /**
     * 登录的账号id
     */
    public String getLoginUserId() {
        return LocalVariable.getInstance().getStrSP("userid");
    }

    /**
     * 登录的账号id
     */
    public long getLoginUserIdLong() {
        // Falls back to 0 both when no id is stored and when the stored text is not a number, so 0
        // means "no usable id".
        try {
            long userId = 0;
            try {
                String userIdStr = getLoginUserId();
                if (!StringUtils.isBlank(userIdStr)) {
                    userId = Long.valueOf(userIdStr);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return userId;
        } finally {

        }
    }

    /**
     * 是否为设备用户
     */
    public boolean isDeviceUser(String userId) {
        // Role types 1, 2 and 3 all count as device users; any other role, or a user not found in
        // the list, gives false.
        UserInfo.Member informMember = findMemberById(userId);
        if (informMember != null) {
            int roleType = informMember.role_type;
            if (roleType == 1) {
                return true;
            }
            if (roleType == 3) {
                return true;
            }
            if (roleType == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为Teemo
     */
    public boolean isTeemo(String accountId) {
        // Narrower than isDeviceUser: only role_type 1 qualifies, so a role-3 member is a device
        // user but not a Teemo.
        UserInfo.Member informMember = findMemberById(accountId);
        if (informMember != null) {
            int roleType = informMember.role_type;
            if (roleType == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * id为用户id
     */
    public String getUserNameFromUserId(String userId) {
        // The userId argument is ignored; every id gets the same name.
        String userName = "123";
        LogUtil.d(TAG, "getUserNameFromUserId - userId:" + userId + ",userName:" + userName);
        return userName;
    }

    public String getUserImageFromUserId(String userId) {
        return "";
    }

    public UserInfo.Member findMemberById(String id) {
        UserInfo.Member res = null;
        // The list is read fresh from Constants.aui on each lookup, so changes to it are seen at
        // once; a null list simply yields no match.
        List<UserInfo.Member> members = Constants.aui.members;
        if (members != null) {
            for (UserInfo.Member member : members) {
                // The first member whose user_id equals id wins, so a duplicated id always
                // resolves to its earlier entry.
                if (member.user_id.equals(id)) {
                    res = member;
                    break;
                }
            }
        }
        // Id "1" never returns null: when it is not in the list, a new member is built with only
        // user_id set, so its role_type keeps the field default and role checks treat it
        // accordingly.
        if (res == null && id.equals("1")) {
            res = new UserInfo.Member();
            res.user_id = "1";
        }
        return res;
    }

}
