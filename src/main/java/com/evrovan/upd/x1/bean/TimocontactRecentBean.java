/*
 * Wraps a single list of RecentBean; getRecents returns null until setRecents assigns one.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class TimocontactRecentBean {
    private List<RecentBean> recents;

    public List<RecentBean> getRecents() {
        return recents;
    }

    public void setRecents(List<RecentBean> recents) {
        this.recents = recents;
    }

}
