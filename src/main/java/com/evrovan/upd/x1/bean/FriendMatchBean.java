/*
 * Gson-style holder for a list of matched friend entries.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class FriendMatchBean {
    public List<TMFriendBean> matchs;
}
