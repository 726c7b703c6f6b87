/*
 * Serializable user profile record with string fields for identity, role, images and family, four
 * list fields, and int and boolean flags. The four lists start as empty ArrayLists, so a new
 * instance can be iterated without null checks; they become null only if something assigns null to
 * them.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 包含群组列表、游戏列表、邀请列表的group，对应的members
 */
public class AllUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;//版本号


    public String userId;
    public String userName;
    public String userRoleName;
    public String userRoleType;
    public String userGender;
    public String userIcon;
    public String userBirth;
    public String roleName;
    public String phone;

    public String permission;
    public String photo;
    public String userBigIcon;
    public String userThumbIcon;
    public String familyId;
    /**
     * Starts empty rather than null, as do the game, device and member lists.
     */
    public ArrayList<UserInfo.Family> familys = new ArrayList<>();
    public ArrayList<GameBean> gameBeans = new ArrayList<>();//游戏列表
    public ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
    public int isprofile;//完善资料
    /**
     * A plain int flag, kept apart from the boolean need_bind; the class does not link the two.
     */
    public int isBind;

    public boolean need_bind; // 是否需要绑定

    public ArrayList<UserInfo.Member> members = new ArrayList<>();//邀请列表对应的members

    public boolean isEnabled;//对group的属性做标识，是否显示灰色

}
