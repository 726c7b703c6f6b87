/*
 * Gson-style holder for a list of pending friend entries.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class FriendApplyBean {
    public List<TMFriendBean> pending;
}
