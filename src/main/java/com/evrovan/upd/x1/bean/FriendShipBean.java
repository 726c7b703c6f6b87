/*
 * Holds the friend list together with a count of pending requests.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class FriendShipBean {
    public int pending_num;
    public List<TMFriendBean> friends;
}
